/*
 * Builds the sign-in screen as three tabs chosen by AuthMode, each with its own remembered fields,
 * plus a password-reset dialog that either login tab can open. Both login paths hand a suspend
 * request to signIn. signIn toggles busy around the request to disable the buttons, then passes
 * the profile and referral stats to onLoggedIn or shows the message as a toast. Registration has
 * two phases: the form sends an OTP to the phone and sets otpSent, then the activation step checks
 * the code with OtpService before calling register. resetFromOtpTab is tri-state: null hides the
 * reset dialog, false opens it from the password tab, and true opens it from the OTP tab.
 */
package com.example.ui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.example.data.model.ReferralStats
import com.example.data.model.UserProfile
import com.example.data.network.BtcwApiService
import com.example.data.network.CountryDetectionService
import com.example.data.network.OtpService
import com.example.data.network.getWallet
import com.example.data.network.login
import com.example.data.network.register
import com.example.data.network.resetPassword
import com.example.ui.theme.darkCardBg
import com.example.ui.theme.gold300
import com.example.ui.theme.gold400
import com.example.ui.theme.gold700
import kotlinx.coroutines.launch

/**
 * Entry order sets the tab order. title is the tab label, and the lowercased name forms the test
 * tag, for example tab_otp.
 */
private enum class AuthMode(val title: String) { PASSWORD("PASSWORD LOGIN"), OTP("OTP LOGIN"), REGISTER("REGISTER") }

