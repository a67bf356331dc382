/*
 * Holds the shared HTTP plumbing and result types for the app's network calls: each request
 * function builds its JSON, calls one of the execute helpers and wraps the outcome in ApiResponse.
 * Every request passes through resolveUrl, so one system property can redirect them all. The
 * helpers block the calling thread, which is why the suspend wrappers move onto Dispatchers.IO.
 * Transport failures become null, and each caller picks its own message for that case.
 */
package com.example.data.network

import com.example.data.model.DepositSubmitResult
import com.example.data.model.ReferralMember
import com.example.data.model.ReferralStats
import com.example.data.model.UserProfile
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object BtcwApiService {
    /**
     * The setting that points the app at another server: a base such as http://127.0.0.1:8080.
     * When it is set, every request for the app's own *.example hosts goes there with its path and
     * query kept; unset, URLs go out as written.
     */
    const val BASE_URL_PROPERTY = "btcw.api.base"

    /**
     * Success flag, user-facing message and optional payload; the request functions in this
     * document attach data only when they report success.
     */
    data class ApiResponse<T>(val success: Boolean, val message: String, val data: T? = null) {
        val isSuccess: Boolean get() = success
    }

    data class LoginResult(val profile: UserProfile, val referralStats: ReferralStats)

    data class MarketPriceResponse(
        val price: Double,
        val isTrendUp: Boolean,
        val referralPercent: Double,
        val minDeposit: Double,
        val minWithdraw: Double
    )

    data class WithdrawalStatusResult(val isCompleted: Boolean, val status: String, val message: String, val amountUsd: Double)

    data class BlockchainVerifyResponse(
        val success: Boolean,
        val amount: Double,
        val newBalance: Double,
        val txid: String,
        val network: String,
        val message: String
    )

    // The URL a request (or the payment page) actually goes to under the setting above.
    fun resolveUrl(url: String): String {
        /**
         * The property is read on every call, so a change takes effect with the next request; a
         * blank value counts as unset and a trailing slash is trimmed, so a base ending in "/"
         * plus a file of "/api/x.php?a=1" joins with a single slash.
         */
        val base = System.getProperty(BASE_URL_PROPERTY)?.trimEnd('/')?.takeIf { it.isNotBlank() } ?: return url
        /**
         * URL.file carries both path and query, so both survive the redirect; a malformed url
         * throws here, and only execute catches that.
         */
        val target = URL(url)
        return if (target.host.endsWith(".example")) base + target.file else url
    }

    // Blocking; returns the reply body (error bodies too), or null when no reply arrives.
    private fun execute(url: String, jsonBody: String?, timeoutMillis: Int): String? = try {
        val conn = URL(resolveUrl(url)).openConnection() as HttpURLConnection
        conn.connectTimeout = timeoutMillis
        conn.readTimeout = timeoutMillis
        // Only a body makes the request a POST with a JSON content type; without one the
        // connection keeps HttpURLConnection's default GET.
        if (jsonBody != null) {
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json")
            // Writing the body sends the request, so the method, headers and doOutput must all be
            // set before this line.
            conn.outputStream.use { it.write(jsonBody.toByteArray(Charsets.UTF_8)) }
        }
        // At status 400 and above the body comes from errorStream, so a server's JSON error
        // message still reaches the caller; when errorStream is null the result is null.
        val stream = if (conn.responseCode < 400) conn.inputStream else conn.errorStream
        stream?.bufferedReader()?.use { it.readText() }
    } catch (e: Exception) {
        // Any exception, a timeout or a bad URL included, collapses into null, which the callers
        // report as the server being unreachable.
        null
    }

    /**
     * The default 15000 ms is applied separately to connecting and to reading.
     */
    fun executeGet(url: String): String? = execute(url, null, 15000)

    fun executePost(url: String, jsonBody: String): String? = execute(url, jsonBody, 15000)

    fun executePostWithTimeout(url: String, jsonBody: String, timeoutMillis: Int): String? = execute(url, jsonBody, timeoutMillis)

    /**
     * Null input gives default stats; otherwise missing numbers default to 0 and each member's
     * status to "Active", and an absent member list gives length 0, so the !! is never reached.
     */
    fun parseReferralStatsFromObj(obj: JSONObject?): ReferralStats {
        if (obj == null) return ReferralStats()
        val members = obj.optJSONArray("referralList")
        return ReferralStats(
            totalEarned = obj.optDouble("totalEarned", 0.0),
            unclaimed = obj.optDouble("unclaimed", 0.0),
            invites = obj.optInt("invites", 0),
            clicks = obj.optInt("clicks", 0),
            downloads = obj.optInt("downloads", 0),
            referralList = (0 until (members?.length() ?: 0)).map { i ->
                val m = members!!.getJSONObject(i)
                ReferralMember(
                    id = m.optString("id", ""),
                    name = m.optString("name", ""),
                    userCode = m.optString("userCode", ""),
                    phoneMasked = m.optString("phoneMasked", ""),
                    joinedDate = m.optString("joinedDate", ""),
                    commissionEarned = m.optDouble("commissionEarned", 0.0),
                    depositAmount = m.optDouble("depositAmount", 0.0),
                    status = m.optString("status", "Active")
                )
            }
        )
    }

    /**
     * Moves the blocking submit onto Dispatchers.IO; the method is passed on as the network and no
     * referrer is sent.
     */
    suspend fun submitDeposit(
        email: String,
        amount: Double,
        method: String,
        txId: String,
        sessionStartTs: Long
    ): ApiResponse<DepositSubmitResult> = withContext(Dispatchers.IO) {
        submitDepositRequest(amount = amount, email = email, network = method, txid = txId, referredBy = null, sessionStart = sessionStartTs)
    }

    /**
     * The same thread hop for automatic confirmation, passing the user's txid, the expected amount
     * and the session start.
     */
    suspend fun autoConfirmDeposit(
        email: String,
        expectedAmount: Double,
        network: String,
        userTxId: String,
        sessionStartTs: Long
    ): ApiResponse<DepositSubmitResult> = withContext(Dispatchers.IO) {
        autoConfirmDepositRequest(txid = userTxId, amount = expectedAmount, email = email, network = network, sessionStart = sessionStartTs)
    }
}
