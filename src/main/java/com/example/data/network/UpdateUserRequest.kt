/*
 * Sends new coin and USD balances and a KYC status for one user, identified by email, and reports
 * the server's answer as a success flag and message.
 */
package com.example.data.network

import org.json.JSONObject

internal suspend fun updateUserRequest(email: String, coins: Double, usdBalance: Double, kycStatus: String): BtcwApiService.ApiResponse<String> {
    return try {
        val payload = JSONObject().apply {
            // Email is the only key naming the user; the other three fields are sent exactly as
            // given, with no range or format check in this function.
            put("email", email)
            put("coins", coins)
            put("usdBalance", usdBalance)
            put("kycStatus", kycStatus)
        }
        val responseText = BtcwApiService.executePost(
            url = "https://coin-service.example/api/admin_update_user.php",
            jsonBody = payload.toString()
        )
        if (responseText != null) {
            val json = JSONObject(responseText)
            if (json.optString("status") == "success") {
                BtcwApiService.ApiResponse(true, json.optString("message", "User updated successfully"))
            } else {
                BtcwApiService.ApiResponse(false, json.optString("message", "Failed to update user"))
            }
        } else {
            BtcwApiService.ApiResponse(false, "Server unreachable")
        }
    } catch (e: Exception) {
        // Parsing failures and network exceptions both end here, so callers only ever see a
        // response object, never an exception.
        BtcwApiService.ApiResponse(false, "Error: ${e.message}")
    }
}
