/*
 * Sends KYC fields and base64 images as one JSON body to the KYC endpoint and reports the outcome
 * as a message-only ApiResponse. A null reply or any thrown exception, including a reply body that
 * is not JSON, ends as a failure.
 */
package com.example.data.network

import org.json.JSONObject

suspend fun submitKycRequest(
    email: String,
    docType: String,
    dob: String,
    docNumber: String,
    address: String,
    gender: String,
    frontBase64: String,
    backBase64: String,
    selfieBase64: String
): BtcwApiService.ApiResponse<String> {
    return try {
        val jsonObj = JSONObject().apply {
            put("email", email)
            put("doc_type", docType)
            put("dob", dob)
            put("doc_number", docNumber)
            put("address", address)
            put("gender", gender)
            // Empty image strings are left out entirely, so the server sees no front_image,
            // back_image or selfie_image key rather than an empty value.
            if (frontBase64.isNotEmpty()) put("front_image", frontBase64)
            if (backBase64.isNotEmpty()) put("back_image", backBase64)
            if (selfieBase64.isNotEmpty()) put("selfie_image", selfieBase64)
        }
        val res = BtcwApiService.executePost("https://api-host.example/api/submit_kyc.php", jsonObj.toString())
        if (res == null) {
            return BtcwApiService.ApiResponse(false, "Server unreachable")
        }
        val resObj = JSONObject(res)
        if (resObj.optString("status") == "success") {
            BtcwApiService.ApiResponse(true, resObj.optString("message", "KYC submitted"))
        } else {
            BtcwApiService.ApiResponse(false, resObj.optString("message", "KYC submission failed"))
        }
    } catch (e: Exception) {
        BtcwApiService.ApiResponse(false, "Error: ${e.message}")
    }
}
