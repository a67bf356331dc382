/*
 * Posts one chat message on Dispatchers.IO and returns the stored message when the server echoes
 * it. Unlike the ApiResponse calls, the result keeps the server's status string as it is, using
 * "error" for no reply, a missing status or an exception.
 */
package com.example.data.network

import com.example.data.model.SendSupportMessageRequest
import com.example.data.model.SupportApiResponse
import com.example.data.model.SupportMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

// Sends one support chat message: sender_type "user" from the app's chat, "admin" from the admin inbox.
suspend fun BtcwApiService.sendSupportMessage(request: SendSupportMessageRequest): SupportApiResponse<SupportMessage> = withContext(Dispatchers.IO) {
  try {
    val payload = JSONObject().apply {
      put("user_email", request.user_email)
      put("user_code", request.user_code)
      put("user_name", request.user_name)
      put("sender_type", request.sender_type)
      put("message", request.message)
      // Without an attachment the key is left out entirely rather than sent empty.
      if (request.attachment != null) put("attachment", request.attachment)
    }
    val responseStr = executePost("https://coin-wallet.example/support_chat_api.php?action=send_message", payload.toString())
      ?: return@withContext SupportApiResponse("error", "Server unreachable")
    val json = JSONObject(responseStr)
    val obj = json.optJSONObject("data")
    // Fields the server leaves out are filled from the request, so the chat can show the message
    // even from a partial echo; without a data object the returned message is null.
    val sent = obj?.let {
      SupportMessage(
        id = it.optString("id", ""),
        user_email = it.optString("user_email", request.user_email),
        user_code = it.optString("user_code", request.user_code),
        user_name = it.optString("user_name", request.user_name),
        sender_type = it.optString("sender_type", request.sender_type),
        message = it.optString("message", request.message),
        attachment_url = it.optString("attachment_url", null),
        created_at = it.optString("created_at", "")
      )
    }
    // The message falls back to "Message sent" whatever the status, so only the status tells
    // success from failure.
    SupportApiResponse(json.optString("status", "error"), json.optString("message", "Message sent"), sent)
  } catch (e: Exception) {
    SupportApiResponse("error", "Error: ${e.message}")
  }
}
