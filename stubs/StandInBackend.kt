// Stand-in for the app's servers (the *.example hosts), which can't be reached here: one small HTTP
// server on 127.0.0.1 that serves the endpoints the app calls, written from the JSON each call
// sends and reads, with its state (users, balances, deposits, ...) kept in memory. Tests and the
// start command run it in-process and point the app at it through BtcwApiService.BASE_URL_PROPERTY.
package com.example.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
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

    val users = mutableListOf<User>()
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
            "user_sync_api.php" -> when (action) {
                "sync_user" -> wallet(query["email"].orEmpty())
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
}
