/*
 * Asks the backend to delete an account confirmed by OTP, identifying it by a normalised phone or
 * email. It tries a dedicated endpoint and then a sync endpoint, and reports success only when the
 * server says so. The function does not switch dispatchers, so the blocking posts run on the
 * caller's context.
 */
package com.example.data.network

import com.example.data.network.BtcwApiService.ApiResponse
import com.example.data.network.BtcwApiService.executePost
import org.json.JSONObject

suspend fun deleteAccountRequest(phoneOrEmail: String, email: String?, otp: String, token: String?): ApiResponse<String> {
    return try {
        // Any input containing @ counts as an email and is trimmed and lowercased; otherwise the
        // last 10 digits form the phone, e.g. "+00 12345 67890" becomes "1234567890", and the
        // email comes from the separate parameter.
        val isEmail = phoneOrEmail.contains("@")
        val targetEmail = if (isEmail) phoneOrEmail.trim().lowercase() else email?.trim()?.lowercase() ?: ""
        val cleanPhone = if (isEmail) "" else phoneOrEmail.filter { it.isDigit() }.takeLast(10)
        
        val jsonBody = JSONObject().apply {
            // Blank values are left out, so an email-only request has no phone key, and a token is
            // sent only when one is given.
            if (cleanPhone.isNotBlank()) put("phone", cleanPhone)
            if (targetEmail.isNotBlank()) put("email", targetEmail)
            put("otp", otp.trim())
            if (!token.isNullOrBlank()) put("token", token)
            put("action", "delete_account")
        }
        
        // The second endpoint is tried only when the first gives no reply at all; an error reply
        // from the first is final.
        var response = executePost("https://exchange.example/api/delete_account.php", jsonBody.toString())
        if (response == null) {
            response = executePost("https://exchange.example/user_sync_api.php?action=delete_account", jsonBody.toString())
        }
        
        if (response != null) {
            val json = JSONObject(response)
            // Either a true success flag or a status of "success" counts as deleted.
            val isSuccess = json.optBoolean("success", false) || json.optString("status") == "success"
            val msg = json.optString("message", if (isSuccess) "Account permanently deleted" else "Failed to delete account")
            if (isSuccess) {
                ApiResponse(true, msg)
            } else {
                ApiResponse(false, msg)
            }
        } else {
            // No server answer: nothing was deleted; the OTP only chooses the message.
            val identifier = if (cleanPhone.isNotBlank()) cleanPhone else targetEmail
            // The check reads the code kept in memory, which exists only if sendOtp ran for the
            // same identifier in this process.
            val isValid = OtpService.verifyOtp(identifier, otp.trim())
            if (isValid) {
                ApiResponse(false, "Server unreachable. Your account was not deleted.")
            } else {
                ApiResponse(false, "Unable to delete account. Please try again.")
            }
        }
    } catch (e: Exception) {
        ApiResponse(false, "Error: ${e.message}")
    }
}
