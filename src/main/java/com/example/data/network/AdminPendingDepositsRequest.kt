/*
 * Fetches the deposits awaiting approval for the admin screen: it posts a list request and turns
 * the data array of a success reply into deposit items. Every failure comes back as an
 * unsuccessful response with a message, never as an exception. The function does not switch
 * dispatchers, so the blocking post runs on the caller's context.
 */
package com.example.data.network

import com.example.data.model.AdminDepositItem
import org.json.JSONObject

// The deposits waiting for an admin's approval: the "list" action of the endpoint that approves them.
internal suspend fun adminPendingDepositsRequest(): BtcwApiService.ApiResponse<List<AdminDepositItem>> {
    return try {
        val payload = JSONObject().apply {
            put("action", "list")
            put("status", "pending")
        }
        val responseText = BtcwApiService.executePost(
            url = "https://coin-service.example/api/admin_manage_deposit.php",
            jsonBody = payload.toString()
        )
        if (responseText != null) {
            val json = JSONObject(responseText)
            if (json.optString("status") == "success") {
                val arr = json.optJSONArray("data")
                // A missing data array gives length 0, so the list is empty and the !! below is
                // never reached; a success reply without data still counts as success.
                val list = (0 until (arr?.length() ?: 0)).map { i ->
                    val obj = arr!!.getJSONObject(i)
                    // Absent fields take defaults, so a sparse row gives blank strings and amount
                    // 0.0; a row that is not an object throws, and the catch turns the whole call
                    // into an error.
                    AdminDepositItem(
                        id = obj.optString("id", ""),
                        userEmail = obj.optString("user_email", ""),
                        userName = obj.optString("user_name", ""),
                        amount = obj.optDouble("amount", 0.0),
                        network = obj.optString("network", ""),
                        txid = obj.optString("txid", ""),
                        status = obj.optString("status", "pending"),
                        date = obj.optString("date", "")
                    )
                }
                BtcwApiService.ApiResponse(true, "Deposits loaded", list)
            } else {
                BtcwApiService.ApiResponse(false, json.optString("message", "Could not load deposits"))
            }
        } else {
            BtcwApiService.ApiResponse(false, "Server unreachable")
        }
    } catch (e: Exception) {
        BtcwApiService.ApiResponse(false, "Error: ${e.message}")
    }
}
