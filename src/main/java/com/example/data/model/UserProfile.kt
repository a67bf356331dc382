/*
 * Immutable user profile that groups identity, balances, KYC document details, bank payout details
 * and crypto wallet details. Every property has a default, so UserProfile() builds an empty
 * profile.
 */
package com.example.data.model

/**
 * Only profileImgUri and referredBy are nullable. kycStatus starts as "unverified", gender as
 * "Male" and cryptoNetwork as "TRC20".
 */
data class UserProfile(
    val name: String = "",
    val email: String = "",
    val phone: String = "",
    val id: String = "",
    val coins: Double = 0.0,
    val usdBalance: Double = 0.0,
    val profileImgUri: String? = null,
    val kycStatus: String = "unverified",
    val dob: String = "",
    val gender: String = "Male",
    val docType: String = "",
    val docNumber: String = "",
    val address: String = "",
    val state: String = "",
    val referredBy: String? = null,
    val bankHoldName: String = "",
    val bankName: String = "",
    val bankAccountNo: String = "",
    val bankIfsc: String = "",
    val bankPhone: String = "",
    val bankGmail: String = "",
    val cryptoWalletAddress: String = "",
    val cryptoNetwork: String = "TRC20",
    val cryptoExchangeName: String = "Binance / Web3 Wallet"
)
