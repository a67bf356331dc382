/*
 * Fetches the current market price together with the referral percent and the minimum deposit and
 * withdraw amounts, and packs them into one MarketPriceResponse.
 */
package com.example.data.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

// ==========================================
// MARKET PRICE SYNC
// ==========================================

suspend fun getLiveMarketPrice(): BtcwApiService.ApiResponse<BtcwApiService.MarketPriceResponse> {
    return withContext(Dispatchers.IO) {
        try {
            val url = "https://exchange.example/api/get_market_price.php"
            val resp = BtcwApiService.executeGet(url) ?: return@withContext BtcwApiService.ApiResponse(false, "Server unreachable")
            val json = JSONObject(resp)
            if (json.optString("status") == "success") {
                // A missing "data" object throws here and is reported through the catch below as a
                // failed response.
                val data = json.getJSONObject("data")
                // An absent field takes its default instead of causing a failure: price, minimum
                // deposit and minimum withdraw fall back to 10.0, the referral percent to 15.0,
                // and the trend flag to true.
                val price = data.optDouble("price", 10.0)
                val isUp = data.optBoolean("isTrendUp", true)
                val refPct = data.optDouble("referral_percent", 15.0)
                val minDep = data.optDouble("min_deposit", 10.0)
                val minWth = data.optDouble("min_withdraw", 10.0)
                BtcwApiService.ApiResponse(true, "Price synced from Hostinger", BtcwApiService.MarketPriceResponse(price, isUp, refPct, minDep, minWth))
            } else {
                BtcwApiService.ApiResponse(false, json.optString("message", "Error fetching price"))
            }
        } catch (e: Exception) {
            BtcwApiService.ApiResponse(false, "Hostinger offline or connecting: ${e.message}")
        }
    }
}
