/*
 * Holds one price candle as an immutable record.
 */
package com.example.data.model

import java.util.UUID

/**
 * isBuy defaults from close >= open, so a flat candle (open 5, close 5) counts as a buy, and each
 * instance gets a fresh random UUID id.
 */
data class CandleData(
    val id: String = UUID.randomUUID().toString(),
    val open: Float,
    val high: Float,
    val low: Float,
    val close: Float,
    val volume: Double = 0.0,
    val isBuy: Boolean = close >= open,
    val timeLabel: String = ""
)
