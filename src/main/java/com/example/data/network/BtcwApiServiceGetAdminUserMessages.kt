/*
 * Fetches one user's support-chat history for an admin view by building a query from the email and
 * code, calling BtcwApiService.executeGet on the IO dispatcher, and turning the JSON reply into
 * SupportMessage objects. Every outcome comes back as an ApiResponse instead of a thrown
 * exception, including a null reply, a non-success status and a parse error, so callers only need
 * to check its success flag.
 */
package com.example.data.network

import com.example.data.model.SupportMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

// ==========================================
// ADMIN CUSTOMER SUPPORT CHAT APIS
// ==========================================

suspend fun getAdminUserMessages(userEmail: String, userCode: String): BtcwApiService.ApiResponse<List<SupportMessage>> {
    return withContext(Dispatchers.IO) {
        try {
            // Both values are URL-encoded so that characters such as "+", "@" or "&" cannot break
            // the query string; for example "a+b@x" is sent as "a%2Bb%40x".
            val encodedEmail = java.net.URLEncoder.encode(userEmail, "UTF-8")
            val encodedCode = java.net.URLEncoder.encode(userCode, "UTF-8")
            val url = "https://exchange.example/support_chat_api.php?action=admin_get_user_messages&user_email=$encodedEmail&user_code=$encodedCode"
            val resp = BtcwApiService.executeGet(url) ?: return@withContext BtcwApiService.ApiResponse(false, "Server unreachable")
            val json = JSONObject(resp)
            if (json.optString("status") == "success") {
                val list = mutableListOf<SupportMessage>()
                val dataArr = json.optJSONArray("data")
                // A success reply with no "data" array still succeeds, with an empty list.
                if (dataArr != null) {
                    for (i in 0 until dataArr.length()) {
                        val obj = dataArr.getJSONObject(i)
                        // Missing fields fall back to empty strings, except sender_type, which
                        // defaults to "user", and attachment_url, which is null when the key is
                        // absent.
                        list.add(SupportMessage(
                            id = obj.optString("id", ""),
                            user_email = obj.optString("user_email", ""),
                            user_code = obj.optString("user_code", ""),
                            user_name = obj.optString("user_name", ""),
                            sender_type = obj.optString("sender_type", "user"),
                            message = obj.optString("message", ""),
                            attachment_url = obj.optString("attachment_url", null),
                            created_at = obj.optString("created_at", "")
                        ))
                    }
                }
                BtcwApiService.ApiResponse(true, "Admin user messages loaded", list)
            } else {
                BtcwApiService.ApiResponse(false, json.optString("message", "Error loading user messages"))
            }
        } catch (e: Exception) {
            BtcwApiService.ApiResponse(false, "Error: ${e.message}")
        }
    }
}
