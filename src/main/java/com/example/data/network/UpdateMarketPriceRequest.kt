/*
 * Pushes a new market price and trend direction to the server as JSON and converts its reply into
 * a success flag and message.
 */
package com.example.data.network

import org.json.JSONObject

internal suspend fun updateMarketPriceRequest(price: Double, isTrendUp: Boolean): BtcwApiService.ApiResponse<String> {
    return try {
        val payload = JSONObject().apply {
            put("price", price)
            // The trend travels as a JSON boolean under the camelCase key isTrendUp, not as a
            // string.
            put("isTrendUp", isTrendUp)
        }
        val responseText = BtcwApiService.executePost(
            url = "https://coin-service.example/api/admin_update_price.php",
            jsonBody = payload.toString()
        )
        if (responseText != null) {
            val json = JSONObject(responseText)
            if (json.optString("status") == "success") {
                BtcwApiService.ApiResponse(true, json.optString("message", "Market price updated on Hostinger"))
            } else {
                BtcwApiService.ApiResponse(false, json.optString("message", "Update failed"))
            }
        } else {
            BtcwApiService.ApiResponse(false, "Server unreachable")
        }
    } catch (e: Exception) {
        // Any thrown exception, including a reply that is not valid JSON, ends here with its
        // message appended.
        BtcwApiService.ApiResponse(false, "Hostinger connection: ${e.message}")
    }
}
