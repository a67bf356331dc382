/*
 * Carries one trade order's result; every field has a default, so construction needs no arguments.
 */
package com.example.data.model

data class TradeOrderSuccessData(
    val orderType: String = "BUY",
    val transactionId: String = "",
    val coins: Double = 0.0,
    val usdAmount: Double = 0.0,
    val inrAmount: Double = 0.0,
    val executionRate: Double = 0.0,
    val dateTimeStr: String = "",
    val status: String = "Completed"
)
