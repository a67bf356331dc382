/*
 * Animates the passed ScrollState to its maxValue, the same body as scrollToLatestMessage.
 */
package com.example.ui

import androidx.compose.foundation.ScrollState

/**
 * Suspends until the animation ends; cancelling the caller stops the scroll.
 */
suspend fun scrollToSentMessage(scrollState: ScrollState) {
    scrollState.animateScrollTo(scrollState.maxValue)
}
