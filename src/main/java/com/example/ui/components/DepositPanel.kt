/*
 * Runs the deposit flow. The user chooses rupee payment through a gateway order or a crypto
 * transfer to a listed address, and enters an amount that is checked against the market minimum in
 * USD. The panel then switches to a payment step, where the user pays, submits a reference, or
 * asks the server to detect or verify the transfer. All state lives in holders remembered inside
 * DepositPanel. submitDepositAction and verifyDepositAction receive the same MutableState holders,
 * so any change they make shows in the panel on the next recomposition. A confirmed deposit raises
 * the balance in state.user at once, and the server's record message is then appended to the
 * status line.
 */
package com.example.ui.components

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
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
import com.example.data.model.ActionTab
import com.example.data.model.DepositNetworkInfo
import com.example.data.model.UserProfile
import com.example.data.model.WatchPaysOrderResult
import com.example.data.network.CountryDetectionService
import com.example.data.network.checkAutoDeposit
import com.example.data.network.checkWatchPaysStatus
import com.example.data.network.createWatchPaysOrderRequest
import com.example.data.network.getDepositAddresses
import com.example.data.network.submitDepositLegacyRequest
import com.example.data.network.verifyBlockchainDepositRequest
import com.example.ui.BtcwAppState
import com.example.ui.money
import com.example.ui.theme.gold100
import com.example.ui.theme.gold300
import com.example.ui.theme.gold400
import com.example.ui.theme.gold700
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The clipboard service is obtained by casting, so the Context must return a ClipboardManager. The
 * label serves both as the clip's description and as the toast text.
 */
fun copyToClipboard(context: Context, label: String, text: String) {
    (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(label, text))
    // For example, a label of "Main address" gives the toast "Main address copied".
    showToast(context, "$label copied")
}

/**
 * It draws nothing for empty or whitespace-only text, so an idle status takes no space in the
 * column. The test tag lets UI tests find the message.
 */
@Composable
fun StatusLine(text: String) {
    if (text.isNotBlank()) Text(text, color = gold300, fontSize = 12.sp, modifier = Modifier.testTag("panel_status"))
}

/**
 * DEPOSIT tab: INR through the WatchPays UPI gateway, or USDT to one of the deposit addresses.
 * The first mode follows the user's phone or detected country (India: INR).
 */
