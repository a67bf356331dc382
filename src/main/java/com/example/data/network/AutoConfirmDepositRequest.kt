/*
 * Submits a deposit for automatic confirmation and reports whether the server both accepted and
 * verified it, returning the parsed details in either case.
 */
package com.example.data.network

import com.example.data.model.DepositSubmitResult
import org.json.JSONObject

internal suspend fun autoConfirmDepositRequest(
    txid: String,
    amount: Double,
    email: String,
    network: String,
    sessionStart: Long
): BtcwApiService.ApiResponse<DepositSubmitResult> {
    return try {
        val payload = JSONObject().apply {
            put("email", email)
            put("amount", amount)
            put("network", network)
            put("txid", txid)
            put("user_code", email)
            // session_start is sent only when positive, so 0 or a negative value leaves the key
            // out of the payload entirely.
            if (sessionStart > 0) {
                put("session_start", sessionStart)
            }
        }

        val responseText = BtcwApiService.executePost(
            url = "https://coin-service.example/api/user_sync_api.php?action=auto_confirm_deposit",
            jsonBody = payload.toString()
        )

        if (responseText != null) {
            val json = JSONObject(responseText)
            val isSuccess = json.optString("status") == "success"
            // Either signal is enough to count as verified: ai_bot_verified true, or
            // deposit_status "approved" even when that flag is absent.
            val isVerified = json.optBoolean("ai_bot_verified", false) || 
                           json.optString("deposit_status") == "approved"

            val result = DepositSubmitResult(
                message = json.optString("message", 
                    if (isSuccess) "⚡ DEPOSIT SUCCESSFUL! Payment verified!" 
                    else "❌ Payment not detected on Binance"
                ),
                isBinanceVerified = isVerified,
                confirmedAmount = json.optDouble("amount", amount),
                depositId = json.optString("deposit_id", txid.ifBlank { "auto" })
            )

            BtcwApiService.ApiResponse(
                success = isSuccess && isVerified,
                message = result.message,
                data = result
            )
        } else {
            BtcwApiService.ApiResponse(false, "Server unreachable")
        }
    } catch (e: Exception) {
        BtcwApiService.ApiResponse(false, "Error: ${e.message}")
    }
}
