/*
 * Drives the sign-in flows of MainActivity against the backend: referral links, registration
 * confirmed by OTP, password login, OTP login and password reset. Codes are read with lastOtp()
 * after each send. Each flow types by test tag and checks toasts, visible text and the backend's
 * users.
 */
package com.example

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertTextContains
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignInTest : AppTestBase() {
    @get:Rule override val rule = appRule()

    @Test
    fun referralCodeFromTheLinkIsPrefilledAndANewIntentReplacesIt() {
        // The launch link's ref parameter fills the referral field. A later intent that uses
        // referral must replace it, so both parameter names are read and a new intent is handled
        // while the activity stays up.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://trading-desk.example/?ref=BTCW55555"))
        val controller = Robolectric.buildActivity(MainActivity::class.java, link).setup()
        click("tab_register")
        node("reg_referral").assertTextContains("BTCW55555")

        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://trading-desk.example/?referral=BTCW77777")))
        click("tab_register")
        node("reg_referral").assertTextContains("BTCW77777")
    }

    @Test
    fun registerActivatesWithTheOtpAndEntersTheApp() {
        launch()
        click("tab_register")
        // With no link, the referral field already holds BTCW61072, and registering stores that
        // code as the new user's referredBy.
        node("reg_referral").assertTextContains("BTCW61072")
        // Waits until the state field has been filled before typing, so the later typing is not
        // overwritten.
        until { textOf("reg_state").isNotBlank() }
        type("reg_name", "Ravi Kumar")
        click("btn_register")
        // Only the name is filled, so registration is refused.
        waitForToast("Please fill in")

        seedUser()
        type("reg_phone", "+919876543210")
        type("reg_email", "ravi@mail.example")
        type("reg_password", "secret123")
        click("btn_register")
        type("register_otp", lastOtp())
        click("btn_activate")
        // The OTP is correct, but the seeded user already has this phone, so no account is
        // created.
        waitForToast("already exists")

        type("reg_phone", "+919812345678")
        click("btn_register")
        // Any code but the last one sent: 2222 if that was 1111, else 1111. The wrong OTP must
        // leave no user behind.
        type("register_otp", if (lastOtp() == "1111") "2222" else "1111")
        click("btn_activate")
        waitForToast("Invalid OTP")
        assertNull(backend.user("ravi@mail.example"))
        type("register_otp", lastOtp())
        click("btn_activate")
        waitForText("Ravi Kumar")
        // The stored referral is the prefilled code, and $20.00 is the registration bonus.
        assertEquals("BTCW61072", backend.user("ravi@mail.example")!!.referredBy)
        waitForText("$20.00")
    }

    @Test
    fun passwordLoginShowsTheProfileAndAWrongPasswordTheServerMessage() {
        seedUser()
        launch()
        // A wrong password shows the server's own message.
        loginWithPassword(password = "wrong-pass")
        waitForToast("Invalid credentials")
        loginWithPassword()
        waitForText("Asha Rao")
        waitForText("BTCW20001")
        waitForText("$100.00")
    }

    @Test
    fun otpLoginLoadsTheWallet() {
        seedUser()
        launch()
        click("tab_otp")
        type("otp_identifier", "asha@mail.example")
        click("btn_send_login_otp")
        type("login_otp", lastOtp())
        click("btn_login_otp")
        waitForText("Asha Rao")
        openMenu("btn_profile_details")
        waitForText("+919876543210")
    }

    @Test
    fun resetPasswordReplacesTheOldOne() {
        seedUser()
        launch()
        click("btn_forgot_password")
        type("reset_identifier", "+919876543210")
        click("btn_send_reset_otp")
        type("reset_otp", lastOtp())
        type("reset_new_password", "newpass99")
        // The two passwords differ, so the reset is refused without a server call.
        type("reset_retype_password", "newpass98")
        click("btn_reset_password")
        waitForToast("Passwords do not match")
        type("reset_retype_password", "newpass99")
        click("btn_reset_password")
        waitForToast("Password updated")

        // After the reset, the default password fails and only the new one logs in.
        loginWithPassword()
        waitForToast("Invalid credentials")
        loginWithPassword(password = "newpass99")
        waitForText("Asha Rao")
    }
}
