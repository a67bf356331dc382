/*
 * Posts the identifier and the new password to the reset endpoint on Dispatchers.IO and maps the
 * reply's status to success or failure, with the server's message when it sends one.
 */
package com.example.data.network

import com.example.data.network.BtcwApiService.ApiResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

// Sets a new password for the account of a phone or email whose OTP the app has verified.
suspend fun BtcwApiService.resetPassword(identifier: String, newPassword: String): ApiResponse<String> = withContext(Dispatchers.IO) {
  try {
    val payload = JSONObject().apply {
      put("identifier", identifier)
      put("new_password", newPassword)
    }
    // No code or token goes along with the request; a null reply returns early from withContext,
    // and unparseable text lands in the catch.
    val responseStr = executePost("https://coin-wallet.example/api/reset_password.php", payload.toString())
      ?: return@withContext ApiResponse(false, "Server unreachable")
    val json = JSONObject(responseStr)
    if (json.optString("status") == "success") {
      ApiResponse(true, json.optString("message", "Password updated"))
    } else {
      ApiResponse(false, json.optString("message", "Password reset failed"))
    }
  } catch (e: Exception) {
    ApiResponse(false, "Connection error: ${e.message}")
  }
}
