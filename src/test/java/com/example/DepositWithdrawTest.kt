/*
 * Drives the deposit, withdrawal and history screens under Robolectric against the in-process
 * backend held by the base class. It types and clicks by test tag, then reads results back from
 * toasts, the status panel, shown balances and the backend's own lists. Every test logs in first.
 * INR tests go through startInrDeposit, which leaves the gateway WebView loaded with a fresh order
 * number, and USDT tests go through startUsdtDeposit. Payments are made to appear by calling
 * backend hooks (markOrderPaid, markReceived, completePayout) between clicks, so each check runs
 * once before the hook and once after it.
 */
package com.example

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.ui.test.assertTextContains
import com.example.stub.StandInBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DepositWithdrawTest : AppTestBase() {
    @get:Rule override val rule = appRule()

    private fun webView(): WebView {
        // Depth-first search of the view tree that returns the first WebView it meets, or null
        // when the tree holds none.
        fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var found: WebView? = null
        // The lambda runs against the live activity and sets the captured variable, which is read
        // once onActivity returns.
        scenario.onActivity { found = find(it.window.decorView) }
        // A missing WebView throws here, at the lookup, rather than later on a null client.
        return found!!
    }

    /**
     * A main-frame GET with a user gesture and no redirect, so the only thing that varies between
     * calls to shouldOverrideUrlLoading is the URL.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * The assertion is wrapped in runCatching so that text which has not arrived yet counts as
     * false instead of throwing, and until keeps checking the panel.
     */
    private fun status(text: String) = until { runCatching { node("panel_status").assertTextContains(text, substring = true) }.isSuccess }

    private fun startInrDeposit(): String {
        loggedIn()
        click("tab_deposit")
        type("deposit_amount", "500")
        click("btn_deposit_now")
        // 500 is below the ₹1,000 minimum, so no gateway opens and the amount is typed again.
        waitForToast("Minimum deposit is ₹1,000.00")
        type("deposit_amount", "1000")
        click("btn_deposit_now")
        waitForTag("payment_gateway")
        val url = shadowOf(webView()).lastLoadedUrl
        // The backend hands out gateway URLs on an exchange.example host, so a URL that starts
        // with the backend's base shows the app rewrote the host and kept the path and the WP
        // order query.
        assertTrue(url, url.startsWith("${backend.baseUrl}/watchpays_pay.php?order=WP"))
        return Uri.parse(url).getQueryParameter("order")!!
    }

    @Test
    fun inrDepositGoesThroughTheGatewayAndWaitsForApproval() {
        val order = startInrDeposit()
        val client = shadowOf(webView()).webViewClient
        assertTrue(client.shouldOverrideUrlLoading(webView(), request("upi://pay?tr=$order&am=1000.0")))
        assertEquals("upi", startedIntent().data!!.scheme)
        assertTrue(client.shouldOverrideUrlLoading(webView(), request("intent://pay?tr=$order#Intent;scheme=upi;end")))
        assertEquals("upi://pay?tr=$order", startedIntent().data.toString())
        // The return page is fed to onPageFinished with status=success as if the gateway had come
        // back. The app must then report a submitted UTR and close the gateway.
        client.onPageFinished(webView(), "https://exchange.example/watchpays_return.php?order=$order&status=success")
        waitForToast("UTR Submitted")
        until { rule.onAllNodes(hasTag("payment_gateway")).fetchSemanticsNodes().isEmpty() }

        // The first check finds the order unpaid. After markOrderPaid the backend credits ₹1,000 /
        // 100 = $10, so the $100 balance reads $110.00.
        click("btn_check_order")
        status("pending")
        backend.markOrderPaid(order)
        click("btn_check_order")
        status("is paid")
        waitForText("$110.00")
        // A third check of the same order must not credit again. The deposit list still holds one
        // entry: UPI, approved, with the order number as its txid.
        click("btn_check_order")
        val paid = backend.deposits.single()
        assertEquals(listOf("UPI", "approved", order), listOf(paid.network, paid.status, paid.txid))

        type("deposit_txid", "412345678901")
        click("btn_i_have_paid")
        waitForToast("Waiting for admin approval")
        assertEquals(110.0, backend.user("asha@mail.example")!!.usdBalance, 1e-9)
        val deposit = backend.deposits.last()
        assertEquals(listOf("UPI", "pending", "412345678901"), listOf(deposit.network, deposit.status, deposit.txid))
        assertEquals(10.0, deposit.amount, 1e-9)
    }

    @Test
    fun upiAppPayStartsTheUpiIntentOfTheOrder() {
        // Closing the gateway keeps the order, so the UPI button can start ACTION_VIEW with tr set
        // to the order number and am set to the rupee amount 1000.0.
        val order = startInrDeposit()
        click("gateway_close")
        click("btn_upi_app_pay")
        val upi = startedIntent()
        assertEquals(Intent.ACTION_VIEW, upi.action)
        assertEquals(listOf("upi", order, "1000.0"), listOf(upi.data!!.scheme, upi.data!!.getQueryParameter("tr"), upi.data!!.getQueryParameter("am")))
    }

    /**
     * The network defaults to TRC20. The helper returns once the txid field is shown, so callers
     * can type into it straight away.
     */
    private fun startUsdtDeposit(amount: String, network: String = "TRC20") {
        click("tab_deposit")
        click("network_$network")
        type("deposit_amount", amount)
        click("btn_deposit_now")
        waitForTag("deposit_txid")
    }

    @Test
    fun usdtDepositIsCreditedOnceTheTransferIsSeen() {
        // The phone rule in RulesTest returns false for a +1 number, so this user is not counted
        // as Indian by phone.
        val user = loggedIn(phone = "+15551234567")
        click("tab_deposit")
        click("copy_TRC20")
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copy button must put the backend's TRC20 address on the system clipboard as the
        // first clip item.
        assertEquals(backend.depositAddresses["TRC20"], clipboard.primaryClip!!.getItemAt(0).text.toString())
        startUsdtDeposit("50", "BEP20")
        type("deposit_txid", "0xabc123")
        click("btn_i_have_paid")
        // No BEP20 transfer with this txid exists yet, so nothing is credited and the balance
        // stays at 100.
        waitForToast("Payment not detected on the BEP20 network")
        assertEquals(100.0, user.usdBalance, 1e-9)
        // Once the transfer is marked, the same click credits the 50 received: 100 + 50 = 150.
        // Exactly one approved deposit is recorded.
        backend.markReceived("0xabc123", "BEP20", 50.0)
        click("btn_i_have_paid")
        waitForToast("DEPOSIT SUCCESSFUL")
        assertEquals(150.0, user.usdBalance, 1e-9)
        assertEquals("approved", backend.deposits.single().status)
    }

    @Test
    fun usdtTxidSubmitAutoDetectAndChainCheck() {
        val user = loggedIn(phone = "+15551234567")
        startUsdtDeposit("20")
        type("deposit_txid", "0xunknown")
        // With the user removed, the backend answers "User not found". The txid field must stay on
        // screen so the submit can be retried after the user is added back.
        backend.users.remove(user)
        click("btn_submit_txid")
        waitForToast("User not found")
        waitForTag("deposit_txid")
        backend.users.add(user)
        click("btn_submit_txid")
        // The txid matches no transfer, so the deposit is kept pending and nothing is credited.
        waitForToast("Waiting for admin approval")
        assertEquals("pending", backend.deposits.single().status)

        startUsdtDeposit("20")
        // Auto-detect sends no txid. The backend then matches any unused TRC20 transfer of at
        // least the amount seen since the session start, and none exists yet.
        click("btn_auto_detect")
        status("not detected")
        backend.markReceived("0xauto", "TRC20", 20.0)
        click("btn_auto_detect")
        status("VERIFIED")
        // The 20 detected is credited: 100 + 20 = 120.
        until { user.usdBalance == 120.0 }

        type("deposit_txid", "0xchain")
        // The chain check looks up 0xchain itself. It fails until that transfer is marked, and
        // then its 30 brings 120 to 150.
        click("btn_verify_chain")
        status("not found")
        backend.markReceived("0xchain", "TRC20", 30.0)
        click("btn_verify_chain")
        status("verified on blockchain")
        assertEquals(150.0, user.usdBalance, 1e-9)
        waitForText("$150.00")
    }

    @Test
    fun withdrawToTheLockedWalletAndFollowThePayout() {
        val user = loggedIn(phone = "+15551234567")
        click("tab_withdraw")
        type("withdraw_amount", "50")
        click("btn_withdraw")
        // A withdrawal is refused until a wallet has been saved and locked.
        waitForToast("Save and lock your wallet first")
        type("wallet_address", "TWalletXYZ")
        type("wallet_exchange", "Binance")
        click("btn_save_wallet")
        node("locked_wallet").assertTextContains("TWalletXYZ")
        type("withdraw_amount", "5")
        click("btn_withdraw")
        // 5 is stopped by a toast for the $10 minimum. 500 goes on and fails against the $100
        // balance, and that answer shows in the status panel instead.
        waitForToast("Minimum withdrawal is $10.00")
        type("withdraw_amount", "500")
        click("btn_withdraw")
        status("Insufficient balance")
        type("withdraw_amount", "40")
        click("btn_withdraw")
        // 40 goes through: 100 − 40 = 60. One withdrawal is recorded with the locked address as
        // its destination.
        status("Payout pending")
        assertEquals(60.0, user.usdBalance, 1e-9)
        assertEquals("TWalletXYZ", backend.withdrawals.single().destination)
        click("btn_payout_status")
        status(": pending")
        // The backend numbers withdrawals from list size + 1, so the only one has id 1.
        backend.completePayout(1)
        click("btn_payout_status")
        status(": completed ✓")
    }

    @Test
    fun inrWithdrawalNeedsTheBankCardAndOneThousandRupees() {
        val user = loggedIn()
        click("tab_withdraw")
        listOf("bank_holder" to "Asha Rao", "bank_name" to "State Bank", "bank_account" to "001234567890", "bank_ifsc" to "sbin0001")
            .forEach { (tag, text) -> type(tag, text) }
        click("btn_save_bank")
        // The locked card shows only the last four account digits, and the IFSC upper-cased, so
        // sbin0001 reads SBIN0001.
        node("locked_bank").assertTextContains("****7890 • SBIN0001", substring = true)
        type("withdraw_amount", "999")
        click("btn_withdraw")
        // ₹999 is under the ₹1,000 minimum.
        waitForToast("Minimum withdrawal is ₹1,000")
        type("withdraw_amount", "2000")
        click("btn_withdraw")
        status("Payout pending")
        // ₹2,000 is taken as $20 (INR / 100, as with deposits): 100 − 20 = 80. The destination
        // joins the bank name and the full account number.
        assertEquals(80.0, user.usdBalance, 1e-9)
        assertEquals("State Bank 001234567890", backend.withdrawals.single().destination)
    }

    @Test
    fun historyListsEachTypeAndOpensItsInvoice() {
        // The seeded deposit has id 7, so its history row is D7 and its invoice is INV-DEP-D7.
        backend.deposits.add(StandInBackend.Deposit(7, "asha@mail.example", 50.0, "TRC20", "0xdep7", "approved", "2026-12-01 10:00:00"))
        loggedIn()
        click("tab_deposit")
        click("btn_tab_history")
        waitForText("50.00 USD • approved")
        waitForText("TX/UTR: 0xdep7")
        click("history_row")
        node("dialog_title").assertTextContains("INVOICE INV-DEP-D7")
        click("btn_close_dialog")
        // The sell history has no trades to list, so it shows the empty message.
        click("tab_sell")
        click("btn_tab_history")
        waitForText("No sell transactions yet")
        click("btn_close_dialog")
        // With no users left, the next history load gets "User not found" from the backend, and
        // that text is shown instead of a list.
        backend.users.clear()
        click("btn_tab_history")
        waitForText("User not found")
    }
}
