/*
 * Shows one account dialog at a time, chosen by the dialog field of the shared app state, and
 * closes it by setting that field back to NONE. The profile, terms and about views only display
 * text, while the KYC and delete forms keep their own field state in remember slots and run
 * network calls on the IO dispatcher from a composition-scoped coroutine. A KYC submit sends the
 * typed fields plus any picked images as base64, then applies a fresh wallet and writes the chosen
 * gender into the in-memory user. Deleting needs an OTP sent first, and the user is logged out
 * only when the server reports success.
 */
package com.example.ui.components

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.sp
import com.example.BuildConfig
import com.example.data.model.DialogType
import com.example.data.model.UserProfile
import com.example.data.network.BtcwApiService
import com.example.data.network.OtpService
import com.example.data.network.deleteAccountRequest
import com.example.data.network.getWallet
import com.example.data.network.submitKycRequest
import com.example.ui.BtcwAppState
import com.example.ui.money
import com.example.ui.theme.crimsonRed
import com.example.ui.theme.gold100
import com.example.ui.theme.gold400
import com.example.ui.theme.gold700
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// The account dialogs of the side menu: profile details, KYC, support, account deletion, terms, about.
@Composable
fun AccountDialog(state: BtcwAppState, user: UserProfile, onLogOut: () -> Unit) {
    // Every dialog shares this closer; setting NONE makes the when below fall to its else branch,
    // so nothing is drawn on the next composition.
    val close = { state.dialog = DialogType.NONE }
    when (state.dialog) {
        DialogType.PROFILE_DETAILS -> GoldDialog("PROFILE DETAILS", close) {
            DetailLine("Name", user.name)
            DetailLine("User ID", user.id)
            DetailLine("Email", user.email)
            DetailLine("Phone", user.phone)
            DetailLine("KYC", user.kycStatus)
            DetailLine("Date of birth", user.dob)
            // Type and number are joined with a space and trimmed, so a blank type leaves just the
            // number, e.g. "" and "1234" give "1234", and both blank give an empty value.
            DetailLine("Document", "${user.docType} ${user.docNumber}".trim())
            DetailLine("Address", user.address)
            DetailLine("State", user.state)
            DetailLine("USD balance", "$" + money(user.usdBalance))
            // Locale.US fixes the decimal point whatever the device locale, e.g. 2.5 coins prints
            // as 2.5000 BTCW.
            DetailLine("Coins", String.format(Locale.US, "%.4f BTCW", user.coins))
        }
        DialogType.KYC -> KycDialog(state, user, close)
        DialogType.SUPPORT_CHAT -> SupportChat(user.email, user.id, user.name, admin = false, onClose = close)
        DialogType.DELETE_ACCOUNT -> DeleteAccountDialog(user, close, onLogOut)
        DialogType.TERMS -> GoldDialog("TERMS & CONDITIONS", close) {
            Text(
                "1. BTCW COINS is a digital coin wallet; coin prices move and trades are final once executed.\n" +
                    "2. Deposits are credited after payment verification or admin approval.\n" +
                    "3. Withdrawals go only to the wallet or bank card locked in your profile and need a verified KYC where the law asks for it.\n" +
                    "4. Referral commission is paid on the deposits of the users who joined with your code.\n" +
                    "5. Accounts used for fraud or abuse are closed.",
                color = gold100, fontSize = 12.sp
            )
        }
        DialogType.ABOUT -> GoldDialog("ABOUT", close) {
            Text("BTCW COINS", color = gold400, fontWeight = FontWeight.Black)
            Text("Version ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})", color = gold100, fontSize = 12.sp, modifier = Modifier.testTag("about_version"))
            Text("Buy, sell and hold BTCW coins with instant UPI and USDT deposits. Support: support@trading-desk.example", color = gold100, fontSize = 12.sp)
        }
        else -> Unit
    }
}

