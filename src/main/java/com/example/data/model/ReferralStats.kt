/*
 * Aggregate referral figures plus the member list, all defaulting to zero or empty.
 */
package com.example.data.model

data class ReferralStats(
    val totalEarned: Double = 0.0,
    val unclaimed: Double = 0.0,
    val invites: Int = 0,
    val clicks: Int = 0,
    val downloads: Int = 0,
    val referralList: List<ReferralMember> = emptyList()
)