@Composable
fun DepositPanel(state: BtcwAppState, user: UserProfile) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // It is set around the gateway order request and passed to both action helpers. While it is
    // true, the deposit and paid buttons are disabled.
    val isVerifyingPayment = remember { mutableStateOf(false) }
    // It starts false, so the rupee form shows on the first frame until the first effect below
    // sets the detected mode.
    val isUsdtMode = remember { mutableStateOf(false) }
    // This is the default network key. The address lookup replaces it with the first returned key
    // when the map does not contain it.
    val selectedCryptoNetwork = remember { mutableStateOf("TRC20") }
    // Holds the USD amount of the current payment step: the typed value in crypto mode, or the
    // order's USD amount in rupee mode.
    val pendingAmount = remember { mutableDoubleStateOf(0.0) }
    // Stores epoch milliseconds, taken whenever the payment step opens. The auto-detect request
    // sends it as its start time.
    val sessionStartTs = remember { mutableStateOf(0L) }
    // False shows the amount form and true shows the payment step. Switching mode or cancelling
    // sets it back to false.
    val isPaymentQrActive = remember { mutableStateOf(false) }
    // It is kept as a MutableState holder rather than a delegated var, so the holder itself can be
    // handed to the action helpers.
    val userUtrInput = remember { mutableStateOf("") }
    // Raw text, parsed only on submit. Anything that is not a number counts as 0.0 and so fails
    // the minimum check.
    var amount by remember { mutableStateOf("") }
    // It is filled by a successful gateway order. The rupee payment step shows order details only
    // while it is non-null.
    var order by remember { mutableStateOf<WatchPaysOrderResult?>(null) }
    // Maps each network key to its address info. An empty map is what triggers the one-time load
    // in the effect below.
    var networks by remember { mutableStateOf<Map<String, DepositNetworkInfo>>(emptyMap()) }
    var status by remember { mutableStateOf("") }
    val toast: (String) -> Unit = { showToast(context, it) }
    // Setting the action tab to NONE is how the panel closes itself.
    val close = { state.actionTab = ActionTab.NONE }
    // The balance is credited locally before the server call, so the UI updates at once. For
    // example, a balance of 50.0 plus 20.0 credited becomes 70.0. A null user stays null.
    val onSubmitDeposit: (Double, String, String) -> Unit = { credited, txId, network ->
        state.user = state.user?.copy(usdBalance = (state.user?.usdBalance ?: 0.0) + credited)
        scope.launch {
            // The request runs on the IO dispatcher. It uses the email captured from the user
            // parameter, not from state.user.
            val recorded = withContext(Dispatchers.IO) { submitDepositLegacyRequest(user.email, credited, network, txId) }
            // The message is appended on a new line, and blank parts are dropped. For example, ""
            // plus "Recorded" gives "Recorded", and "A" plus "" gives "A".
            status = listOf(status, recorded.message).filter { it.isNotBlank() }.joinToString("\n")
        }
    }
    // Submits the entered UTR / TxID for verification or admin approval.
    val submitTx = { missingMessage: String ->
        if (userUtrInput.value.isBlank()) toast(missingMessage)
        else scope.launch {
            // The reference is trimmed before it is sent. The helper gets the holders themselves,
            // so any reset it performs reaches this panel's state.
            submitDepositAction(user.email, userUtrInput.value.trim(), onSubmitDeposit, toast, close, isVerifyingPayment, isUsdtMode,
                selectedCryptoNetwork, pendingAmount, sessionStartTs, isPaymentQrActive, userUtrInput)
        }
    }
    // The mode is read once per composition, and the second effect is keyed on it, so flipping the
    // mode restarts that effect.
    val usdt = isUsdtMode.value
    // The minimum is held in USD. Rupee figures are derived from it at 100 INR per USD.
    val minUsd = state.market.minDeposit

    // Keyed on Unit, this runs once when the panel enters composition. It picks crypto mode unless
    // the phone or the detected country is India, and it overwrites any mode chosen before it
    // finishes.
    LaunchedEffect(Unit) {
        isUsdtMode.value = !CountryDetectionService.isPhoneOrCountryIndia(user.phone, CountryDetectionService.detectCountry(context))
    }
    // This runs on every mode change, but the isEmpty check means addresses are fetched only once,
    // unless a fetch returns none.
    LaunchedEffect(usdt) {
        if (usdt && networks.isEmpty()) {
            val res = getDepositAddresses()
            // A failed lookup still yields an empty map through orEmpty, and its message is placed
            // on the status line.
            networks = res.data.orEmpty()
            if (!res.success) status = res.message
            // The chosen key is kept if the server offers it. Otherwise the first key is taken.
            // With an empty map the key is left unchanged.
            if (selectedCryptoNetwork.value !in networks.keys) networks.keys.firstOrNull()?.let { selectedCryptoNetwork.value = it }
        }
    }

    Gold3DCard {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            PanelHeader("DEPOSIT FUNDS", onClose = close, closeIcon = ActionTabsSectionLambdas.getDepositCloseIcon())
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each tab is a pair of mode flag and label. Choosing one also leaves the payment
                // step, so a half-finished payment never carries over into the other mode.
                listOf(false to "INR / UPI", true to "USDT").forEach { (mode, label) ->
                    TextButton(onClick = { isUsdtMode.value = mode; isPaymentQrActive.value = false }, modifier = Modifier.testTag(if (mode) "mode_usdt" else "mode_inr")) {
                        Text(label, color = if (usdt == mode) gold400 else gold700, fontWeight = FontWeight.Black, fontSize = 12.sp)
                    }
                }
            }
            if (usdt) {
                // Each row is selected by a click on it, and the border turns gold400 for the
                // selected key.
                networks.values.forEach { info ->
                    Row(
                        Modifier.fillMaxWidth().testTag("network_${info.key}")
                            .border(1.dp, if (selectedCryptoNetwork.value == info.key) gold400 else gold700, RoundedCornerShape(10.dp))
                            .clickable { selectedCryptoNetwork.value = info.key }.padding(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(info.name, color = gold400, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                            Text(info.address, color = gold100, fontSize = 11.sp)
                        }
                        // Copies the row's address under the label "<network name> address".
                        IconButton(onClick = { copyToClipboard(context, "${info.name} address", info.address) }, modifier = Modifier.testTag("copy_${info.key}"), content = ActionTabsSectionLambdas.getDepositAddressCopyIcon())
                    }
                }
            }
            // This branch shows the amount form. The else branch below is the payment step.
            if (!isPaymentQrActive.value) {
                GoldTextField(
                    amount, { amount = it }, "deposit_amount",
                    placeholder = if (usdt) ActionTabsSectionLambdas.getDepositUsdtAmountHint() else ActionTabsSectionLambdas.getDepositInrAmountHint(),
                    leadingIcon = if (usdt) ActionTabsSectionLambdas.getDepositUsdtPrefix() else ActionTabsSectionLambdas.getDepositInrPrefix(),
                    keyboardType = KeyboardType.Decimal
                )
                // With minUsd 10, the crypto line shows money(10.0) and the rupee line shows
                // money(1000.0).
                Text(if (usdt) "Minimum: $${money(minUsd)} USDT" else "Minimum: ₹${money(minUsd * 100.0)} (100 INR = 1 USD)", color = gold100, fontSize = 11.sp)
                // The entry is converted to USD before the minimum check. ₹500 becomes 5.0, which
                // is refused when minUsd is 10, while 10 typed in crypto mode passes. Crypto mode
                // opens the payment step at once; rupee mode first creates a gateway order.
                GoldButton(
                    onClick = {
                        val value = amount.toDoubleOrNull() ?: 0.0
                        val usd = if (usdt) value else value / 100.0
                        if (usd < minUsd) {
                            toast(if (usdt) "Minimum deposit is $${money(minUsd)}" else "Minimum deposit is ₹${money(minUsd * 100.0)}")
                        } else if (usdt) {
                            pendingAmount.doubleValue = usd
                            sessionStartTs.value = System.currentTimeMillis()
                            isPaymentQrActive.value = true
                        } else scope.launch {
                            isVerifyingPayment.value = true
                            // The order is created with the rupee amount as typed, not the divided
                            // USD figure.
                            val res = withContext(Dispatchers.IO) { createWatchPaysOrderRequest(value, user.email, user.id) }
                            isVerifyingPayment.value = false
                            // On success, the order's own amountUsd becomes the pending amount and
                            // the gateway URL is set on the app state. When data is null, the
                            // server message is shown instead.
                            res.data?.let {
                                order = it
                                pendingAmount.doubleValue = it.amountUsd
                                sessionStartTs.value = System.currentTimeMillis()
                                isPaymentQrActive.value = true
                                state.gatewayUrl = it.gatewayUrl
                            } ?: toast(res.message)
                        }
                    },
                    tag = "btn_deposit_now",
                    enabled = !isVerifyingPayment.value,
                    content = if (usdt) ActionTabsSectionLambdas.getDepositUsdtButtonContent() else ActionTabsSectionLambdas.getDepositInrButtonContent()
                )
            } else {
                // Captured here, so the buttons below use the network that was selected when this
                // frame was drawn.
                val network = selectedCryptoNetwork.value
                if (usdt) {
                    // A key missing from the map gives an empty address rather than a failure.
                    val address = networks[network]?.address.orEmpty()
                    Text("Send exactly $${money(pendingAmount.doubleValue)} USDT ($network) to:", color = gold100, fontSize = 12.sp)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(address, color = gold400, fontSize = 12.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                        IconButton(onClick = { copyToClipboard(context, "$network address", address) }, content = ActionTabsSectionLambdas.getPaymentAddressCopyIcon())
                    }
                } else order?.let { o ->
                    Text("Order ${o.orderNo}: ₹${money(o.amountInr)} ($${money(o.amountUsd)})", color = gold100, fontSize = 12.sp)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // This reopens the gateway by setting the order's URL on the app state
                        // again.
                        GoldButton(onClick = { state.gatewayUrl = o.gatewayUrl }, tag = "btn_open_gateway", modifier = Modifier.weight(1f), content = ActionTabsSectionLambdas.getGatewayButtonContent())
                        GoldButton(
                            onClick = {
                                val upi = "upi://pay?pn=BTCW%20COINS&tr=${o.orderNo}&am=${o.amountInr}&cu=INR&tn=BTCW%20Deposit%20${o.orderNo}"
                                try {
                                    // The UPI link carries the order number as reference and the
                                    // rupee amount. If no installed app handles it, startActivity
                                    // throws and the toast reports it.
                                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(upi)))
                                } catch (e: Exception) {
                                    toast("No UPI app found")
                                }
                            },
                            tag = "btn_upi_app_pay", modifier = Modifier.weight(1f), content = ActionTabsSectionLambdas.getUpiAppPayButtonContent()
                        )
                    }
                    TextButton(onClick = {
                        scope.launch {
                            // A non-blank "message" field in the result's data is preferred.
                            // Otherwise the top-level message is used.
                            val res = withContext(Dispatchers.IO) { checkWatchPaysStatus(o.orderNo, user.email) }
                            status = res.data?.optString("message")?.ifBlank { null } ?: res.message
                        }
                    }, modifier = Modifier.testTag("btn_check_order")) { Text("CHECK PAYMENT STATUS", color = gold300, fontSize = 12.sp, fontWeight = FontWeight.Bold) }
                }
                // One field serves both modes, and the hint switches between a UTR and a
                // transaction ID.
                GoldTextField(userUtrInput.value, { userUtrInput.value = it }, "deposit_txid", hint(if (usdt) "Transaction ID (TxID)" else "12-digit UTR number"))
                // Crypto mode hands verification to the helper. Rupee mode submits the reference,
                // or shows a toast if it is blank.
                GoldButton(
                    onClick = {
                        if (usdt) scope.launch {
                            verifyDepositAction(user.email, onSubmitDeposit, toast, close, isVerifyingPayment, isUsdtMode, selectedCryptoNetwork,
                                pendingAmount, userUtrInput, sessionStartTs, isPaymentQrActive)
                        } else submitTx("Enter the UTR of your payment")
                    },
                    tag = "btn_i_have_paid",
                    enabled = !isVerifyingPayment.value,
                    content = ActionTabsSectionLambdas.getPaidButtonContent()
                )
                if (usdt) {
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        TextButton(onClick = { submitTx("Enter the TxID of your transfer") }, modifier = Modifier.testTag("btn_submit_txid")) { Text("SUBMIT TXID", color = gold300, fontSize = 11.sp, fontWeight = FontWeight.Bold) }
                        // Without a TxID: looks for a matching transfer since the address was shown.
                        TextButton(onClick = {
                            scope.launch {
                                // The request sends the pending amount, network and session start
                                // time. On success, the server's confirmed amount is credited if
                                // present, otherwise the pending amount, with "auto" as the
                                // transaction id when no deposit id comes back.
                                val res = withContext(Dispatchers.IO) { checkAutoDeposit(pendingAmount.doubleValue, user.email, network, sessionStartTs.value) }
                                // The server message takes priority. The fallback texts are used
                                // only when it is blank.
                                status = res.message.ifBlank { if (res.success) "Deposit detected" else "Payment not detected yet" }
                                if (res.success) onSubmitDeposit(res.data?.confirmedAmount ?: pendingAmount.doubleValue, res.data?.depositId ?: "auto", network)
                            }
                        }, modifier = Modifier.testTag("btn_auto_detect")) { Text("AUTO-DETECT", color = gold300, fontSize = 11.sp, fontWeight = FontWeight.Bold) }
                        // With a TxID: checks the transfer on chain.
                        TextButton(onClick = {
                            scope.launch {
                                // Unlike auto-detect, this path does not call onSubmitDeposit. It
                                // sets the balance to the server's newBalance instead of adding an
                                // amount.
                                val res = withContext(Dispatchers.IO) {
                                    verifyBlockchainDepositRequest(pendingAmount.doubleValue, userUtrInput.value.trim(), network, user.email, user.id)
                                }
                                status = res.message
                                res.data?.let { state.user = state.user?.copy(usdBalance = it.newBalance) }
                            }
                        }, modifier = Modifier.testTag("btn_verify_chain")) { Text("VERIFY ON CHAIN", color = gold300, fontSize = 11.sp, fontWeight = FontWeight.Bold) }
                    }
                }
                // Cancel returns to the amount form. The typed amount, the reference and any order
                // stay in their holders.
                TextButton(onClick = { isPaymentQrActive.value = false }, modifier = Modifier.testTag("btn_cancel_payment"), content = ActionTabsSectionLambdas.getCancelPaymentButtonContent())
            }
            // The status line is shown under both the amount form and the payment step.
            StatusLine(status)
        }
    }
}
