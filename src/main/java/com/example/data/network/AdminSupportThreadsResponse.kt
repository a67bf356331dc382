package com.example.data.network

import com.example.data.model.SupportThread
import com.example.data.network.BtcwApiService.ApiResponse
import com.example.data.network.BtcwApiService.executeGet
import org.json.JSONObject

suspend fun adminSupportThreadsResponse(): ApiResponse<List<SupportThread>> {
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
                    list.add(SupportThread(
                        email = obj.optString("user_email", ""),
                        userCode = obj.optString("user_code", ""),
                        userName = obj.optString("user_name", "User"),
                        lastMessage = obj.optString("last_message", ""),
                        lastSender = obj.optString("last_sender", "user"),
                        lastTime = obj.optString("last_time", ""),
                        unreadCount = obj.optInt("unread_count", 0)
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
