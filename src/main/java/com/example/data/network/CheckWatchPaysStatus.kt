/*
 * Fetches a WatchPays order's status by GET and hands back the whole parsed JSON without
 * inspecting it.
 */
package com.example.data.network

import org.json.JSONObject

internal fun checkWatchPaysStatus(orderNo: String, email: String): BtcwApiService.ApiResponse<JSONObject> {
    return try {
        // Order and email are URL-encoded so characters such as & or spaces cannot break the query
        // string.
        val encodedOrder = java.net.URLEncoder.encode(orderNo, "UTF-8")
        val encodedEmail = java.net.URLEncoder.encode(email, "UTF-8")
        val url = "https://app-server.example/watchpays_check_status.php?order=$encodedOrder&email=$encodedEmail"
        val responseBody = BtcwApiService.executeGet(url) ?: return BtcwApiService.ApiResponse(false, "Server unreachable")
        val json = JSONObject(responseBody)
        // Success here only means a JSON body arrived; the order's own status must be read from
        // the returned object.
        BtcwApiService.ApiResponse(true, "Status checked", json)
    } catch (e: Exception) {
        BtcwApiService.ApiResponse(false, "Error: ${e.message}")
    }
}
