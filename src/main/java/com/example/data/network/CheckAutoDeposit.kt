/*
 * Posts a deposit check for the given email, amount and network and maps the reply into a
 * DepositSubmitResult. The response counts as successful only when the server status is "success"
 * and the deposit is verified, but the result data is attached in both cases.
 */
package com.example.data.network

import com.example.data.model.DepositSubmitResult
import org.json.JSONObject

internal fun checkAutoDeposit(amount: Double, email: String, network: String, sessionStart: Long = 0L): BtcwApiService.ApiResponse<DepositSubmitResult> {
    return try {
        val json = JSONObject()
        json.put("email", email)
        json.put("amount", amount)
        json.put("network", network)
        json.put("user_code", email)
        // session_start is sent only when positive, so the default of 0 leaves it out of the body.
        if (sessionStart > 0L) json.put("session_start", sessionStart)

        val responseBody = BtcwApiService.executePost(
            "https://app-server.example/api/user_sync_api.php?action=check_auto_deposit",
            json.toString()
        ) ?: return BtcwApiService.ApiResponse(false, "Server unreachable")

        val resJson = JSONObject(responseBody)
        val isSuccess = resJson.optString("status") == "success"
        // Either ai_bot_verified being true or deposit_status being "approved" is enough on its
        // own to mark the deposit verified.
        val isVerified = resJson.optBoolean("ai_bot_verified", false) || (resJson.optString("deposit_status") == "approved")
        val depositId = resJson.optString("deposit_id", "auto")
        val message = resJson.optString("message", "")

        // confirmedAmount falls back to the requested amount when the reply has no "amount" key.
        BtcwApiService.ApiResponse(
            success = isSuccess && isVerified,
            message = message,
            data = DepositSubmitResult(
                message = message,
                isBinanceVerified = isVerified,
                confirmedAmount = resJson.optDouble("amount", amount),
                depositId = depositId
            )
        )
    } catch (e: Exception) {
        BtcwApiService.ApiResponse(false, "Error: ${e.message}")
    }
}
