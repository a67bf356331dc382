/*
 * Triggers a full server-side data reset with a single GET and reports the outcome as a success
 * flag and message.
 */
package com.example.data.network

import org.json.JSONObject

internal suspend fun masterResetRequest(): BtcwApiService.ApiResponse<String> {
    return try {
        // Appending the current time in milliseconds makes every request URL distinct, so a cached
        // earlier response is not matched in its place.
        val responseText = BtcwApiService.executeGet("https://coin-service.example/clear_all_data.php?t=${System.currentTimeMillis()}")
        if (responseText != null) {
            val json = JSONObject(responseText)
            if (json.optString("status") == "success") {
                BtcwApiService.ApiResponse(true, json.optString("message", "Master system reset completed successfully! All databases refreshed."))
            } else {
                BtcwApiService.ApiResponse(false, json.optString("message", "Reset failed or access denied"))
            }
        } else {
            BtcwApiService.ApiResponse(false, "Server unreachable")
        }
    } catch (e: Exception) {
        BtcwApiService.ApiResponse(false, "Hostinger Error: ${e.message}")
    }
}
