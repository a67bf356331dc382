/*
 * Animates the passed ScrollState to offset 500; a target past maxValue stops at the end.
 */
package com.example.ui

import androidx.compose.foundation.ScrollState

/**
 * Suspends until the animation finishes; a new scroll interrupts this one.
 */
suspend fun scrollToWithdrawTab(scrollState: ScrollState) {
    scrollState.animateScrollTo(500)
}
