/*
 * Loads the deposit networks the server offers and returns them as a map from each network key to
 * its DepositNetworkInfo. The reply must hold data.networks as an object. If either level is
 * missing, getJSONObject throws and the catch turns that into a failed ApiResponse.
 */
package com.example.data.network

import com.example.data.model.DepositNetworkInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun getDepositAddresses(): BtcwApiService.ApiResponse<Map<String, DepositNetworkInfo>> {
    return withContext(Dispatchers.IO) {
        try {
            val url = "https://exchange.example/api/get_deposit_addresses.php"
            val resp = BtcwApiService.executeGet(url) ?: return@withContext BtcwApiService.ApiResponse(false, "Server unreachable")
            val json = JSONObject(resp)
            if (json.optString("status") == "success") {
                val data = json.getJSONObject("data")
                val networks = data.getJSONObject("networks")
                val resultMap = mutableMapOf<String, DepositNetworkInfo>()

                val keysIterator = networks.keys()
                while (keysIterator.hasNext()) {
                    val key = keysIterator.next()
                    val obj = networks.getJSONObject(key)

                    // Map the server's fields, falling back to the network key where missing
                    val keyVal = obj.optString("key", key)
                    // A missing name falls back to the uppercased key, so a network stored under
                    // "trc20" with no name shows as "TRC20".
                    val nameVal = obj.optString("name", key.uppercase())
                    val addressVal = obj.optString("address", "")
                    // The QR link is read from "qr_url" when that key exists and otherwise from
                    // "qr". It is null when neither key is present.
                    val qrVal = if (obj.has("qr_url")) obj.optString("qr_url", null) else obj.optString("qr", null)

                    // Each entry is stored under the outer networks key, even when the object's
                    // own "key" field differs from it.
                    resultMap[key] = DepositNetworkInfo(
                        key = keyVal,
                        name = nameVal,
                        address = addressVal,
                        qrUrl = qrVal
                    )
                }
                BtcwApiService.ApiResponse(true, "Networks synced", resultMap)
            } else {
                BtcwApiService.ApiResponse(false, "Could not load networks")
            }
        } catch (e: Exception) {
            BtcwApiService.ApiResponse(false, "Network error: ${e.message}")
        }
    }
}
