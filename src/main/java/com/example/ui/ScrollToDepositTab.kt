/*
 * Animates the passed ScrollState to offset 500, the same target as the buy and sell helpers.
 */
package com.example.ui

import androidx.compose.foundation.ScrollState

/**
 * Scroll offsets run 0 to maxValue, so 500 is reached only if content allows.
 */
suspend fun scrollToDepositTab(scrollState: ScrollState) {
    scrollState.animateScrollTo(500)
}
