/*
 * Animates the passed ScrollState to offset 500 and suspends until that scroll settles.
 */
package com.example.ui

import androidx.compose.foundation.ScrollState

/**
 * Targets past maxValue stop at the end, e.g. maxValue 300 yields 300.
 */
suspend fun scrollToSellTab(scrollState: ScrollState) {
    scrollState.animateScrollTo(500)
}
