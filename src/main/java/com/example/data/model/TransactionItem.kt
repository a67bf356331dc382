/*
 * Immutable record of one transaction, with amount, status and date kept as strings; the last four
 * fields have defaults.
 */
package com.example.data.model

data class TransactionItem(
    val id: String,
    val type: String,
    val amount: String,
    val detail: String,
    val status: String,
    val date: String,
    val extra: String = "",
    val userName: String = "",
    val userIdCode: String = "",
    val rate: Double = 0.0
)
