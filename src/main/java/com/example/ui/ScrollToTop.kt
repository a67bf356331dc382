/*
 * Smoothly animates a Compose scroll state back to its top.
 */
package com.example.ui

import androidx.compose.foundation.ScrollState

/**
 * Suspends until the scroll animation finishes or is cancelled.
 */
suspend fun scrollToTop(scrollState: ScrollState) {
    scrollState.animateScrollTo(0)
}
