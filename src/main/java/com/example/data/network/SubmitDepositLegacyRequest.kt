/*
 * Posts a deposit claim as JSON to the standalone deposit endpoint and maps the reply to an
 * ApiResponse that carries only a message, with no result object.
 */
package com.example.data.network

import org.json.JSONObject

suspend fun submitDepositLegacyRequest(
    email: String,
    amount: Double,
    network: String,
    txid: String
): BtcwApiService.ApiResponse<String> {
    return try {
        val json = JSONObject().apply {
            put("email", email)
            put("amount", amount)
            put("network", network)
            put("txid", txid)
        }
        val responseStr = BtcwApiService.executePost("https://api-host.example/api/submit_deposit.php", json.toString())
        if (responseStr == null) {
            return BtcwApiService.ApiResponse(false, "Server unreachable")
        }
        val resObj = JSONObject(responseStr)
        // Only the exact status "success" counts; a missing status reads as "" and falls to the
        // failure branch, where the server's message is preferred over the default.
        if (resObj.optString("status") == "success") {
            BtcwApiService.ApiResponse(true, resObj.optString("message", "Deposit request submitted!"))
        } else {
            BtcwApiService.ApiResponse(false, resObj.optString("message", "Failed to submit deposit"))
        }
    } catch (e: Exception) {
        BtcwApiService.ApiResponse(false, "Error: ${e.message}")
    }
}
