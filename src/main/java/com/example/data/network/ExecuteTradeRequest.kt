/*
 * Sends a buy or sell trade and returns the resulting coin and USD balances. Most values go out
 * under two key names, so either spelling the backend reads is present. A dedicated trade endpoint
 * is tried first and a sync endpoint only when it gives no reply. The function does not switch
 * dispatchers, so the blocking posts run on the caller's context.
 */
package com.example.data.network

import com.example.data.network.BtcwApiService.ApiResponse
import com.example.data.network.BtcwApiService.executePost
import org.json.JSONObject

suspend fun executeTradeRequest(totalCoins: Double?, totalUsdBalance: Double?, email: String, action: String, coins: Double, price: Double, usdAmount: Double, newMarketPrice: Double?): ApiResponse<Pair<Double, Double>> {
    return try {
        val json = JSONObject().apply {
            put("email", email)
            put("action", action)
            put("trade_type", action)
            put("coins", coins)
            put("trade_coins", coins)
            // A price or amount of zero or below is left out, as are null totals; the new market
            // price is sent only when it is positive.
            if (price > 0.0) {
                put("price", price)
                put("market_price", price)
            }
            if (usdAmount > 0.0) {
                put("usd_amount", usdAmount)
                put("amount", usdAmount)
            }
            if (totalCoins != null) put("total_coins", totalCoins)
            if (totalUsdBalance != null) {
                put("usdBalance", totalUsdBalance)
                put("usd_balance", totalUsdBalance)
            }
            if (newMarketPrice != null && newMarketPrice > 0.0) put("new_market_price", newMarketPrice)
        }
        // The elvis chain moves on only on a null reply; an error body from the first endpoint is
        // parsed as the answer.
        val response = executePost("https://exchange.example/api/trade.php", json.toString())
            ?: executePost("https://exchange.example/user_sync_api.php?action=execute_trade", json.toString())
            ?: return ApiResponse(false, "Server unreachable")
        
        val resJson = JSONObject(response)
        if (resJson.optString("status") == "success") {
            val data = resJson.optJSONObject("data")
            // Balances come from data when it exists, otherwise from the top level, falling back
            // to the totals sent or 0.0; the USD key is usdBalance inside data but usd_balance at
            // the top level.
            val newCoins = data?.optDouble("coins", totalCoins ?: 0.0) ?: resJson.optDouble("coins", totalCoins ?: 0.0)
            val newUsdBalance = data?.optDouble("usdBalance", totalUsdBalance ?: 0.0) ?: resJson.optDouble("usd_balance", totalUsdBalance ?: 0.0)
            // The pair is (coins, USD balance).
            ApiResponse(true, resJson.optString("message", "Trade executed"), newCoins to newUsdBalance)
        } else {
            ApiResponse(false, resJson.optString("message", "Trade failed"))
        }
    } catch (e: Exception) {
        ApiResponse(false, "Error: ${e.message}")
    }
}
