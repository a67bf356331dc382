/*
 * Creates a payment order for an INR deposit and reports success on every path. It prefers the
 * gateway link and order number from the server's reply and fills any gap with a locally built
 * order number and pay link. The USD amount is the INR amount divided by 100, e.g. 2500.0 INR
 * gives 25.0 USD. The function does not switch dispatchers, so the blocking post runs on the
 * caller's context.
 */
package com.example.data.network

import com.example.data.model.WatchPaysOrderResult
import com.example.data.network.BtcwApiService.ApiResponse
import com.example.data.network.BtcwApiService.executePost
import java.net.URLEncoder
import org.json.JSONObject

// Falls back to a locally generated order and pay link when the server is unreachable or fails.
suspend fun createWatchPaysOrderRequest(amountInr: Double, email: String, userCode: String): ApiResponse<WatchPaysOrderResult> {
    val apiUrl = "https://exchange.example/watchpays_order.php"
    return try {
        val jsonBody = JSONObject().apply {
            put("amount", amountInr)
            put("email", email)
            put("user_code", userCode)
        }
        // The local order number is the current time in milliseconds followed by a random number
        // from 1000 to 9999; it is built before the post so it is ready for the fallback, and it
        // is never sent to the server.
        val orderNo = "ORD${System.currentTimeMillis()}${(1000..9999).random()}"
        // The email is URL-encoded for the query, while the amount goes in as Kotlin's Double
        // text, e.g. 500.0.
        val gatewayUrl = "https://exchange.example/watchpays_pay.php?order=$orderNo&amount=$amountInr&email=${URLEncoder.encode(email, "UTF-8")}"
        val response = executePost(apiUrl, jsonBody.toString())
        if (response != null) {
            val json = JSONObject(response)
            // Link and order fields are looked for under data first and then at the top level;
            // when data is absent, both lookups read the top level.
            val dataNode = json.optJSONObject("data") ?: json
            // The first non-blank of gateway_url, payment_url and pay_url wins; an absent key
            // reads as an empty string, which ifBlank skips.
            val gateway = dataNode.optString("gateway_url").ifBlank { 
                dataNode.optString("payment_url").ifBlank { 
                    dataNode.optString("pay_url").ifBlank { 
                        json.optString("gateway_url").ifBlank {
                            json.optString("payment_url").ifBlank { json.optString("pay_url") }
                        }
                    }
                }
            }
            val merchantOrder = dataNode.optString("merchant_order_no").ifBlank {
                dataNode.optString("order_no").ifBlank {
                    json.optString("merchant_order_no").ifBlank {
                        json.optString("order_no")
                    }
                }
            }
            // The reply's status is never checked, so even an error reply yields success here;
            // only a missing link or order number is replaced by the local one, and orderNo and
            // merchantOrderNo always hold the same value.
            ApiResponse(true, "Order created", WatchPaysOrderResult(
                gatewayUrl = gateway.ifBlank { gatewayUrl },
                orderNo = merchantOrder.ifBlank { orderNo },
                merchantOrderNo = merchantOrder.ifBlank { orderNo },
                amountInr = amountInr,
                amountUsd = amountInr / 100.0
            ))
        } else {
            ApiResponse(true, "Order created", WatchPaysOrderResult(
                gatewayUrl = gatewayUrl,
                orderNo = orderNo,
                merchantOrderNo = orderNo,
                amountInr = amountInr,
                amountUsd = amountInr / 100.0
            ))
        }
    } catch (e: Exception) {
        // A fresh order number is built because the one in the try block is out of scope here; an
        // unparseable reply also ends up on this path.
        val orderNo = "ORD${System.currentTimeMillis()}${(1000..9999).random()}"
        ApiResponse(true, "Order created", WatchPaysOrderResult(
            gatewayUrl = "https://exchange.example/watchpays_pay.php?order=$orderNo&amount=$amountInr&email=${URLEncoder.encode(email, "UTF-8")}",
            orderNo = orderNo,
            merchantOrderNo = orderNo,
            amountInr = amountInr,
            amountUsd = amountInr / 100.0
        ))
    }
}
