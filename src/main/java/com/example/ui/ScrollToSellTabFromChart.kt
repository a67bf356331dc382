/*
 * Animates the passed ScrollState to offset 550, the same target as the buy chart helper.
 */
package com.example.ui

import androidx.compose.foundation.ScrollState

/**
 * Returns only after the animation completes or the calling coroutine is cancelled.
 */
suspend fun scrollToSellTabFromChart(scrollState: ScrollState) {
    scrollState.animateScrollTo(550)
}
