/*
 * Submits a deposit claim and maps the reply to an ApiResponse holding a DepositSubmitResult. The
 * same JSON body goes to the action-based sync endpoint first and, only if that call yields null,
 * to the standalone deposit endpoint. Status "success", "pending" and any other value each produce
 * a different response shape.
 */
package com.example.data.network

import com.example.data.model.DepositSubmitResult
import org.json.JSONObject

suspend fun submitDepositRequest(
    amount: Double,
    email: String,
    network: String,
    txid: String,
    referredBy: String?,
    sessionStart: Long
): BtcwApiService.ApiResponse<DepositSubmitResult> {
    return try {
        val json = JSONObject().apply {
            put("email", email)
            put("amount", amount)
            put("network", network)
            put("txid", txid)
            // user_code is filled with the email, so both fields carry the same value.
            put("user_code", email)
            if (!referredBy.isNullOrBlank()) {
                put("referred_by", referredBy)
            }
            // A sessionStart of zero or below is left out of the body rather than sent.
            if (sessionStart > 0) {
                put("session_start", sessionStart)
            }
        }
        // Try the action-based endpoint first
        var url = "https://api-host.example/api/user_sync_api.php?action=submit_deposit"
        var responseStr = BtcwApiService.executePost(url, json.toString())
        
        if (responseStr == null) {
            // Fall back to the standalone deposit endpoint
            url = "https://api-host.example/api/submit_deposit.php"
            responseStr = BtcwApiService.executePost(url, json.toString())
        }

        if (responseStr == null) {
            return BtcwApiService.ApiResponse(false, "Server unreachable")
        }
        val resObj = JSONObject(responseStr)
        val status = resObj.optString("status")
        // Either signal marks the deposit verified: ai_bot_verified being true, or deposit_status
        // being exactly "approved".
        val isVerified = resObj.optBoolean("ai_bot_verified", false) || resObj.optString("deposit_status") == "approved"
        
        val realTxid = resObj.optString("txid", "")
        // A non-blank server txid is preferred as the id; otherwise deposit_id is used, and the id
        // is "" if neither is present.
        val depId = if (realTxid.isNotBlank()) realTxid else resObj.optString("deposit_id", "")
        val msg = resObj.optString("message", "Deposit request submitted successfully! Waiting for Admin approval.")

        if (status == "success") {
            val result = DepositSubmitResult(
                message = msg,
                isBinanceVerified = isVerified,
                confirmedAmount = resObj.optDouble("amount", amount),
                depositId = depId
            )
            BtcwApiService.ApiResponse(true, msg, result)
        } else if (status == "pending") {
            val result = DepositSubmitResult(
                message = msg,
                isBinanceVerified = false,
                confirmedAmount = amount,
                depositId = depId
            )
            // Pending returns success=false but still attaches a result, whose isBinanceVerified
            // is forced to false and whose amount is the requested one, ignoring the server's
            // fields.
            BtcwApiService.ApiResponse(false, msg, result)
        } else {
            BtcwApiService.ApiResponse(false, resObj.optString("message", "Failed to submit deposit"))
        }
        
    } catch (e: Exception) {
        BtcwApiService.ApiResponse(false, "Error: ${e.message}")
    }
}
