/*
 * Holds an order result: gateway URL, order numbers and two amounts.
 */
package com.example.data.model

/**
 * orderNo defaults to merchantOrderNo, and both amounts default to 0.0.
 */
data class WatchPaysOrderResult(
    val gatewayUrl: String,
    val merchantOrderNo: String,
    val orderNo: String = merchantOrderNo,
    val amountInr: Double = 0.0,
    val amountUsd: Double = 0.0
)
