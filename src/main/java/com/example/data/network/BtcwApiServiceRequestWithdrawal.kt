/*
 * Posts a withdrawal request built from the stored profile, sending bank details or wallet
 * details, and reads the server's receipt back. It runs on Dispatchers.IO, and every failure, a
 * parse error included, comes back as an unsuccessful response instead of an exception.
 */
package com.example.data.network

import com.example.data.model.UserProfile
import com.example.data.network.BtcwApiService.ApiResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Requests a payout of amountUsd to the user's locked USDT wallet (method "USDT") or INR bank card
 * (method "INR"). The data is (withdraw id, order number, new USD balance).
 */
suspend fun BtcwApiService.requestWithdrawal(user: UserProfile, amountUsd: Double, method: String): ApiResponse<Triple<Int, String, Double>> = withContext(Dispatchers.IO) {
  try {
    val payload = JSONObject().apply {
      put("email", user.email)
      put("user_code", user.id)
      put("amount", amountUsd)
      put("method", method)
      // Only the exact string "INR" selects bank details; every other method, "USDT" included,
      // sends the wallet address, network and exchange.
      if (method == "INR") {
        // The INR amount is the USD amount times 100, e.g. 25.0 USD is sent as 2500.0 INR, the
        // same factor the deposit order divides by to get amountUsd.
        put("amount_inr", amountUsd * 100.0)
        put("bank_holder", user.bankHoldName)
        put("bank_name", user.bankName)
        put("bank_account", user.bankAccountNo)
        put("bank_ifsc", user.bankIfsc)
        put("bank_phone", user.bankPhone)
        put("bank_gmail", user.bankGmail)
      } else {
        put("address", user.cryptoWalletAddress)
        put("network", user.cryptoNetwork)
        put("exchange", user.cryptoExchangeName)
      }
    }
    val responseStr = executePost("https://app-server.example/api/request_withdrawal.php", payload.toString())
      ?: return@withContext ApiResponse(false, "Server unreachable")
    val json = JSONObject(responseStr)
    if (json.optString("status") == "success") {
      val data = json.optJSONObject("data") ?: JSONObject()
      // Missing fields fall back to id 0, a blank order number and a locally estimated balance: a
      // balance of 100.0 and a withdrawal of 30.0 give 70.0.
      val receipt = Triple(data.optInt("withdraw_id", 0), data.optString("order_no", ""), data.optDouble("usdBalance", user.usdBalance - amountUsd))
      ApiResponse(true, json.optString("message", "Withdrawal requested"), receipt)
    } else {
      ApiResponse(false, json.optString("message", "Withdrawal failed"))
    }
  } catch (e: Exception) {
    ApiResponse(false, "Connection error: ${e.message}")
  }
}
