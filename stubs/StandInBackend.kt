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

    class Deposit(val id: Int, val email: String, val amount: Double, val network: String, val txid: String, var status: String, val date: String)

    class Withdrawal(val id: Int, val orderNo: String, val email: String, val amount: Double, val method: String, val destination: String,
        var status: String, val date: String)

    // A payment the payment services (WatchPays gateway, blockchain) saw arrive; only a test marks one.
    class Transfer(val txid: String, val network: String, val amount: Double, val time: Long, var used: Boolean = false)

    class Message(val id: Int, val email: String, val code: String, val name: String, val sender: String, val text: String,
        val attachment: String?, val time: String, var readByAdmin: Boolean = false)

    val users = mutableListOf<User>()
    val messages = mutableListOf<Message>()
    var adReward = 0.25
    val deposits = mutableListOf<Deposit>()
    val withdrawals = mutableListOf<Withdrawal>()
    val paidOrders = mutableSetOf<String>()
    private val orders = mutableMapOf<String, Double>()
    private val transfers = mutableListOf<Transfer>()
    val kycImages = mutableMapOf<String, List<String>>()
    val depositAddresses = mapOf("TRC20" to "TXk9bTrc20DepositAddr000000001", "BEP20" to "0xBep20DepositAddr00000000000000000000002")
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

    /** Test hook: the blockchain now shows this transfer to the deposit address. */
    @Synchronized
    fun markReceived(txid: String, network: String, amount: Double) {
        transfers.add(Transfer(txid, network, amount, System.currentTimeMillis()))
    }

    /** Test hook: the WatchPays gateway reports this order paid. */
    @Synchronized
    fun markOrderPaid(orderNo: String) {
        paidOrders.add(orderNo)
    }

    /** Test hook: the payout of this withdrawal went through. */
    @Synchronized
    fun completePayout(id: Int) {
        withdrawals.first { it.id == id }.status = "completed"
    }

    fun user(identifier: String): User? = users.firstOrNull {
        it.email.equals(identifier.trim(), ignoreCase = true) || digits(it.phone) == digits(identifier).ifEmpty { "-" }
    }

    private fun digits(s: String) = s.filter { it.isDigit() }.takeLast(10)

    private fun handle(exchange: HttpExchange) {
        val query = parseQuery(exchange.requestURI.rawQuery)
        val endpoint = exchange.requestURI.path.substringAfterLast('/')
        val reply = try {
            val text = exchange.requestBody.bufferedReader().readText()
            val body = if (text.isBlank()) JSONObject() else JSONObject(text)
            val action = query["action"] ?: body.optString("action")
            if (endpoint == "watchpays_pay.php") paymentPage(query) else synchronized(this) { route(endpoint, action, query, body) }
        } catch (e: Exception) {
            fail("Bad request: ${e.message}")
        }
        val bytes = reply.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", if (reply is String) "text/html" else "application/json")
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
            "get_deposit_addresses.php" -> ok("Networks").put("data", JSONObject().put("networks", JSONObject().apply {
                depositAddresses.forEach { (key, address) -> put(key, JSONObject().put("key", key).put("name", "USDT ($key)").put("address", address)) }
            }))
            "submit_deposit.php" -> submitDeposit(body)
            "blockchain_usdt_verify.php" -> verifyOnChain(body)
            "watchpays_order.php" -> createOrder(body)
            "watchpays_check_status.php" -> query["order"].orEmpty().let { order ->
                val paid = order in paidOrders
                // A paid order is credited once, at its amount in USD (INR / 100), to the user whose email the check carries.
                val u = user(query["email"].orEmpty())
                if (paid && u != null) orders.remove(order)?.let { inr -> approve(u, inr / 100.0, "UPI", order) }
                ok("Status").put("order_status", if (paid) "paid" else "pending").put("message", "Order $order is ${if (paid) "paid" else "pending: not paid yet"}")
            }
            "request_withdrawal.php" -> requestWithdrawal(body)
            "watchpays_payout_status.php" -> payoutStatus(body)
            "support_chat_api.php" -> support(action, query, body)
            "submit_kyc.php" -> user(body.optString("email"))?.let {
                it.kycStatus = "pending"
                it.docType = body.optString("doc_type")
                it.docNumber = body.optString("doc_number")
                it.dob = body.optString("dob")
                it.address = body.optString("address")
                kycImages[it.email] = listOf("front_image", "back_image", "selfie_image").filter(body::has)
                ok("KYC submitted. Verification pending.")
            } ?: fail("User not found")
            "delete_account.php" -> deleteAccount(body)
            "admin_manage_deposit.php" -> manageDeposit(body)
            "admin_update_price.php" -> {
                price = body.optDouble("price", price)
                isTrendUp = body.optBoolean("isTrendUp", isTrendUp)
                ok("Market price updated to $${"%.3f".format(Locale.US, price)}")
            }
            "admin_update_user.php" -> user(body.optString("email"))?.let {
                it.coins = body.optDouble("coins", it.coins)
                it.usdBalance = body.optDouble("usdBalance", it.usdBalance)
                it.kycStatus = body.optString("kycStatus", it.kycStatus)
                ok("User ${it.email} updated")
            } ?: fail("User not found")
            "admin_sync_api.php" -> if (action == "delete_user") deleteUser(body.optString("user_id")) else fail("Unknown action $action")
            "clear_all_data.php" -> {
                users.clear(); deposits.clear(); withdrawals.clear(); trades.clear(); messages.clear()
                orders.clear(); transfers.clear(); paidOrders.clear(); kycImages.clear(); deletedEmails.clear()
                ok("Master reset completed: all data cleared")
            }
            "get_transactions.php" -> transactions(query["email"].orEmpty(), query["type"].orEmpty())
            "user_sync_api.php" -> when (action) {
                "sync_user" -> wallet(query["email"].orEmpty())
                "get_user_state" -> userState(query["email"].orEmpty())
                "execute_trade" -> trade(body)
                "submit_deposit" -> submitDeposit(body)
                "auto_confirm_deposit" -> confirmTransfer(body, body.optString("txid"))
                "check_auto_deposit" -> confirmTransfer(body, null)
                "delete_account" -> deleteAccount(body)
                "claim_ad_reward" -> user(body.optString("email"))?.let {
                    it.usdBalance += adReward
                    ok("Ad reward of $${"%.2f".format(Locale.US, adReward)} added").put("new_balance", it.usdBalance)
                } ?: fail("User not found")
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

    private fun approve(u: User, amount: Double, network: String, txid: String): Deposit {
        u.usdBalance += amount
        return Deposit(deposits.size + 1, u.email, amount, network, txid, "approved", now()).also { deposits.add(it) }
    }

    private fun transfer(txid: String?, network: String, amount: Double, since: Long): Transfer? = transfers.firstOrNull {
        !it.used && it.network.equals(network, ignoreCase = true) &&
            (if (txid != null) it.txid == txid else it.amount >= amount - 1e-9 && it.time >= since)
    }

    // A TxID or UTR: credited at once when the transfer is already seen on chain, else pending for an admin.
    private fun submitDeposit(body: JSONObject): JSONObject {
        val u = user(body.optString("email")) ?: return fail("User not found")
        val txid = body.optString("txid").trim()
        if (txid.isBlank()) return fail("TxID / UTR is required")
        deposits.firstOrNull { it.txid == txid }?.let { return ok("Deposit ${it.txid} is already recorded (${it.status})") }
        val network = body.optString("network")
        val seen = transfer(txid, network, 0.0, 0L)
        if (seen != null) {
            seen.used = true
            val d = approve(u, seen.amount, network, txid)
            return ok("Deposit VERIFIED and credited").put("ai_bot_verified", true).put("deposit_status", "approved")
                .put("txid", txid).put("deposit_id", d.id.toString()).put("amount", d.amount)
        }
        val d = Deposit(deposits.size + 1, u.email, body.optDouble("amount", 0.0), network, txid, "pending", now()).also { deposits.add(it) }
        return JSONObject().put("status", "pending").put("message", "Deposit submitted. Waiting for admin approval.")
            .put("txid", txid).put("deposit_id", d.id.toString()).put("deposit_status", "pending")
    }

    // "I have paid" (with the TxID) and auto-detection (without it, since session_start).
    private fun confirmTransfer(body: JSONObject, txid: String?): JSONObject {
        val u = user(body.optString("email")) ?: return fail("User not found")
        val network = body.optString("network")
        val seen = transfer(txid?.takeIf { it.isNotBlank() }, network, body.optDouble("amount", 0.0), body.optLong("session_start", 0L))
        if (seen == null || (txid != null && txid.isBlank())) {
            return fail("❌ Payment not detected on the $network network yet. Wait for the confirmations and try again.")
        }
        seen.used = true
        val d = approve(u, seen.amount, network, seen.txid)
        return ok("⚡ Payment VERIFIED: ${d.amount} USDT credited").put("ai_bot_verified", true).put("deposit_status", "approved")
            .put("deposit_id", seen.txid).put("amount", d.amount)
    }

    private fun verifyOnChain(body: JSONObject): JSONObject {
        val u = user(body.optString("user_email")) ?: return fail("User not found")
        val seen = transfer(body.optString("txid"), body.optString("network"), 0.0, 0L)
            ?: return fail("Transaction ${body.optString("txid")} not found on the ${body.optString("network").uppercase()} chain")
        seen.used = true
        val d = approve(u, seen.amount, seen.network, seen.txid)
        return ok("Deposit verified on blockchain!").put("amount", d.amount).put("new_balance", u.usdBalance)
            .put("txid", seen.txid).put("network", seen.network)
    }

    // The gateway's payment page, opened in the app's WebView; its link returns with status=success.
    private fun paymentPage(query: Map<String, String>): String {
        val order = query["order"].orEmpty()
        val amount = query["amount"].orEmpty()
        return "<html><body><h3>Order $order: ₹$amount</h3><p><a href=\"upi://pay?tr=$order&am=$amount&cu=INR\">Pay with a UPI app</a></p>" +
            "<p><a href=\"watchpays_return.php?order=$order&status=success\">I have paid</a></p></body></html>"
    }

    private fun createOrder(body: JSONObject): JSONObject {
        val orderNo = "WP${System.currentTimeMillis()}${orders.size + 1}"
        orders[orderNo] = body.optDouble("amount", 0.0)
        return ok("Order created").put("data", JSONObject().put("merchant_order_no", orderNo)
            .put("gateway_url", "https://exchange.example/watchpays_pay.php?order=$orderNo&amount=${orders[orderNo]}"))
    }

    private fun requestWithdrawal(body: JSONObject): JSONObject {
        val u = user(body.optString("email")) ?: return fail("User not found")
        val amount = body.optDouble("amount", 0.0)
        if (amount <= 0.0) return fail("Invalid withdrawal amount")
        if (amount > u.usdBalance + 1e-9) return fail("Insufficient balance: you have $${"%.2f".format(Locale.US, u.usdBalance)}")
        u.usdBalance -= amount
        val method = body.optString("method")
        val destination = if (method == "INR") "${body.optString("bank_name")} ${body.optString("bank_account")}" else body.optString("address")
        val w = Withdrawal(withdrawals.size + 1, "WD${System.currentTimeMillis()}", u.email, amount, method, destination, "pending", now())
        withdrawals.add(w)
        return ok("Withdrawal request submitted. Payout pending.")
            .put("data", JSONObject().put("withdraw_id", w.id).put("order_no", w.orderNo).put("usdBalance", u.usdBalance))
    }

    private fun payoutStatus(body: JSONObject): JSONObject {
        val w = withdrawals.firstOrNull { it.id == body.optInt("id", -1) || it.orderNo == body.optString("order") } ?: return fail("Payout not found")
        return ok("Payout ${w.status}").put("payout_status", w.status).put("is_completed", w.status == "completed")
            .put("data", JSONObject().put("amount_usd", w.amount))
    }

    private fun transactions(email: String, type: String): JSONObject {
        user(email) ?: return fail("User not found")
        val items = JSONArray()
        fun item(id: String, kind: String, amount: String, detail: String, status: String, date: String, extra: String) =
            items.put(JSONObject().put("id", id).put("type", kind).put("amount", amount).put("detail", detail).put("status", status).put("date", date).put("extra", extra))
        val all = type == "all"
        if (all || type == "deposit") deposits.filter { it.email.equals(email, true) }.forEach {
            item("D${it.id}", "deposit", "%.2f USD".format(Locale.US, it.amount), "TX/UTR: ${it.txid}", it.status, it.date, it.network)
        }
        if (all || type == "withdraw") withdrawals.filter { it.email.equals(email, true) }.forEach {
            item("W${it.id}", "withdraw", "%.2f USD".format(Locale.US, it.amount), "To: ${it.destination}", it.status, it.date, it.method)
        }
        trades.filter { it.email.equals(email, true) && (all || it.type == type) }.forEach {
            item(it.id, it.type, "%.2f USD".format(Locale.US, it.usd), "%.4f BTCW @ $%.3f".format(Locale.US, it.coins, it.price), "completed", it.date, "BTCW/USD")
        }
        return ok("Transactions").put("data", JSONObject().put("items", items))
    }

    // Without an attachment the key is left out (put with null sets nothing).
    private fun messageJson(m: Message) = JSONObject().put("id", m.id.toString()).put("user_email", m.email).put("user_code", m.code)
        .put("user_name", m.name).put("sender_type", m.sender).put("message", m.text).put("created_at", m.time)
        .put("attachment_url", m.attachment?.let { "/support_attachments/${m.id}" })

    private fun support(action: String, query: Map<String, String>, body: JSONObject): JSONObject = when (action) {
        "send_message" -> {
            if (body.optString("message").isBlank()) fail("Message is empty")
            else {
                val m = Message(messages.size + 1, body.optString("user_email"), body.optString("user_code"), body.optString("user_name"),
                    body.optString("sender_type", "user"), body.optString("message"), body.optString("attachment").ifBlank { null }, now())
                messages.add(m)
                ok("Message sent").put("data", messageJson(m))
            }
        }
        "get_user_messages", "admin_get_user_messages" -> {
            val thread = messages.filter { it.email.equals(query["user_email"], ignoreCase = true) }
            if (action.startsWith("admin")) thread.forEach { it.readByAdmin = true }
            ok("Messages").put("data", JSONArray(thread.map(::messageJson)))
        }
        "admin_get_threads" -> ok("Threads").put("data", JSONArray(messages.groupBy { it.email.lowercase() }.values.map { thread ->
            val last = thread.last()
            JSONObject().put("user_email", last.email).put("user_code", thread.first().code).put("user_name", thread.first().name)
                .put("last_message", last.text).put("last_sender", last.sender).put("last_time", last.time)
                .put("unread_count", thread.count { it.sender == "user" && !it.readByAdmin })
        }))
        else -> fail("Unknown action $action")
    }

    // The app sends the user's id as the token once the OTP of the account checked out.
    private fun deleteAccount(body: JSONObject): JSONObject {
        val u = user(body.optString("email").ifBlank { body.optString("phone") }) ?: return fail("Account not found")
        if (body.optString("token") != u.id) return fail("Invalid or expired OTP. Your account was not deleted.")
        users.remove(u)
        deletedEmails.add(u.email.lowercase())
        return ok("Account permanently deleted")
    }

    private fun manageDeposit(body: JSONObject): JSONObject = when (body.optString("action")) {
        "list" -> ok("Pending deposits").put("data", JSONArray(deposits.filter { it.status == "pending" }.map { d ->
            JSONObject().put("id", d.id.toString()).put("user_email", d.email).put("user_name", user(d.email)?.name.orEmpty())
                .put("amount", d.amount).put("network", d.network).put("txid", d.txid).put("status", d.status).put("date", d.date)
        }))
        "approve" -> {
            val d = deposits.firstOrNull { it.txid == body.optString("txid") && it.email.equals(body.optString("email"), true) && it.status == "pending" }
            val u = d?.let { user(it.email) }
            if (d == null || u == null) fail("No pending deposit ${body.optString("txid")}")
            else {
                d.status = "approved"
                u.usdBalance += d.amount
                ok("Deposit ${d.txid} approved: $${"%.2f".format(Locale.US, d.amount)} credited to ${u.email}")
            }
        }
        else -> fail("Unknown action ${body.optString("action")}")
    }

    private fun deleteUser(codeOrEmail: String): JSONObject {
        val u = users.firstOrNull { it.id.equals(codeOrEmail.trim(), true) } ?: user(codeOrEmail) ?: return fail("User not found")
        users.remove(u)
        deletedEmails.add(u.email.lowercase())
        return ok("User ${u.id} deleted")
    }
}
