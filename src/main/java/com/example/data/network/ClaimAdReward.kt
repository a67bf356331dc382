/*
 * Posts a claim for an ad reward and returns the server's new balance when the claim succeeds.
 */
package com.example.data.network

import org.json.JSONObject

internal fun claimAdReward(email: String, userCode: String): BtcwApiService.ApiResponse<Double> {
    return try {
        // The action is sent both in the body and in the URL query.
        val request = JSONObject().apply {
            put("action", "claim_ad_reward")
            put("email", email)
            put("user_code", userCode)
        }

        val resBody = BtcwApiService.executePost(
            url = "https://app-server.example/api/user_sync_api.php?action=claim_ad_reward",
            jsonBody = request.toString()
        )

        // A null body and a non-success status both fall through to the same pending failure
        // below.
        if (resBody != null) {
            val json = JSONObject(resBody)
            if (json.optString("status") == "success") {
                // new_balance defaults to 0.0 when the success reply omits it.
                return BtcwApiService.ApiResponse(
                    success = true,
                    message = json.optString("message", "Ad reward added"),
                    data = json.optDouble("new_balance", 0.0)
                )
            }
        }
        BtcwApiService.ApiResponse(false, "Ad reward server sync pending")
    } catch (e: Exception) {
        BtcwApiService.ApiResponse(false, "Ad reward error: ${e.message}")
    }
}
