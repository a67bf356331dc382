/*
 * Immutable record describing one referred member and their amounts.
 */
package com.example.data.model

/**
 * Every property is defaulted, and status starts as Active.
 */
data class ReferralMember(
    val id: String = "",
    val name: String = "",
    val userCode: String = "",
    val phoneMasked: String = "",
    val joinedDate: String = "",
    val commissionEarned: Double = 0.0,
    val depositAmount: Double = 0.0,
    val status: String = "Active"
)