// Sign-in screen: password login, OTP login, registration with OTP activation, and password reset.
@Composable
fun AuthPanel(
    initialRefCode: String,
    onLoggedIn: (UserProfile, ReferralStats) -> Unit,
    modifier: Modifier = Modifier,
    scrollState: ScrollState = rememberScrollState()
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var mode by remember { mutableStateOf(AuthMode.PASSWORD) }
    var busy by remember { mutableStateOf(false) }
    var resetFromOtpTab by remember { mutableStateOf<Boolean?>(null) }
    val toast: (String) -> Unit = { showToast(context, it) }
    // A successful response with null data counts as a failure and shows res.message.
    val signIn: (suspend () -> BtcwApiService.ApiResponse<BtcwApiService.LoginResult>) -> Unit = { call ->
        scope.launch {
            busy = true
            val res = call()
            busy = false
            if (res.success && res.data != null) onLoggedIn(res.data.profile, res.data.referralStats) else toast(res.message)
        }
    }

    // Password login
    var loginId by remember { mutableStateOf("") }
    var loginPassword by remember { mutableStateOf("") }
    // OTP login
    var otpId by remember { mutableStateOf("") }
    var loginOtp by remember { mutableStateOf("") }
    // Registration
    var name by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // Keyed on initialRefCode, so a new code from the caller replaces whatever was typed;
    // otherwise the typed value persists.
    var referral by remember(initialRefCode) { mutableStateOf(initialRefCode) }
    // Holds the region text sent to register, pre-filled by the effect below.
    var state by remember { mutableStateOf("") }
    var otpSent by remember { mutableStateOf(false) }
    var registerOtp by remember { mutableStateOf("") }

    // Runs once when the panel enters composition. The blank check keeps anything the user typed
    // before detection finished, and a null state falls back to the country name.
    LaunchedEffect(Unit) {
        val country = CountryDetectionService.detectCountry(context)
        if (state.isBlank()) state = country.state ?: country.countryName
    }

    Column(
        modifier = modifier.fillMaxWidth().verticalScroll(scrollState).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Earth3DBtcwCoin()
        Text("BTCW COINS", color = gold400, fontSize = 24.sp, fontWeight = FontWeight.Black, letterSpacing = 2.sp)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            AuthMode.entries.forEach { m ->
                TextButton(onClick = { mode = m }, modifier = Modifier.testTag("tab_${m.name.lowercase()}")) {
                    Text(m.title, color = if (mode == m) gold400 else gold700, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        when (mode) {
            AuthMode.PASSWORD -> {
                GoldTextField(loginId, { loginId = it }, "login_identifier", AuthScreenLambdas.passwordLoginIdHint)
                GoldTextField(loginPassword, { loginPassword = it }, "login_password", AuthScreenLambdas.passwordLoginPasswordHint, leadingIcon = AuthScreenLambdas.passwordLoginLockIcon, password = true)
                // The identifier is trimmed but the password is sent exactly as typed, so spaces
                // in it count.
                GoldButton(
                    onClick = {
                        if (loginId.isBlank() || loginPassword.isBlank()) {
                            toast("Enter your phone/email and password")
                        } else signIn { BtcwApiService.login(loginId.trim(), loginPassword) }
                    },
                    tag = "btn_login_password",
                    enabled = !busy,
                    content = AuthScreenLambdas.passwordLoginButtonLabel
                )
                TextButton(onClick = { resetFromOtpTab = false }, modifier = Modifier.testTag("btn_forgot_password")) {
                    Text("Forgot password?", color = gold300, fontSize = 12.sp)
                }
            }
            AuthMode.OTP -> {
                GoldTextField(otpId, { otpId = it }, "otp_identifier", AuthScreenLambdas.otpLoginIdHint)
                // This button stays enabled while busy and only shows a toast; sendOtp reports the
                // trimmed identifier it used.
                TextButton(onClick = { sendOtp(otpId, toast) }, modifier = Modifier.testTag("btn_send_login_otp")) {
                    Text("SEND OTP", color = gold300, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
                GoldTextField(loginOtp, { loginOtp = it }, "login_otp", AuthScreenLambdas.otpLoginCodeHint, leadingIcon = AuthScreenLambdas.otpLoginKeyIcon, keyboardType = KeyboardType.NumberPassword)
                // A code that fails the OtpService check stops here. A match calls getWallet with
                // the trimmed identifier, and its LoginResult goes through signIn just like a
                // password login.
                GoldButton(
                    onClick = {
                        if (!OtpService.verifyOtp(otpId, loginOtp)) {
                            toast("Invalid OTP. Please check the code and try again.")
                        } else signIn { BtcwApiService.getWallet(otpId.trim()) }
                    },
                    tag = "btn_login_otp",
                    enabled = !busy,
                    content = AuthScreenLambdas.otpLoginButtonLabel
                )
                // Opens the reset dialog with the identifier and code already typed on this tab.
                TextButton(onClick = { resetFromOtpTab = true }, modifier = Modifier.testTag("btn_otp_reset_password")) {
                    Text("Set a new password with this OTP", color = gold300, fontSize = 12.sp)
                }
            }
            AuthMode.REGISTER -> {
                // otpSent switches the tab between the form and the activation step. The typed
                // fields survive the switch because they are remembered at panel level.
                if (!otpSent) {
                    GoldTextField(name, { name = it }, "reg_name", AuthScreenLambdas.registerNameHint, leadingIcon = AuthScreenLambdas.registerNameIcon)
                    GoldTextField(phone, { phone = it }, "reg_phone", AuthScreenLambdas.registerPhoneHint, leadingIcon = AuthScreenLambdas.registerPhoneIcon, keyboardType = KeyboardType.Phone)
                    GoldTextField(email, { email = it }, "reg_email", AuthScreenLambdas.registerEmailHint, leadingIcon = AuthScreenLambdas.registerEmailIcon, keyboardType = KeyboardType.Email)
                    GoldTextField(password, { password = it }, "reg_password", AuthScreenLambdas.registerPasswordHint, leadingIcon = AuthScreenLambdas.registerPasswordIcon, password = true)
                    GoldTextField(referral, { referral = it }, "reg_referral", AuthScreenLambdas.registerReferralHint, leadingIcon = AuthScreenLambdas.registerReferralIcon)
                    GoldTextField(state, { state = it }, "reg_state", AuthScreenLambdas.registerStateHint, leadingIcon = AuthScreenLambdas.registerStateIcon)
                    // Checks run in order: blank required fields first, then length. For example,
                    // a five-character password with every field filled gets the length message.
                    // otpSent flips before sendOtp runs, so even a refused send moves to the
                    // activation step.
                    GoldButton(
                        onClick = {
                            if (name.isBlank() || phone.isBlank() || email.isBlank() || password.isBlank()) {
                                toast("Please fill in name, phone, email and password")
                            } else if (password.length < 6) {
                                toast("Password must be at least 6 characters")
                            } else {
                                otpSent = true
                                sendOtp(phone, toast)
                            }
                        },
                        tag = "btn_register",
                        enabled = !busy,
                        content = AuthScreenLambdas.registerButtonLabel
                    )
                } else {
                    // The OTP went to the phone, so the phone is also the key for the verification
                    // below.
                    Text("Enter the OTP sent to ${phone.trim()}", color = gold300, fontSize = 12.sp)
                    GoldTextField(registerOtp, { registerOtp = it }, "register_otp", AuthScreenLambdas.activationCodeHint, leadingIcon = AuthScreenLambdas.activationCodeIcon, keyboardType = KeyboardType.NumberPassword)
                    GoldButton(
                        onClick = {
                            if (!OtpService.verifyOtp(phone, registerOtp)) {
                                toast("Invalid OTP. Please check the code and try again.")
                            } else scope.launch {
                                busy = true
                                // The two empty strings fill register parameters that this form
                                // does not collect. A new account starts with empty ReferralStats.
                                val res = BtcwApiService.register(name.trim(), email.trim(), phone.trim(), "", "", state.trim(), password, referral.trim())
                                busy = false
                                // A refusal (e.g. an existing phone) returns to the form with the server's message.
                                if (res.success && res.data != null) onLoggedIn(res.data, ReferralStats()) else {
                                    otpSent = false
                                    toast(res.message)
                                }
                            }
                        },
                        tag = "btn_activate",
                        enabled = !busy,
                        content = AuthScreenLambdas.activationButtonLabel
                    )
                }
            }
        }
    }

    // The boolean picks the prefilled values: the OTP tab passes its identifier and code, and the
    // password tab passes only its identifier with an empty code.
    resetFromOtpTab?.let { fromOtpTab ->
        ResetPasswordDialog(
            fromOtpTab = fromOtpTab,
            identifier = if (fromOtpTab) otpId else loginId,
            otp = if (fromOtpTab) loginOtp else "",
            onDone = { resetFromOtpTab = null },
            toast = toast
        )
    }
}

/**
 * Any false result from OtpService.sendOtp gets the same hint about entering an identifier.
 */
private fun sendOtp(identifier: String, toast: (String) -> Unit) {
    if (OtpService.sendOtp(identifier)) toast("OTP sent to ${identifier.trim()}") else toast("Enter your phone or email first")
}

/**
 * Sets a new password once the OTP of the account's phone or email is verified. From the password
 * tab it asks for the identifier and sends the OTP itself; from the OTP tab it takes the identifier
 * and OTP already entered there.
 */
@Composable
private fun ResetPasswordDialog(fromOtpTab: Boolean, identifier: String, otp: String, onDone: () -> Unit, toast: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    // id and code take the arguments only when the dialog first composes; later edits on the tabs
    // don't reach an open dialog.
    var id by remember { mutableStateOf(identifier) }
    var code by remember { mutableStateOf(otp) }
    var newPassword by remember { mutableStateOf("") }
    var retyped by remember { mutableStateOf("") }
    Dialog(onDismissRequest = onDone) {
        Column(
            Modifier.background(darkCardBg, RoundedCornerShape(16.dp)).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                SectionTitle(if (fromOtpTab) "SET NEW PASSWORD" else "RESET PASSWORD", Modifier.weight(1f))
                IconButton(onClick = onDone, modifier = Modifier.testTag("btn_close_reset"), content = if (fromOtpTab) AuthScreenLambdas.setPasswordCloseIcon else AuthScreenLambdas.resetCloseIcon)
            }
            // From the OTP tab, the identifier and code fields are hidden, so id and code keep the
            // tab's values.
            if (fromOtpTab) {
                GoldTextField(newPassword, { newPassword = it }, "reset_new_password", AuthScreenLambdas.setPasswordNewHint, leadingIcon = AuthScreenLambdas.setPasswordNewIcon, password = true)
                GoldTextField(retyped, { retyped = it }, "reset_retype_password", AuthScreenLambdas.setPasswordRetypeHint, leadingIcon = AuthScreenLambdas.setPasswordRetypeIcon, password = true)
            } else {
                GoldTextField(id, { id = it }, "reset_identifier", hint("+91 9876543210 or user@gmail.com"))
                TextButton(onClick = { sendOtp(id, toast) }, modifier = Modifier.testTag("btn_send_reset_otp")) {
                    Text("SEND OTP", color = gold300, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
                GoldTextField(code, { code = it }, "reset_otp", AuthScreenLambdas.resetCodeHint, leadingIcon = AuthScreenLambdas.resetCodeIcon, keyboardType = KeyboardType.NumberPassword)
                GoldTextField(newPassword, { newPassword = it }, "reset_new_password", AuthScreenLambdas.resetNewPasswordHint, leadingIcon = AuthScreenLambdas.resetNewPasswordIcon, password = true)
                GoldTextField(retyped, { retyped = it }, "reset_retype_password", AuthScreenLambdas.resetRetypeHint, leadingIcon = AuthScreenLambdas.resetRetypeIcon, password = true)
            }
            // Checks run OTP first, then length, then match. For example, a verified code with the
            // new password "abc12" fails on length before the retype is compared. A failed reset
            // leaves the dialog open for another try.
            GoldButton(
                onClick = {
                    when {
                        !OtpService.verifyOtp(id, code) -> toast("Invalid OTP. Please check the code and try again.")
                        newPassword.length < 6 -> toast("Password must be at least 6 characters")
                        newPassword != retyped -> toast("Passwords do not match")
                        else -> scope.launch {
                            // The identifier is trimmed, but the new password is sent exactly as
                            // typed.
                            val res = BtcwApiService.resetPassword(id.trim(), newPassword)
                            toast(res.message)
                            if (res.success) onDone()
                        }
                    }
                },
                tag = "btn_reset_password"
            ) { Text("UPDATE PASSWORD", fontSize = 12.sp, fontWeight = FontWeight.Black) }
        }
    }
}
