/*
 * Suspends while animating the passed ScrollState to a fixed offset of 500.
 */
package com.example.ui

import androidx.compose.foundation.ScrollState

/**
 * 500 is raw pixels, not dp, so distance varies with screen density.
 */
suspend fun scrollToBuyTab(scrollState: ScrollState) {
    scrollState.animateScrollTo(500)
}
