/*
 * Loads a user's profile and referral stats by email on the IO dispatcher, trying the wallet
 * endpoint first and the sync endpoint second. The reply may nest user and referralStats under
 * data or place them at the top level. Field names may be camelCase or snake_case. Each is
 * resolved with a fallback chain before a UserProfile is built.
 */
package com.example.data.network

import com.example.data.model.UserProfile
import com.example.data.network.BtcwApiService.ApiResponse
import com.example.data.network.BtcwApiService.LoginResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun BtcwApiService.getWallet(email: String): ApiResponse<LoginResult> = withContext(Dispatchers.IO) {
    try {
      val getWalletUrl = "https://coin-wallet.example/api/get_wallet.php?email=${java.net.URLEncoder.encode(email, "UTF-8")}"
      var responseStr = executeGet(getWalletUrl)
      
      // The fallback runs when the first call returns nothing, or when its raw text lacks the
      // quoted word success anywhere. This check is on plain text and happens before any JSON
      // parsing.
      if (responseStr == null || !responseStr.contains("\"success\"")) {
        // Fall back to the sync_user endpoint
        val altUrl = "https://coin-wallet.example/api/user_sync_api.php?action=sync_user&email=${java.net.URLEncoder.encode(email, "UTF-8")}"
        responseStr = executeGet(altUrl)
      }

      if (responseStr != null) {
        val json = JSONObject(responseStr)
        val status = json.optString("status")
        // Deletion is checked before status, so is_deleted set to true wins even when status is
        // success.
        if (json.optBoolean("is_deleted", false) || status == "deleted") {
          return@withContext ApiResponse(false, "USER_DELETED: User account has been removed by administrator")
        }
        if (status == "success") {
          val data = json.optJSONObject("data")
          // For example, a reply of status success with a top-level user and no data object takes
          // the top-level user.
          val u = if (data != null && data.has("user")) data.getJSONObject("user") else if (json.has("user")) json.getJSONObject("user") else null

          if (u != null) {
            val r = if (data != null && data.has("referralStats")) data.optJSONObject("referralStats") else if (json.has("referralStats")) json.optJSONObject("referralStats") else null
            // Each key tries camelCase, then snake_case. For example, usdBalance falls back to
            // usd_balance and then to 0.0, and id falls back to user_code.
            val profile = UserProfile(
              name = u.optString("name", ""),
              email = u.optString("email", email),
              phone = u.optString("phone", ""),
              id = u.optString("id", if (u.has("user_code")) u.optString("user_code", "") else ""),
              coins = u.optDouble("coins", 0.0),
              usdBalance = u.optDouble("usdBalance", u.optDouble("usd_balance", 0.0)),
              kycStatus = u.optString("kycStatus", u.optString("kyc_status", "unverified")),
              dob = u.optString("dob", ""),
              docType = u.optString("docType", ""),
              docNumber = u.optString("docNumber", ""),
              address = u.optString("address", ""),
              state = u.optString("state", "")
            )
            ApiResponse(true, "Wallet synced", LoginResult(profile, parseReferralStatsFromObj(r)))
          } else {
            ApiResponse(false, "No user data found")
          }
        } else {
          ApiResponse(false, json.optString("message", "Sync failed"))
        }
      } else {
        ApiResponse(false, "Server unreachable")
      }
    } catch (e: Exception) {
      // Any thrown exception, such as one from malformed JSON, is turned into a failure response
      // that carries its message.
      ApiResponse(false, "Hostinger connection: ${e.message}")
    }
  }
