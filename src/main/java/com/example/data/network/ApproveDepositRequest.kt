/*
 * Sends an admin approval for one deposit as a JSON POST and turns the server's reply into a
 * success flag plus message.
 */
package com.example.data.network

import org.json.JSONObject

internal suspend fun approveDepositRequest(txid: String, email: String, amount: Double): BtcwApiService.ApiResponse<String> {
    return try {
        val payload = JSONObject().apply {
            put("action", "approve")
            put("txid", txid)
            put("email", email)
            put("amount", amount)
        }
        val responseText = BtcwApiService.executePost(
            url = "https://coin-service.example/api/admin_manage_deposit.php",
            jsonBody = payload.toString()
        )
        if (responseText != null) {
            val json = JSONObject(responseText)
            // Only a "status" of exactly "success" counts as approval; a missing status or any
            // other value goes to the failure branch, and the server's message, when present,
            // replaces the default text.
            if (json.optString("status") == "success") {
                BtcwApiService.ApiResponse(true, json.optString("message", "Deposit approved on Hostinger"))
            } else {
                BtcwApiService.ApiResponse(false, json.optString("message", "Approval failed"))
            }
        } else {
            BtcwApiService.ApiResponse(false, "Server unreachable")
        }
    } catch (e: Exception) {
        BtcwApiService.ApiResponse(false, "Error: ${e.message}")
    }
}
