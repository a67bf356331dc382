/*
 * Robolectric UI tests of the account screens reached from the side menu: profile, photo, KYC,
 * support chat, account deletion, dialogs and the ad reward. Each test seeds or logs in a user on
 * the backend from AppTestBase and drives the screen by test tags. It then checks both what the
 * screen shows and what the backend record holds, since loggedIn returns the backend's own user
 * object.
 */
package com.example

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasText
import com.example.data.network.BtcwApiService
import com.example.stub.StandInBackend
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountTest : AppTestBase() {
    @get:Rule override val rule = appRule()

    /**
     * Waits until no node carries the tag, using the merged tree that onAllNodes searches by
     * default; it fails when until times out.
     */
    private fun gone(tag: String) = until { rule.onAllNodes(hasTag(tag)).fetchSemanticsNodes().isEmpty() }

    @Test
    fun sideMenuShowsTheUserAndClosesWithItsIcon() {
        loggedIn()
        click("btn_menu")
        node("menu_name").assertTextContains("Asha Rao")
        node("menu_id").assertTextContains("BTCW20001")
        // With no photo set, the menu shows the placeholder tag.
        waitForTag("profile_photo_placeholder")
        click("btn_close_menu")
        gone("side_menu")
    }

    @Test
    fun changePhotoShowsThePickedPicture() {
        val photo = pngFile("me.png")
        loggedIn()
        click("btn_menu")
        click("btn_change_photo")
        answerPick(photo)
        // profile_photo appears only once the picked file has been loaded.
        waitForTag("profile_photo")
    }

    @Test
    fun profileDetailsShowTheBackendFields() {
        backend.users.add(StandInBackend.User("Asha Rao", "asha@mail.example", "+919876543210", "secret123", "BTCW20001",
            usdBalance = 100.0, docType = "PAN", docNumber = "ABCDE1234F", address = "12 MG Road", state = "Karnataka"))
        launch()
        loginWithPassword()
        openMenu("btn_profile_details")
        waitForText("PAN ABCDE1234F")
        waitForText("12 MG Road")
        waitForText("unverified")
        waitForText("Karnataka")
        // Changing the backend record while the details are open checks that the screen picks up
        // the new value.
        backend.user("asha@mail.example")!!.state = "Kerala"
        waitForText("Kerala")
    }

    @Test
    fun logOutShowsTheSignInScreenAtTheTop() {
        loggedIn()
        shown("referral_stats")
        openMenu("btn_logout")
        waitForTag("login_identifier")
        // The sign-in screen counts as shown only when the coin node is actually displayed, not
        // just present in the tree.
        until { runCatching { node("earth_3d_btcw_coin").assertIsDisplayed() }.isSuccess }
    }

    @Test
    fun kycSubmissionTurnsThePending() {
        val user = loggedIn()
        openMenu("menu_kyc")
        node("kyc_status").assertTextContains("UNVERIFIED", substring = true)
        click("kyc_doc_PAN")
        type("kyc_doc_number", "ABCDE1234F")
        type("kyc_dob", "01/02/1990")
        type("kyc_address", "12 MG Road, Pune")
        click("kyc_image_front")
        answerPick(pngFile("front.png"))
        click("btn_submit_kyc")
        waitForText("KYC submitted")
        until { runCatching { node("kyc_status").assertTextContains("PENDING", substring = true) }.isSuccess }
        // The returned user is the backend's record, so its fields show what the submission
        // stored.
        assertEquals(listOf("pending", "PAN", "ABCDE1234F"), listOf(user.kycStatus, user.docType, user.docNumber))
        assertEquals(listOf("front_image"), backend.kycImages[user.email])
    }

    @Test
    fun supportChatSendsAMessageWithItsAttachment() {
        backend.messages.add(StandInBackend.Message(1, "asha@mail.example", "BTCW20001", "Asha Rao", "admin", "Hello! How can we help?", null, "2026-12-01 09:00:00"))
        loggedIn()
        openMenu("menu_support_chat")
        waitForText("Hello! How can we help?")
        click("btn_send_message")
        // An empty message is refused before any request, so the backend still holds only the
        // seeded message.
        waitForToast("Write your message first")
        assertEquals(1, backend.messages.size)

        click("btn_attach")
        answerPick(pngFile("receipt.png"))
        waitForTag("chat_attachment")
        // Removing the attachment must drop its preview before a new one is picked.
        click("btn_remove_attachment")
        gone("chat_attachment")
        click("btn_attach")
        answerPick(pngFile("receipt.png"))
        type("chat_input", "My deposit is missing")
        click("btn_send_message")
        waitForText("My deposit is missing")
        waitForText("📎 /support_attachments/2")
        // No bubble may show a null attachment path.
        assertTrue(rule.onAllNodes(hasText("📎 null"), true).fetchSemanticsNodes().isEmpty())
        val sent = backend.messages.last()
        assertEquals(listOf("user", "My deposit is missing"), listOf(sent.sender, sent.text))
        // The attachment reaches the backend as a data URI carrying the file name and base64
        // content.
        assertTrue(sent.attachment!!.startsWith("data:") && sent.attachment!!.contains(";name=receipt.png;base64,"))
    }

    @Test
    fun deleteAccountNeedsTheOtpAndThenLogsOut() {
        loggedIn()
        openMenu("btn_delete_account")
        click("btn_send_delete_otp")
        // Chooses a code different from the one last logged, so this first confirm is sure to be
        // wrong.
        type("delete_otp", if (lastOtp() == "1111") "2222" else "1111")
        click("btn_confirm_delete")
        waitForToast("Invalid or expired OTP")
        assertNotNull(backend.user("asha@mail.example"))
        type("delete_otp", lastOtp())
        // ServerSocket(0) takes a free port and closes it at once, so the app's next call goes to
        // a port nobody listens on and the delete must fail with the account kept.
        System.setProperty(BtcwApiService.BASE_URL_PROPERTY, "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}")
        click("btn_confirm_delete")
        waitForToast("Your account was not deleted")
        System.setProperty(BtcwApiService.BASE_URL_PROPERTY, backend.baseUrl)
        // After the failure the confirm button must still be there for a retry.
        node("btn_confirm_delete").assertIsDisplayed()
        click("btn_confirm_delete")
        waitForToast("Account permanently deleted")
        assertNull(backend.user("asha@mail.example"))
        loginWithPassword()
        // Once deleted, the same credentials are rejected at sign-in.
        waitForToast("Invalid credentials")
    }

    @Test
    fun termsAndAboutDialogs() {
        loggedIn()
        openMenu("menu_terms")
        node("dialog_title").assertTextContains("TERMS & CONDITIONS")
        click("btn_close_dialog")
        openMenu("menu_about")
        node("about_version").assertTextContains("Version 2.3.8 (23)")
    }

    @Test
    fun adRewardCreditsTheNewBalance() {
        val user = loggedIn()
        openMenu("menu_ad_reward")
        waitForToast("Ad reward of $0.25 added")
        // The reward adds 0.25 to the seeded 100.0, giving 100.25.
        assertEquals(100.25, user.usdBalance, 1e-9)
        waitForText("$100.25")
    }
}
