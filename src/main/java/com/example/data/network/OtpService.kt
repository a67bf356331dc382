/*
 * Codes sit in a concurrent map kept only in memory, keyed by the trimmed, lowercased identifier,
 * so a newer send replaces the older code.
 */
package com.example.data.network

import java.util.concurrent.ConcurrentHashMap

/**
 * One-time codes for OTP login, account activation, password reset and account deletion: a
 * random 4-digit code is kept per identifier (phone or email) and handed to the SMS channel.
 */
object OtpService {
    private val codes = ConcurrentHashMap<String, String>()

    private fun key(identifier: String) = identifier.trim().lowercase()

    fun sendOtp(identifier: String): Boolean {
        if (identifier.isBlank()) return false
        val code = (1000..9999).random().toString()
        codes[key(identifier)] = code
        return SmsGateway.send(identifier.trim(), "Your BTCW verification code is $code")
    }

    /**
     * A code stays after a match, so it verifies again until it is replaced.
     */
    fun verifyOtp(identifier: String, otp: String): Boolean = codes[key(identifier)] == otp.trim()
}
