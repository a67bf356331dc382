/*
 * Holds one immutable deposit entry with user, amount, network, transaction id and status, where
 * reason defaults to empty.
 */
package com.example.data.model

data class AdminDepositItem(
    val id: String,
    val userEmail: String,
    val userName: String,
    val amount: Double,
    val network: String,
    val txid: String,
    val status: String,
    val date: String,
    val reason: String = ""
)
