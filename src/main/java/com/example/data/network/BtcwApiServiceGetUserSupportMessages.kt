/*
 * Fetches a user's support chat history from the support API on the IO dispatcher and turns the
 * JSON reply into SupportMessage objects inside an ApiResponse. Every outcome, including network
 * and parse failures, comes back as an ApiResponse instead of an exception.
 */
package com.example.data.network

import com.example.data.model.SupportMessage
import com.example.data.network.BtcwApiService.ApiResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun BtcwApiService.getUserSupportMessages(
  userEmail: String,
  userCode: String
): ApiResponse<List<SupportMessage>> = withContext(Dispatchers.IO) {
  try {
    // Both identifiers are URL-encoded as UTF-8, so characters such as @ or & in them cannot break
    // the query string.
    val url = "https://coin-wallet.example/support_chat_api.php?action=get_user_messages" +
            "&user_email=${java.net.URLEncoder.encode(userEmail, "UTF-8")}" +
            "&user_code=${java.net.URLEncoder.encode(userCode, "UTF-8")}"

    // A null from executeGet means there was no usable response, so the call ends here without
    // parsing.
    val responseStr = executeGet(url) ?: return@withContext ApiResponse(false, "Server unreachable")

    val json = JSONObject(responseStr)
    if (json.optString("status") == "success") {
      val list = mutableListOf<SupportMessage>()
      // A success reply with no data array yields an empty list and is still reported as success.
      val arr = json.optJSONArray("data")
      if (arr != null) {
        for (i in 0 until arr.length()) {
          // Unlike the other fields, a missing attachment_url key gives null rather than an empty
          // string.
          val obj = arr.getJSONObject(i)
          list.add(
            SupportMessage(
              id = obj.optString("id", ""),
              user_email = obj.optString("user_email", ""),
              user_code = obj.optString("user_code", ""),
              user_name = obj.optString("user_name", ""),
              sender_type = obj.optString("sender_type", "user"),
              message = obj.optString("message", ""),
              attachment_url = obj.optString("attachment_url", null),
              created_at = obj.optString("created_at", "")
            )
          )
        }
      }
      ApiResponse(true, "Messages loaded", list)
    } else {
      ApiResponse(false, json.optString("message", "Error loading messages"))
    }
  } catch (e: Exception) {
    ApiResponse(false, "Error: ${e.message}")
  }
}
