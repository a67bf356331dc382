/*
 * Loads the support conversations for the admin inbox with a GET and maps each entry of a success
 * reply's data array to a thread summary. No reply, a non-success status and any parse error all
 * end as an unsuccessful response with a message.
 */
package com.example.data.network

import com.example.data.model.SupportThread
import com.example.data.network.BtcwApiService.ApiResponse
import com.example.data.network.BtcwApiService.executeGet
import org.json.JSONObject

suspend fun adminSupportThreadsRequest(): ApiResponse<List<SupportThread>> {
    return try {
        val response = executeGet("https://exchange.example/support_chat_api.php?action=admin_get_threads")
            ?: return ApiResponse(false, "Server unreachable")
        val json = JSONObject(response)
        if (json.optString("status") == "success") {
            val list = mutableListOf<SupportThread>()
            val arr = json.optJSONArray("data")
            if (arr != null) {
                for (i in 0 until arr.length()) {
                    val obj = arr.getJSONObject(i)
                    // Defaults fill gaps: a thread without a name shows "User", the last sender
                    // falls back to "user" and the unread count to 0.
                    list.add(SupportThread(
                        user_email = obj.optString("user_email", ""),
                        user_code = obj.optString("user_code", ""),
                        user_name = obj.optString("user_name", "User"),
                        last_message = obj.optString("last_message", ""),
                        last_sender = obj.optString("last_sender", "user"),
                        last_time = obj.optString("last_time", ""),
                        unread_count = obj.optInt("unread_count", 0)
                    ))
                }
            }
            ApiResponse(true, "Threads loaded", list)
        } else {
            ApiResponse(false, json.optString("message", "Error loading threads"))
        }
    } catch (e: Exception) {
        ApiResponse(false, "Error: ${e.message}")
    }
}
