/*
 * Animates the passed ScrollState to offset 550, fifty past the plain 500 target.
 */
package com.example.ui

import androidx.compose.foundation.ScrollState

/**
 * 550 is pixels; on shorter content the scroll stops at maxValue.
 */
suspend fun scrollToBuyTabFromChart(scrollState: ScrollState) {
    scrollState.animateScrollTo(550)
}
