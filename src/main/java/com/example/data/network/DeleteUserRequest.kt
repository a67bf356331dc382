/*
 * Asks the server to delete one user and maps its JSON reply to a success flag and message.
 */
package com.example.data.network

import org.json.JSONObject

internal suspend fun deleteUserRequest(userCodeOrEmail: String): BtcwApiService.ApiResponse<String> {
    return try {
        val payload = JSONObject().apply {
            put("action", "delete_user")
            // The same identifier goes into both user_id and email, so the caller may pass either
            // a user code or an email.
            put("user_id", userCodeOrEmail)
            put("email", userCodeOrEmail)
        }
        val targetUrl = "https://coin-service.example/api/../admin_sync_api.php?action=delete_user"
        val responseText = BtcwApiService.executePost(
            url = targetUrl,
            jsonBody = payload.toString()
        )
        if (responseText != null) {
            val json = JSONObject(responseText)
            if (json.optString("status") == "success") {
                BtcwApiService.ApiResponse(true, json.optString("message", "User deleted successfully"))
            } else {
                BtcwApiService.ApiResponse(false, json.optString("message", "Failed to delete user"))
            }
        } else {
            // A null body from executePost is reported as unreachable rather than thrown, matching
            // the other request functions.
            BtcwApiService.ApiResponse(false, "Server unreachable")
        }
    } catch (e: Exception) {
        BtcwApiService.ApiResponse(false, "Error: ${e.message}")
    }
}
