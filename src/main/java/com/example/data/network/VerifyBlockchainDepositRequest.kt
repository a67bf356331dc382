/*
 * Asks the blockchain verification endpoint to check a deposit transaction and, on status
 * "success", returns a BlockchainVerifyResponse built from the reply, falling back to the
 * request's own values for missing fields. The POST, with its 15-second timeout, sits outside the
 * try, so the catch covers only parsing and building the response.
 */
package com.example.data.network

import org.json.JSONObject

suspend fun verifyBlockchainDepositRequest(
    amount: Double,
    txid: String,
    network: String,
    userEmail: String,
    userCode: String
): BtcwApiService.ApiResponse<BtcwApiService.BlockchainVerifyResponse> {
    val payload = JSONObject().apply {
        put("txid", txid)
        // The network name is lowercased before sending, so "TRC20" goes out as "trc20", while the
        // network fallback in the result keeps the caller's original casing.
        put("network", network.lowercase())
        put("user_email", userEmail)
        put("user_code", userCode)
        put("amount", amount)
    }
    val url = "https://api-host.example/blockchain_usdt_verify.php"
    
    val res = BtcwApiService.executePostWithTimeout(url, payload.toString(), timeoutMillis = 15000)
    if (res == null) {
        return BtcwApiService.ApiResponse(false, "Connection error to blockchain verification engine")
    }
    return try {
        val json = JSONObject(res)
        if (json.optString("status") == "success") {
            val resp = BtcwApiService.BlockchainVerifyResponse(
                success = true,
                amount = json.optDouble("amount", amount),
                newBalance = json.optDouble("new_balance", 0.0),
                txid = json.optString("txid", txid),
                network = json.optString("network", network),
                message = json.optString("message", "Deposit verified on blockchain!")
            )
            BtcwApiService.ApiResponse(true, resp.message, resp)
        } else {
            BtcwApiService.ApiResponse(false, json.optString("message", "Blockchain auto-verification failed"))
        }
    } catch (e: Exception) {
        BtcwApiService.ApiResponse(false, "Failed to parse blockchain response")
    }
}
