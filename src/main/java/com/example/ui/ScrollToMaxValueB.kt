package com.example.ui

import androidx.compose.foundation.ScrollState

/**
 * Suspends until the animation ends; cancelling the caller stops the scroll.
 */
suspend fun scrollToMaxValueB(scrollState: ScrollState) {
    scrollState.animateScrollTo(scrollState.maxValue)
}
