/*
 * Describes one trade event; only id, traderName and action lack defaults.
 */
package com.example.data.model

data class TradeActivity(
    val id: String,
    val traderName: String,
    val userIdCode: String = "BTCW" + (10000..99999).random(),
    val location: String = "🇺🇸 California, USA",
    val action: String,
    val coins: Double = 0.0,
    val usdValue: Double = 0.0,
    val rate: Double = 0.0,
    val stateText: String = "Auto Executed",
    val detail: String = "",
    val timestamp: Long = System.currentTimeMillis()
)
