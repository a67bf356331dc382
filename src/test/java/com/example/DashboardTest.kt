/*
 * Robolectric UI tests of the dashboard after login: live price, buying and selling, invoices, the
 * trade feed, referral sharing, wallet sync and the start-up update and maintenance checks.
 * Backend values are changed while the app runs, so each check shows the app following the
 * backend. The starting price of 10.0 keeps the trade arithmetic easy to check.
 */
package com.example

import android.content.Intent
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DashboardTest : AppTestBase() {
    @get:Rule override val rule = appRule()

    /**
     * Opens the buy or sell tab, types the amount and submits it.
     */
    private fun trade(tab: String, amount: String) {
        click("tab_$tab")
        type("trade_amount", amount)
        click("btn_trade")
    }

    @Test
    fun livePriceFollowsTheBackendAndTheChartOpensTheBuyTab() {
        loggedIn()
        waitForText("1 BTCW = $10.000")
        backend.price = 12.5
        // A price change made on the backend while the app runs must reach the ticker.
        waitForText("1 BTCW = $12.500")
        waitForText("$12.500", substring = false)
        click("btn_chart_quick_buy")
        waitForTag("trade_amount")
    }

    @Test
    fun buyCoinsAtTheLivePrice() {
        val user = loggedIn(usd = 100.0)
        click("tab_buy")
        // An empty amount is refused on the client, so no trade reaches the backend.
        click("btn_trade")
        waitForToast("Enter the USD amount")
        assertTrue(backend.trades.isEmpty())
        trade("buy", "500")
        waitForToast("Insufficient USD balance")
        trade("buy", "50")
        waitForText("BUY ORDER COMPLETED")
        // 50 USD at a price of 10 buys 5 coins and leaves 50 USD.
        assertEquals(5.0, user.coins, 1e-9)
        assertEquals(50.0, user.usdBalance, 1e-9)
        click("btn_close_dialog")
        node("usd_balance").assertTextContains("$50.00")
        node("coin_balance").assertTextContains("5.0000 BTCW")
    }

    @Test
    fun sellCoinsAtTheLivePrice() {
        val user = loggedIn(coins = 10.0, usd = 0.0)
        trade("sell", "20")
        waitForToast("Insufficient BTCW coins")
        trade("sell", "4")
        waitForText("SELL ORDER COMPLETED")
        // Selling 4 of 10 coins at 10 pays 40 USD and leaves 6 coins.
        assertEquals(6.0, user.coins, 1e-9)
        assertEquals(40.0, user.usdBalance, 1e-9)
    }

    @Test
    @Config(shadows = [PdfEngineStandIn::class])
    fun invoiceOfAnOrderOffersThePdfAndItsActions() {
        loggedIn()
        trade("buy", "20")
        click("btn_view_invoice")
        node("dialog_title").assertTextContains("INVOICE INV-BUY-", substring = true)
        click("btn_invoice_pdf")
        // The first export writes exactly one non-empty file in the invoices cache folder.
        val pdf = File(RuntimeEnvironment.getApplication().cacheDir, "invoices").listFiles()!!.single()
        assertTrue(pdf.name.startsWith("Invoice_INV-BUY-") && pdf.length() > 0)
        click("btn_invoice_share")
        startedIntent().let { assertEquals(Intent.ACTION_SEND, it.action); assertEquals("application/pdf", it.type) }
        click("btn_invoice_email")
        assertTrue(startedIntent().getStringExtra(Intent.EXTRA_SUBJECT)!!.contains("INV-BUY-"))
        click("btn_invoice_sms")
        assertEquals("smsto", startedIntent().data!!.scheme)
        click("btn_invoice_whatsapp")
        assertEquals("api.whatsapp.com", startedIntent().data!!.host)
        click("btn_invoice_open")
        assertEquals("application/pdf", startedIntent().type)

        click("btn_close_dialog")
        click("btn_tab_history")
        click("history_row")
        click("btn_invoice_pdf")
        // Exporting again from the history row writes a second file instead of overwriting the
        // first.
        assertEquals(2, File(RuntimeEnvironment.getApplication().cacheDir, "invoices").listFiles()!!.size)
    }

    @Test
    fun tradeFeedShowsTheOwnOrdersNewestFirst() {
        loggedIn()
        waitForText("Rowan Ellery")
        trade("buy", "10")
        click("btn_close_dialog")
        waitForText("$10.00 USD")
        trade("buy", "20")
        click("btn_close_dialog")
        waitForText("$20.00 USD")
        // Once the user has orders, the seeded feed entry no longer shows, because only the user's
        // own orders are listed.
        assertTrue(rule.onAllNodes(androidx.compose.ui.test.hasText("Rowan Ellery"), true).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun referralShareSendsTheCodeAsALink() {
        // The invitee is referred by the logged-in user's code, so the stats count one invite.
        backend.users.add(com.example.stub.StandInBackend.User("Invitee", "inv@mail.example", "+15550001111", "x", "BTCW20002", referredBy = "BTCW20001"))
        loggedIn()
        node("referral_stats").assertTextContains("1 invites", substring = true)
        node("referral_stats").assertTextContains("15% lifetime commission", substring = true)
        rule.onNodeWithText("Share & Earn", substring = true).performScrollTo().performClick()
        rule.waitForIdle()
        val send = startedIntent()
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://trading-desk.example/?ref=BTCW20001"))
    }

    @Test
    fun walletSyncFollowsTheBackendAndADeletedUserIsLoggedOut() {
        val user = loggedIn()
        // Changing the backend record simulates a server-side balance change that the wallet sync
        // must show.
        user.usdBalance = 777.0
        waitForText("$777.00")
        // Listing the email as deleted makes the next sync log the user out.
        backend.deletedEmails.add(user.email)
        waitForTag("login_identifier")
        waitForToast("USER_DELETED:")
    }

    @Test
    fun appUpdateAndMaintenanceAreCheckedAtStart() {
        backend.release.versionCode = 24
        backend.release.latestVersion = "2.4.0"
        backend.release.forceUpdate = true
        launch()
        waitForText("Version 2.4.0 (24)")
        // A forced update shows the new version with no close button, so the dialog cannot be
        // dismissed.
        assertTrue(rule.onAllNodes(hasTag("btn_close_dialog")).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun maintenanceModeReplacesTheApp() {
        backend.release.maintenance = true
        launch()
        waitForTag("maintenance_message")
        // In maintenance mode the message replaces the whole app, including the sign-in screen.
        assertTrue(rule.onAllNodes(hasTag("login_identifier")).fetchSemanticsNodes().isEmpty())
    }
}
