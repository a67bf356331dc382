/*
 * Logs a user in by posting the identifier and password as JSON on the IO dispatcher, then builds
 * a UserProfile and referral stats from the success reply. Failures come back as an ApiResponse
 * holding the server's message or a connection error.
 */
package com.example.data.network

import com.example.data.model.UserProfile
import com.example.data.network.BtcwApiService.ApiResponse
import com.example.data.network.BtcwApiService.LoginResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun BtcwApiService.login(identifier: String, password: String): ApiResponse<LoginResult> = withContext(Dispatchers.IO) {
  try {
    val payload = JSONObject().apply {
      put("identifier", identifier)
      put("password", password)
    }
    val responseStr = executePost("https://coin-wallet.example/api/login.php", payload.toString())
      ?: return@withContext ApiResponse(false, "Server unreachable")

    val json = JSONObject(responseStr)
    if (json.optString("status") == "success") {
      // data and user are required here. If either is missing, getJSONObject throws and the catch
      // below reports it as a connection error. referralStats is optional and may be null.
      val data = json.getJSONObject("data")
      val u = data.getJSONObject("user")
      val r = data.optJSONObject("referralStats")

      // Missing profile fields get defaults, and email falls back to the identifier that was
      // typed.
      val profile = UserProfile(
        name = u.optString("name", "User"),
        email = u.optString("email", identifier),
        phone = u.optString("phone", ""),
        id = u.optString("id", "BTCW10001"),
        coins = u.optDouble("coins", 0.0),
        usdBalance = u.optDouble("usdBalance", 0.0),
        kycStatus = u.optString("kycStatus", "unverified"),
        dob = u.optString("dob", ""),
        docType = u.optString("docType", ""),
        docNumber = u.optString("docNumber", ""),
        address = u.optString("address", ""),
        state = u.optString("state", "")
      )
      ApiResponse(true, "Login successful", LoginResult(profile, parseReferralStatsFromObj(r)))
    } else {
      ApiResponse(false, json.optString("message", "Login failed"))
    }
  } catch (e: Exception) {
    ApiResponse(false, "Connection error: ${e.message}")
  }
}
