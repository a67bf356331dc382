/*
 * Pairs a deposit network's key and name with its address and an optional QR URL.
 */
package com.example.data.model

data class DepositNetworkInfo(val key: String, val name: String, val address: String, val qrUrl: String? = null)
