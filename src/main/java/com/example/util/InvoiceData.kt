/*
 * Holds one invoice's fields as an immutable value, deriving the INR amount and net amount from
 * amountUsd when they are omitted.
 */
package com.example.util

/**
 * Defaults are computed only at construction: amountUsd 2.5 gives amountInr 250.0, and
 * copy(amountUsd = 5.0) keeps amountInr at 250.0 unless it is passed again.
 */
data class InvoiceData(
    val invoiceNo: String,
    val transactionType: String,
    val amountUsd: Double,
    val amountInr: Double = amountUsd * 100.0, // Conversion at 100 INR/USD
    val networkOrMethod: String,
    val txIdOrUtr: String,
    val status: String = "✓ deposit success",
    val dateTimeStr: String,
    val feeUsd: Double = 0.0,
    val netAmountUsd: Double = amountUsd,
    val bankAccountMasked: String = "",
    val orderId: String = "",
    val coins: Double = 0.0,
    val rate: Double = 0.0
)
