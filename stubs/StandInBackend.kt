// Stand-in for the app's servers (the *.example hosts), which can't be reached here: one small HTTP
// server on 127.0.0.1 that serves the endpoints the app calls, written from the JSON each call
// sends and reads, with its state (users, balances, deposits, ...) kept in memory. Tests and the
// start command run it in-process and point the app at it through BtcwApiService.BASE_URL_PROPERTY.
package com.example.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class StandInBackend : AutoCloseable {
    class User(
        var name: String,
        var email: String,
        var phone: String,
        var password: String,
        val id: String,
        var coins: Double = 0.0,
        var usdBalance: Double = 0.0,
        var kycStatus: String = "unverified",
        var dob: String = "",
        var docType: String = "",
        var docNumber: String = "",
        var address: String = "",
        var state: String = "",
        val referredBy: String = ""
    )

    class Trade(val id: String, val email: String, val type: String, val coins: Double, val usd: Double, val price: Double, val date: String)

    class AppRelease(
        var latestVersion: String = "2.3.8",
        var versionCode: Int = 23,
        var title: String = "New Update Available!",
        var notes: String = "Performance and security improvements.",
        var forceUpdate: Boolean = false,
        var maintenance: Boolean = false,
        var maintenanceMessage: String = "Server is down for maintenance. We will be back shortly!"
    )

    val users = mutableListOf<User>()
    val trades = mutableListOf<Trade>()
    val release = AppRelease()
    var price = 10.0
    var isTrendUp = true
    var referralPercent = 15.0
    var minDeposit = 10.0
    var minWithdraw = 10.0
    var notice = "Welcome to BTCW COINS!"
    val deletedEmails = mutableSetOf<String>()
    private var nextUserNo = 10001
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** The base URL to hand to the app. */
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    fun start(): StandInBackend {
        server.createContext("/") { exchange -> handle(exchange) }
        server.start()
        return this
    }

    override fun close() = server.stop(0)

    fun user(identifier: String): User? = users.firstOrNull {
        it.email.equals(identifier.trim(), ignoreCase = true) || digits(it.phone) == digits(identifier).ifEmpty { "-" }
    }

    private fun digits(s: String) = s.filter { it.isDigit() }.takeLast(10)

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val query = parseQuery(exchange.requestURI.rawQuery)
            val text = exchange.requestBody.bufferedReader().readText()
            val body = if (text.isBlank()) JSONObject() else JSONObject(text)
            val endpoint = exchange.requestURI.path.substringAfterLast('/')
            val action = query["action"] ?: body.optString("action")
            synchronized(this) { route(endpoint, action, query, body) }
        } catch (e: Exception) {
            fail("Bad request: ${e.message}")
        }
        val bytes = reply.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun parseQuery(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.contains('=') }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun ok(message: String) = JSONObject().put("status", "success").put("message", message)

    private fun fail(message: String) = JSONObject().put("status", "error").put("message", message)

    private fun route(endpoint: String, action: String, query: Map<String, String>, body: JSONObject): JSONObject =
        when (endpoint) {
            "login.php" -> login(body)
            "register.php" -> register(body)
            "reset_password.php" -> resetPassword(body)
            "get_wallet.php" -> wallet(query["email"].orEmpty())
            "get_market_price.php" -> ok("Price").put("data", JSONObject().put("price", price).put("isTrendUp", isTrendUp)
                .put("referral_percent", referralPercent).put("min_deposit", minDeposit).put("min_withdraw", minWithdraw))
            "trade.php" -> trade(body)
            "user_sync_api.php" -> when (action) {
                "sync_user" -> wallet(query["email"].orEmpty())
                "get_user_state" -> userState(query["email"].orEmpty())
                "execute_trade" -> trade(body)
                "check_app_update" -> appUpdate()
                else -> fail("Unknown action $action")
            }
            else -> fail("Unknown endpoint $endpoint")
        }

    private fun userJson(u: User) = JSONObject().put("name", u.name).put("email", u.email).put("phone", u.phone)
        .put("id", u.id).put("coins", u.coins).put("usdBalance", u.usdBalance).put("kycStatus", u.kycStatus)
        .put("dob", u.dob).put("docType", u.docType).put("docNumber", u.docNumber).put("address", u.address)
        .put("state", u.state)

    private fun referralStats(u: User): JSONObject {
        val invited = users.filter { it.referredBy.equals(u.id, ignoreCase = true) }
        val list = JSONArray()
        invited.forEach {
            list.put(JSONObject().put("id", it.id).put("name", it.name).put("userCode", it.id)
                .put("phoneMasked", it.phone.takeLast(4).padStart(it.phone.length.coerceAtLeast(4), '*')))
        }
        return JSONObject().put("invites", invited.size).put("downloads", invited.size).put("referralList", list)
    }

    private fun login(body: JSONObject): JSONObject {
        val u = user(body.optString("identifier"))
        if (u == null || u.password != body.optString("password")) return fail("Invalid credentials. Check your phone/email and password.")
        return ok("Login successful").put("data", JSONObject().put("user", userJson(u)).put("referralStats", referralStats(u)))
    }

    private fun register(body: JSONObject): JSONObject {
        val email = body.optString("email").trim()
        val phone = body.optString("phone").trim()
        if (email.isBlank() || phone.isBlank() || body.optString("password").isBlank()) return fail("Name, phone, email and password are required")
        if (user(email) != null || user(phone) != null) return fail("An account with this email or phone already exists")
        val u = User(
            name = body.optString("name"), email = email, phone = phone, password = body.optString("password"),
            id = "BTCW${nextUserNo++}", usdBalance = 20.0, dob = body.optString("dob"), address = body.optString("address"),
            state = body.optString("state"), referredBy = body.optString("referral_code")
        )
        users.add(u)
        return ok("Account created. \$20 bonus credited!").put("data", JSONObject().put("user", userJson(u)))
    }

    private fun resetPassword(body: JSONObject): JSONObject {
        val u = user(body.optString("identifier")) ?: return fail("No account found for this phone/email")
        if (body.optString("new_password").length < 6) return fail("Password must be at least 6 characters")
        u.password = body.optString("new_password")
        return ok("Password updated. Log in with your new password.")
    }

    private fun wallet(identifier: String): JSONObject {
        if (deletedEmails.contains(identifier.lowercase())) return JSONObject().put("status", "deleted").put("is_deleted", true)
        val u = user(identifier) ?: return fail("User not found")
        return ok("Wallet synced").put("data", JSONObject().put("user", userJson(u)).put("referralStats", referralStats(u)))
    }

    private fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())

    private fun userState(identifier: String): JSONObject {
        val u = user(identifier) ?: return fail("User not found")
        return ok("State synced").put("notice", notice).put("kyc_status", u.kycStatus)
    }

    // Buys take usd_amount and credit coins at the market price; sells take coins and credit USD.
    private fun trade(body: JSONObject): JSONObject {
        val u = user(body.optString("email")) ?: return fail("User not found")
        val buy = body.optString("action").equals("buy", ignoreCase = true)
        val usd = if (buy) body.optDouble("usd_amount", 0.0) else body.optDouble("coins", 0.0) * price
        val coins = if (buy) usd / price else body.optDouble("coins", 0.0)
        if (usd <= 0.0 || coins <= 0.0) return fail("Invalid trade amount")
        if (buy && usd > u.usdBalance + 1e-9) return fail("Insufficient USD balance for this order")
        if (!buy && coins > u.coins + 1e-9) return fail("Insufficient BTCW coins for this order")
        u.coins += if (buy) coins else -coins
        u.usdBalance += if (buy) -usd else usd
        trades.add(Trade("T${trades.size + 1}", u.email, if (buy) "buy" else "sell", coins, usd, price, now()))
        return ok(if (buy) "Buy order executed" else "Sell order executed")
            .put("data", JSONObject().put("coins", u.coins).put("usdBalance", u.usdBalance))
    }

    private fun appUpdate(): JSONObject = ok("Update info").put("latest_version", release.latestVersion)
        .put("version_code", release.versionCode).put("min_version_code", 1).put("update_title", release.title)
        .put("update_notes", release.notes).put("apk_url", "https://app-server.example/app_release.apk")
        .put("is_force_update", release.forceUpdate).put("maintenance_mode", release.maintenance)
        .put("maintenance_message", release.maintenanceMessage)
}
