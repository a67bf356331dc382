/*
 * Animates the passed ScrollState to its current end, bringing the bottom of the content into
 * view.
 */
package com.example.ui

import androidx.compose.foundation.ScrollState

/**
 * Reads maxValue once at call time, so later-added content is not followed.
 */
suspend fun scrollToLatestMessage(scrollState: ScrollState) {
    scrollState.animateScrollTo(scrollState.maxValue)
}
