/*
 * Robolectric UI tests of the admin panel, opened from the menu by the default seeded user. The
 * tests cover the support inbox, deposit approval, market price, user edits, deletion, master
 * reset and the server connection test. Each action is checked on the panel status line, in the
 * backend's data and on the dashboard after the panel closes.
 */
package com.example

import androidx.compose.ui.test.assertTextContains
import com.example.stub.StandInBackend
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdminTest : AppTestBase() {
    @get:Rule override val rule = appRule()

    /**
     * Adds a second user with a balance of 10.0 to the backend and returns that record.
     */
    private fun ravi() = StandInBackend.User("Ravi Kumar", "ravi@mail.example", "+919812345678", "ravi-pass", "BTCW20002", usdBalance = 10.0)
        .also { backend.users.add(it) }

    /**
     * Logs in the default user, opens the admin menu and waits for the panel before returning the
     * backend record.
     */
    private fun adminPanel(): StandInBackend.User = loggedIn().also { openMenu("menu_admin"); waitForTag("admin_panel") }

    /**
     * Waits until the panel status contains the text as a substring.
     */
    private fun adminStatus(text: String) = until { runCatching { node("panel_status").assertTextContains(text, substring = true) }.isSuccess }

    @Test
    fun supportInboxReplyReachesTheUsersChat() {
        ravi()
        backend.messages.add(StandInBackend.Message(1, "ravi@mail.example", "BTCW20002", "Ravi Kumar", "user", "Where is my deposit?", null, "2026-12-01 09:00:00"))
        adminPanel()
        // The thread row lists the user with an unread count of 1 for the single user message.
        waitForText("Ravi Kumar (ravi@mail.example) • 1 unread")
        click("thread_BTCW20002")
        waitForText("Where is my deposit?")
        type("chat_input", "It was approved, please check again.")
        click("btn_send_message")
        waitForText("It was approved, please check again.")
        assertEquals("admin", backend.messages.last().sender)

        click("btn_close_dialog")
        // The reply must also reach the other user's own support chat after switching accounts.
        click("btn_close_admin")
        openMenu("btn_logout")
        loginWithPassword("ravi@mail.example", "ravi-pass")
        waitForTag("btn_menu")
        openMenu("menu_support_chat")
        waitForText("It was approved, please check again.")
    }

    @Test
    fun approvingAPendingDepositCreditsTheUser() {
        backend.deposits.add(StandInBackend.Deposit(3, "asha@mail.example", 25.0, "UPI", "412345678901", "pending", "2026-12-01 10:00:00"))
        val user = adminPanel()
        waitForText("$25.00 • UPI • Asha Rao")
        click("approve_412345678901")
        adminStatus("approved")
        waitForTag("no_pending_deposits")
        assertEquals("approved", backend.deposits.single().status)
        // The seeded 100.0 plus the approved 25.0 gives 125.0.
        assertEquals(125.0, user.usdBalance, 1e-9)
        click("btn_close_admin")
        waitForText("$125.00")
    }

    @Test
    fun marketPriceUpdateReachesTheDashboard() {
        adminPanel()
        // A non-numeric price is refused on the client, leaving the backend at its starting 10.0.
        type("admin_price", "abc")
        click("btn_update_price")
        waitForToast("Enter a valid price")
        assertEquals(10.0, backend.price, 1e-9)
        type("admin_price", "15.5")
        click("admin_trend_down")
        click("btn_update_price")
        adminStatus("Market price updated")
        assertEquals(15.5, backend.price, 1e-9)
        assertEquals(false, backend.isTrendUp)
        click("btn_close_admin")
        // The dashboard shows the price with three decimals: 15.5 reads "$15.500".
        waitForText("1 BTCW = $15.500")
    }

    @Test
    fun updatingAUserReachesTheirWallet() {
        val user = adminPanel()
        type("admin_user_email", "asha@mail.example")
        type("admin_user_coins", "3")
        type("admin_user_usd", "250")
        click("admin_kyc_verified")
        click("btn_update_user")
        adminStatus("User asha@mail.example updated")
        // The typed values replace the old ones rather than adding to them: 3 coins and 250.0 USD
        // replace 0 and 100.0.
        assertEquals(listOf(3.0, 250.0), listOf(user.coins, user.usdBalance))
        assertEquals("verified", user.kycStatus)
        click("btn_close_admin")
        waitForText("$250.00")
        waitForText("3.0000 BTCW")
    }

    @Test
    fun deletedUserIsLoggedOutAtTheNextSync() {
        ravi()
        adminPanel()
        type("admin_delete_target", "BTCW20002")
        click("btn_delete_user")
        adminStatus("User BTCW20002 deleted")
        assertNull(backend.user("ravi@mail.example"))
        // Deleting the logged-in user's own account sends the app back to sign-in with the
        // USER_DELETED toast.
        type("admin_delete_target", "asha@mail.example")
        click("btn_delete_user")
        waitForTag("login_identifier")
        waitForToast("USER_DELETED:")
    }

    @Test
    fun masterResetClearsTheBackendAfterConfirmation() {
        adminPanel()
        click("btn_master_reset")
        click("btn_confirm_reset")
        adminStatus("Master reset completed")
        assertTrue(backend.users.isEmpty())
        click("btn_close_admin")
        openMenu("btn_logout")
        loginWithPassword()
        waitForToast("Invalid credentials")
    }

    @Test
    fun serverConnectionTestReportsWhetherTheServerAnswered() {
        adminPanel()
        click("btn_test_server")
        adminStatus("Connected to Hostinger Server (https://api-host.example/api/get_market_price.php)")
        // The port is freed before use, so the connection test targets a server that cannot
        // answer.
        val closedPort = ServerSocket(0).use { it.localPort }
        type("admin_server_url", "http://127.0.0.1:$closedPort/api")
        click("btn_test_server")
        adminStatus("Server responded with status code or invalid JSON")
    }
}
