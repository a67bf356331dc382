/*
 * Carries a deposit submission's message, with verification, amount and id defaulting to false,
 * zero and null.
 */
package com.example.data.model

data class DepositSubmitResult(
    val message: String,
    val isBinanceVerified: Boolean = false,
    val confirmedAmount: Double = 0.0,
    val depositId: String? = null
)
