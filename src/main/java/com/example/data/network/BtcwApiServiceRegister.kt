/*
 * Registers a new account by posting the sign-up fields as JSON on the IO dispatcher and returns
 * the created profile. The server's user object is preferred, but missing fields fall back to the
 * values just submitted.
 */
package com.example.data.network

import com.example.data.model.UserProfile
import com.example.data.network.BtcwApiService.ApiResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun BtcwApiService.register(
  name: String, email: String, phone: String, dob: String, 
  address: String, state: String, password: String, referralCode: String
): ApiResponse<UserProfile> = withContext(Dispatchers.IO) {
  try {
    val payload = JSONObject().apply {
      put("name", name)
      put("email", email)
      put("phone", phone)
      put("password", password)
      put("referral_code", referralCode)
      put("dob", dob)
      put("address", address)
      put("state", state)
    }
    val responseStr = executePost("https://coin-wallet.example/api/register.php", payload.toString())
      ?: return@withContext ApiResponse(false, "Server unreachable")

    val json = JSONObject(responseStr)
    if (json.optString("status") == "success") {
      // data.user is mandatory here. If it is absent, getJSONObject throws and the failure
      // surfaces as a connection error.
      val u = json.getJSONObject("data").getJSONObject("user")
      // A missing usdBalance defaults to 100.0 here, while login defaults it to 0.0.
      val profile = UserProfile(
        name = u.optString("name", name),
        email = u.optString("email", email),
        phone = u.optString("phone", phone),
        id = u.optString("id", "BTCW10001"),
        coins = u.optDouble("coins", 0.0),
        usdBalance = u.optDouble("usdBalance", 100.0),
        kycStatus = u.optString("kycStatus", "unverified"),
        dob = u.optString("dob", dob),
        docType = u.optString("docType", ""),
        docNumber = u.optString("docNumber", ""),
        address = u.optString("address", address),
        state = u.optString("state", state)
      )
      // The success message comes from the server when it provides one.
      ApiResponse(true, json.optString("message", "Registered"), profile)
    } else {
      ApiResponse(false, json.optString("message", "Registration failed"))
    }
  } catch (e: Exception) {
    // Exceptions from the network layer and from JSON parsing all end up here.
    ApiResponse(false, "Connection error: ${e.message}")
  }
}
