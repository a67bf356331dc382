/*
 * Loads a user's transaction history filtered by type. It tries a dedicated transactions endpoint
 * first and a full user-sync endpoint second. Two reply shapes are accepted: a data.items array
 * copied field by field, or separate deposits and withdrawals arrays that are reshaped into the
 * same TransactionItem form. Every failure comes back as an unsuccessful ApiResponse.
 */
package com.example.data.network

import com.example.data.model.TransactionItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun getTransactions(email: String, type: String): BtcwApiService.ApiResponse<List<TransactionItem>> {
    return withContext(Dispatchers.IO) {
        try {
            var resp = BtcwApiService.executeGet("https://exchange.example/api/get_transactions.php?email=${java.net.URLEncoder.encode(email, "UTF-8")}&type=${java.net.URLEncoder.encode(type, "UTF-8")}")

            // Fall back to the full user sync when the transactions endpoint fails
            if (resp == null || !resp.contains("\"success\"")) {
                // The check is a plain text search, so any reply lacking the quoted word
                // "success", such as {"status":"error"}, triggers this second request. Its reply
                // replaces the first.
                resp = BtcwApiService.executeGet("https://exchange.example/api/user_sync_api.php?action=sync_user&email=${java.net.URLEncoder.encode(email, "UTF-8")}")
            }

            if (resp == null) {
                return@withContext BtcwApiService.ApiResponse(false, "Server unreachable")
            }

            val json = JSONObject(resp)
            // A reply counts as successful if either its boolean "success" is true or its "status"
            // equals "success", so both reply styles are accepted.
            if (!json.optBoolean("success", false) && json.optString("status") != "success") {
                return@withContext BtcwApiService.ApiResponse(false, json.optString("message", "Failed to load transactions"))
            }
            val list = mutableListOf<TransactionItem>()

            val dataObj = json.optJSONObject("data")
            // When data.items is present, the type filter is not applied here and the list is
            // taken as sent.
            if (dataObj != null && dataObj.has("items")) {
                val items = dataObj.getJSONArray("items")
                for (i in 0 until items.length()) {
                    val obj = items.getJSONObject(i)
                    list.add(TransactionItem(
                        id = obj.optString("id", ""),
                        type = obj.optString("type", ""),
                        amount = obj.optString("amount", ""),
                        detail = obj.optString("detail", ""),
                        status = obj.optString("status", ""),
                        date = obj.optString("date", ""),
                        extra = obj.optString("extra", "")
                    ))
                }
            } else {
                // In this shape, "all" collects deposits and then withdrawals, while "deposit" or
                // "withdraw" collects one array. Any other type gives an empty but successful
                // list.
                if (type == "all" || type == "deposit") {
                    val depArr = json.optJSONArray("deposits")
                    if (depArr != null) {
                        for (i in 0 until depArr.length()) {
                            val d = depArr.getJSONObject(i)
                            // Amounts gain a " USDT" suffix, so "25" becomes "25 USDT". A missing
                            // status reads as "Approved" and a missing network as "BEP20".
                            list.add(TransactionItem(
                                id = d.optString("id", ""),
                                type = "deposit",
                                amount = "${d.optString("amount", "")} USDT",
                                detail = "TX/UTR: ${d.optString("txid", "-")}",
                                status = d.optString("status", "Approved"),
                                date = d.optString("date", ""),
                                extra = d.optString("network", "BEP20")
                            ))
                        }
                    }
                }
                if (type == "all" || type == "withdraw") {
                    val wthArr = json.optJSONArray("withdrawals")
                    if (wthArr != null) {
                        for (i in 0 until wthArr.length()) {
                            val w = wthArr.getJSONObject(i)
                            // Withdrawals are reshaped the same way, except that the detail shows
                            // the destination address and a missing network defaults to "TRC20".
                            list.add(TransactionItem(
                                id = w.optString("id", ""),
                                type = "withdraw",
                                amount = "${w.optString("amount", "")} USDT",
                                detail = "To: ${w.optString("address", "-")}",
                                status = w.optString("status", "Approved"),
                                date = w.optString("date", ""),
                                extra = w.optString("network", "TRC20")
                            ))
                        }
                    }
                }
            }
            BtcwApiService.ApiResponse(true, "Transactions loaded", list)
        } catch (e: Exception) {
            BtcwApiService.ApiResponse(false, "Error: ${e.message}")
        }
    }
}