@Composable
private fun KycDialog(state: BtcwAppState, user: UserProfile, onClose: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // These slots are seeded from user only on the first composition, since remember has no keys
    // here; a saved document type is kept, and a blank one starts on Aadhaar, the first of the
    // three chips below.
    var docType by remember { mutableStateOf(user.docType.ifBlank { "Aadhaar" }) }
    var docNumber by remember { mutableStateOf(user.docNumber) }
    var dob by remember { mutableStateOf(user.dob) }
    var address by remember { mutableStateOf(user.address) }
    var gender by remember { mutableStateOf(user.gender) }
    // Maps each side name to its picked image; every write replaces the whole map, so the state
    // change triggers recomposition, and picking the same side again overwrites the earlier Uri.
    val images = remember { mutableStateOf(mapOf<String, Uri>()) }
    var status by remember { mutableStateOf("") }
    // One launcher per side, registered in the same order on every composition; a cancelled pick
    // returns null and leaves the map unchanged.
    val pickers = listOf("front", "back", "selfie").associateWith { side ->
        rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> if (uri != null) images.value += side to uri }
    }
    // Reads the picked image through readAttachment and keeps the text after the first base64,
    // marker, or the whole string when there is none; a side never picked, or a null read, gives
    // an empty string.
    fun base64(side: String) = images.value[side]?.let { readAttachment(context, it)?.second?.substringAfter("base64,") }.orEmpty()
    GoldDialog("KYC VERIFICATION", onClose) {
        Text("Status: ${user.kycStatus.uppercase()}", color = gold400, fontWeight = FontWeight.Bold, modifier = Modifier.testTag("kyc_status"))
        Row {
            listOf("Aadhaar", "PAN", "Passport").forEach { t ->
                TextButton(onClick = { docType = t }, modifier = Modifier.testTag("kyc_doc_$t")) {
                    Text(t, color = if (docType == t) gold400 else gold700, fontWeight = FontWeight.Bold, fontSize = 12.sp)
                }
            }
        }
        // The hint string follows the selected type, e.g. it reads "PAN number" after PAN is
        // tapped.
        GoldTextField(docNumber, { docNumber = it }, "kyc_doc_number", hint("$docType number"))
        GoldTextField(dob, { dob = it }, "kyc_dob", hint("Date of birth (DD/MM/YYYY)"))
        GoldTextField(address, { address = it }, "kyc_address", hint("Full address"))
        Row {
            // If user.gender is none of these three, no chip is highlighted until one is tapped.
            listOf("Male", "Female", "Other").forEach { g ->
                TextButton(onClick = { gender = g }, modifier = Modifier.testTag("kyc_gender_$g")) {
                    Text(g, color = if (gender == g) gold400 else gold700, fontWeight = FontWeight.Bold, fontSize = 12.sp)
                }
            }
        }
        Row {
            pickers.forEach { (side, picker) ->
                TextButton(onClick = { picker.launch("image/*") }, modifier = Modifier.testTag("kyc_image_$side")) {
                    // A check mark replaces the plus once that side has a picked image.
                    Text((if (side in images.value) "✓ " else "+ ") + side, color = gold400, fontSize = 12.sp)
                }
            }
        }
        GoldButton(onClick = {
            if (docNumber.isBlank() || dob.isBlank() || address.isBlank()) {
                showToast(context, "Enter the document number, date of birth and address")
            } else scope.launch {
                // The base64 reads are arguments inside this block, so the image reads also run on
                // the IO dispatcher, not the main thread.
                val res = withContext(Dispatchers.IO) {
                    submitKycRequest(user.email, docType, dob.trim(), docNumber.trim(), address.trim(), gender, base64("front"), base64("back"), base64("selfie"))
                }
                status = res.message
                // The wallet is re-read whatever the KYC result, and null data leaves state
                // untouched.
                BtcwApiService.getWallet(user.email).data?.let(state::applySync)
                // Written after the sync, so the picked gender is the last value set; with no user
                // in state this stays null.
                state.user = state.user?.copy(gender = gender)
            }
        }, tag = "btn_submit_kyc") { Text("SUBMIT KYC", fontWeight = FontWeight.Black) }
        StatusLine(status)
    }
}

/**
 * The OTP goes to the phone (or the email when there is no phone). The request carries the user's
 * id as its token only once that OTP checks out, so the server deletes nothing on a wrong code.
 */
@Composable
private fun DeleteAccountDialog(user: UserProfile, onClose: () -> Unit, onLogOut: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Shown in the toast and sent with the request: the phone as typed, or the email when the
    // phone is blank.
    val identifier = user.phone.ifBlank { user.email }
    // The OTP key keeps the last ten digits of the phone, e.g. "+1 (555) 010-2345" gives
    // 5550102345; with no digits it falls back to the lowercased email, and sending and checking
    // both use this same key.
    val otpId = user.phone.filter { it.isDigit() }.takeLast(10).ifBlank { user.email.lowercase() }
    var otp by remember { mutableStateOf("") }
    GoldDialog("DELETE ACCOUNT", onClose) {
        Text("This permanently deletes your account, balance and history.", color = crimsonRed, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        // The toast appears right after sendOtp returns, without looking at any result of the
        // send.
        TextButton(onClick = {
            OtpService.sendOtp(otpId)
            showToast(context, "OTP sent to $identifier")
        }, modifier = Modifier.testTag("btn_send_delete_otp")) { Text("SEND OTP", color = gold400, fontWeight = FontWeight.Bold) }
        // NumberPassword brings up a digit keyboard and masks what is typed.
        GoldTextField(otp, { otp = it }, "delete_otp", hint("Enter 4-Digit OTP"),
            keyboardType = KeyboardType.NumberPassword)
        GoldButton(onClick = {
            scope.launch {
                // On a mismatch token is null, yet the request below is still sent with the typed
                // otp.
                val token = user.id.takeIf { OtpService.verifyOtp(otpId, otp) }
                val res = withContext(Dispatchers.IO) { deleteAccountRequest(identifier, user.email, otp, token) }
                showToast(context, res.message)
                // Only a successful response logs out; on failure the dialog stays open and the
                // message is just toasted.
                if (res.success) onLogOut()
            }
        }, tag = "btn_confirm_delete", containerColor = crimsonRed) { Text("DELETE MY ACCOUNT", fontWeight = FontWeight.Black) }
    }
}
