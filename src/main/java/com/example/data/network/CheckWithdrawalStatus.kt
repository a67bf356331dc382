/*
 * Queries a payout's status by POSTing whichever identifiers are set, then reduces the reply to a
 * WithdrawalStatusResult. The success flag is true whenever a body parses, so callers judge
 * completion from isCompleted.
 */
package com.example.data.network

import org.json.JSONObject

internal fun checkWithdrawalStatus(withdrawId: Int, orderNo: String, email: String): BtcwApiService.ApiResponse<BtcwApiService.WithdrawalStatusResult> {
    return try {
        val json = JSONObject()
        // Zero or negative ids and empty strings are left out of the request body.
        if (withdrawId > 0) json.put("id", withdrawId)
        if (orderNo.isNotEmpty()) json.put("order", orderNo)
        if (email.isNotEmpty()) json.put("email", email)

        // If the /api/ path returns no body, the same payload is retried at the root path before
        // reporting the server unreachable.
        val responseBody = BtcwApiService.executePost("https://app-server.example/api/watchpays_payout_status.php", json.toString()) 
            ?: BtcwApiService.executePost("https://app-server.example/watchpays_payout_status.php", json.toString())

            ?: return BtcwApiService.ApiResponse(false, "Server unreachable")

        val resJson = JSONObject(responseBody)
        val status = resJson.optString("payout_status", "").lowercase()
        // payout_status is lowercased first, so "Approved" or "COMPLETED" also count as completed.
        val isCompleted = resJson.optBoolean("is_completed", false) || status == "approved" || status == "completed" || status == "success"
        val message = resJson.optString("message", "")
        val dataObj = resJson.optJSONObject("data")
        // amount_usd comes from the nested data object and is 0.0 when that object or key is
        // missing.
        val amount = dataObj?.optDouble("amount_usd", 0.0) ?: 0.0

        BtcwApiService.ApiResponse(
            success = true,
            message = message,
            data = BtcwApiService.WithdrawalStatusResult(isCompleted, status, message, amount)
        )
    } catch (e: Exception) {
        BtcwApiService.ApiResponse(false, "Error: ${e.message}")
    }
}
