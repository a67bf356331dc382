/*
 * Requests a user's full state record and, when its status is "success", returns the whole parsed
 * JSONObject untouched so callers can read whatever fields they need.
 */
package com.example.data.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun getUserState(email: String): BtcwApiService.ApiResponse<JSONObject> {
    return withContext(Dispatchers.IO) {
        try {
            val resp = BtcwApiService.executeGet("https://exchange.example/api/user_sync_api.php?action=get_user_state&email=${java.net.URLEncoder.encode(email, "UTF-8")}")
                ?: return@withContext BtcwApiService.ApiResponse(false, "Server unreachable")
            // A reply that is not valid JSON throws here and becomes a failed response in the
            // catch.
            val json = JSONObject(resp)
            if (json.optString("status") == "success") {
                BtcwApiService.ApiResponse(true, "State synced", json)
            } else {
                BtcwApiService.ApiResponse(false, json.optString("message", "Sync error"))
            }
        } catch (e: Exception) {
            BtcwApiService.ApiResponse(false, "Error: ${e.message}")
        }
    }
}
