/*
 * Checks reachability by issuing a GET for get_market_price.php under a base URL: the custom one
 * when it is non-blank, otherwise the default.
 */
package com.example.data.network

suspend fun testServerConnectionRequest(customUrl: String?): BtcwApiService.ApiResponse<String> {
    val baseUrl = customUrl?.takeIf { it.isNotBlank() } ?: "https://api-host.example/api"
    val url = "$baseUrl/get_market_price.php"
    return try {
        val res = BtcwApiService.executeGet(url)
        // Success is a loose test: any reply text containing "status" passes, without being parsed
        // as JSON.
        if (res != null && res.contains("status")) {
            BtcwApiService.ApiResponse(true, "Connected to Hostinger Server ($url)")
        } else {
            BtcwApiService.ApiResponse(false, "Server responded with status code or invalid JSON")
        }
    } catch (e: Exception) {
        BtcwApiService.ApiResponse(false, "Connection error: ${e.message}")
    }
}
