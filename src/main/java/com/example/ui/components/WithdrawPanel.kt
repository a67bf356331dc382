/*
 * Renders the withdraw form. A toggle switches between USDT and INR, and the panel then shows
 * either an entry form for the payout destination or a locked summary of it, followed by an amount
 * field and a submit button that posts the request and shows the reply. Payout details are saved
 * by copying them into state.user. Which branch shows depends on whether the given user already
 * has a wallet address or a bank account number. A successful request stores a receipt whose id
 * and reference let the status button poll the payout. All form fields are remembered local state
 * owned by the panel.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.ActionTab
import com.example.data.model.UserProfile
import com.example.data.network.BtcwApiService
import com.example.data.network.CountryDetectionService
import com.example.data.network.checkWithdrawalStatus
import com.example.data.network.requestWithdrawal
import com.example.ui.BtcwAppState
import com.example.ui.money
import com.example.ui.theme.gold100
import com.example.ui.theme.gold400
import com.example.ui.theme.gold700
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// WITHDRAW tab: a locked USDT wallet or INR bank card, then a payout request and its status.
@Composable
fun WithdrawPanel(state: BtcwAppState, user: UserProfile) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The starting mode is worked out once from the user's phone and kept by remember, so a later
    // change to user.phone does not switch it; after that, only the toggle below writes it.
    var inr by remember { mutableStateOf(CountryDetectionService.isPhoneOrCountryIndia(user.phone, null)) }
    var address by remember { mutableStateOf("") }
    var exchange by remember { mutableStateOf("") }
    // Starts from the user's saved network and is written to state.user only when the wallet is
    // saved.
    var network by remember { mutableStateOf(user.cryptoNetwork) }
    var holder by remember { mutableStateOf("") }
    var bank by remember { mutableStateOf("") }
    var account by remember { mutableStateOf("") }
    var ifsc by remember { mutableStateOf("") }
    var bankPhone by remember { mutableStateOf("") }
    var bankGmail by remember { mutableStateOf("") }
    var amount by remember { mutableStateOf("") }
    var status by remember { mutableStateOf("") }
    // Set only by a successful request. first is the id and second the reference passed to
    // checkWithdrawalStatus; third is the new USD balance.
    var receipt by remember { mutableStateOf<Triple<Int, String, Double>?>(null) }
    val toast: (String) -> Unit = { showToast(context, it) }

    Gold3DCard {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            PanelHeader("WITHDRAW FUNDS", onClose = { state.actionTab = ActionTab.NONE }, closeIcon = ActionTabsSectionLambdas.getWithdrawCloseIcon())
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each pair is (value of inr, label); the chosen mode is drawn in gold400 and the
                // other in gold700.
                listOf(false to "USDT WALLET", true to "INR BANK").forEach { (mode, label) ->
                    TextButton(onClick = { inr = mode }, modifier = Modifier.testTag(if (mode) "mode_inr" else "mode_usdt")) {
                        Text(label, color = if (inr == mode) gold400 else gold700, fontWeight = FontWeight.Black, fontSize = 12.sp)
                    }
                }
            }
            // Four exclusive branches, chosen by mode and then by whether the destination is
            // saved: USDT unsaved, USDT locked, INR unsaved, INR locked.
            if (!inr && user.cryptoWalletAddress.isBlank()) {
                GoldTextField(address, { address = it }, "wallet_address", hint("USDT wallet address"), leadingIcon = ActionTabsSectionLambdas.getWalletAddressIcon())
                GoldTextField(exchange, { exchange = it }, "wallet_exchange", ActionTabsSectionLambdas.getWalletExchangeHint())
                Row {
                    listOf("TRC20", "BEP20").forEach { n ->
                        TextButton(onClick = { network = n }, modifier = Modifier.testTag("wallet_network_$n")) {
                            Text(n, color = if (network == n) gold400 else gold700, fontWeight = FontWeight.Bold, fontSize = 12.sp)
                        }
                    }
                }
                // Address and exchange are both required. On success the trimmed values and the
                // chosen network are copied into state.user; if state.user is null, nothing
                // changes.
                GoldButton(onClick = {
                    if (address.isBlank() || exchange.isBlank()) toast("Enter the wallet address and exchange")
                    else state.user = state.user?.copy(cryptoWalletAddress = address.trim(), cryptoExchangeName = exchange.trim(), cryptoNetwork = network)
                }, tag = "btn_save_wallet", content = ActionTabsSectionLambdas.getSaveWalletButtonContent())
            } else if (!inr) {
                // The locked view only reads the saved network, exchange and address from the user
                // passed in.
                Text("🔒 ${user.cryptoNetwork} • ${user.cryptoExchangeName}", color = gold400, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(user.cryptoWalletAddress, color = gold100, fontSize = 12.sp, modifier = Modifier.weight(1f).testTag("locked_wallet"))
                    // Copies the full saved address, not the shortened form, to the clipboard.
                    IconButton(onClick = { copyToClipboard(context, "Wallet address", user.cryptoWalletAddress) }, content = ActionTabsSectionLambdas.getWalletCopyIcon())
                }
            } else if (user.bankAccountNo.isBlank()) {
                GoldTextField(holder, { holder = it }, "bank_holder", hint("Account holder name"))
                GoldTextField(bank, { bank = it }, "bank_name", hint("Bank name"), leadingIcon = ActionTabsSectionLambdas.getBankNameIcon())
                GoldTextField(account, { account = it }, "bank_account", hint("Account number"), keyboardType = KeyboardType.Number)
                GoldTextField(ifsc, { ifsc = it }, "bank_ifsc", hint("IFSC code"))
                GoldTextField(bankPhone, { bankPhone = it }, "bank_phone", hint("Phone linked to the account"), keyboardType = KeyboardType.Phone)
                GoldTextField(bankGmail, { bankGmail = it }, "bank_gmail", hint("Email for payout notices"), keyboardType = KeyboardType.Email)
                // Holder, bank, account and IFSC are required, but phone and email may be blank.
                // IFSC is saved trimmed and upper-cased, e.g. " abcd0123456 " becomes
                // "ABCD0123456".
                GoldButton(onClick = {
                    if (listOf(holder, bank, account, ifsc).any { it.isBlank() }) toast("Enter holder, bank, account number and IFSC")
                    else state.user = state.user?.copy(bankHoldName = holder.trim(), bankName = bank.trim(), bankAccountNo = account.trim(),
                        bankIfsc = ifsc.trim().uppercase(), bankPhone = bankPhone.trim(), bankGmail = bankGmail.trim())
                }, tag = "btn_save_bank", containerColor = gold700, content = ActionTabsSectionLambdas.getSaveBankCardButtonContent())
            } else {
                // Only the last four characters of the account show, e.g. "1234567890" gives
                // "****7890"; a number shorter than four characters shows whole.
                Text("🔒 ${user.bankHoldName} • ${user.bankName} • ****${user.bankAccountNo.takeLast(4)} • ${user.bankIfsc}",
                    color = gold400, fontSize = 12.sp, fontWeight = FontWeight.Bold, modifier = Modifier.testTag("locked_bank"))
            }
            GoldTextField(
                amount, { amount = it }, "withdraw_amount",
                placeholder = if (inr) ActionTabsSectionLambdas.getWithdrawInrAmountHint() else ActionTabsSectionLambdas.getWithdrawUsdAmountHint(),
                leadingIcon = if (inr) ActionTabsSectionLambdas.getWithdrawInrPrefix() else ActionTabsSectionLambdas.getWithdrawUsdPrefix(),
                keyboardType = KeyboardType.Decimal
            )
            // Shows usdBalance in both modes, formatted by money.
            Text("Available: $${money(user.usdBalance)}", color = gold100, fontSize = 11.sp)
            GoldButton(onClick = {
                val value = amount.toDoubleOrNull() ?: 0.0
                val minUsd = state.market.minWithdraw
                when {
                    // The destination check runs first, so an unsaved wallet or card is reported
                    // before any amount problem.
                    if (inr) user.bankAccountNo.isBlank() else user.cryptoWalletAddress.isBlank() ->
                        toast(if (inr) "Save and lock your bank card first" else "Save and lock your wallet first")
                    // The INR minimum is a fixed 1000 as typed; the USD minimum is
                    // state.market.minWithdraw, read at click time.
                    inr && value < 1000.0 -> toast("Minimum withdrawal is ₹1,000")
                    !inr && value < minUsd -> toast("Minimum withdrawal is $${money(minUsd)}")
                    else -> scope.launch {
                        // INR amounts are sent divided by 100, e.g. 1500 typed goes out as 15.0
                        // with currency "INR"; USDT amounts go unchanged.
                        val res = BtcwApiService.requestWithdrawal(user, if (inr) value / 100.0 else value, if (inr) "INR" else "USDT")
                        // The reply's message is shown whether or not the request succeeded.
                        status = res.message
                        // Only a reply carrying data keeps the receipt, clears the amount and
                        // replaces the local balance with the one returned. On failure the typed
                        // amount stays, ready for a retry.
                        res.data?.let {
                            receipt = it
                            amount = ""
                            state.user = state.user?.copy(usdBalance = it.third)
                        }
                    }
                }
            }, tag = "btn_withdraw", containerColor = Color(0xFF22D3EE)) { Text("WITHDRAW NOW", fontWeight = FontWeight.Black) }
            // The status button appears only after a successful request and always checks the most
            // recent receipt.
            receipt?.let { r ->
                TextButton(onClick = {
                    scope.launch {
                        // The status call runs on the IO dispatcher; the write to status that
                        // follows resumes on the composition scope.
                        val res = withContext(Dispatchers.IO) { checkWithdrawalStatus(r.first, r.second, user.email) }
                        // With data, the line shows the reference, the status (or "unknown" when
                        // blank), a check mark when completed, then the message; without data it
                        // falls back to the reply's message.
                        status = res.data?.let { "Payout ${r.second}: ${it.status.ifBlank { "unknown" }}${if (it.isCompleted) " ✓" else ""} ${it.message}" } ?: res.message
                    }
                }, modifier = Modifier.testTag("btn_payout_status")) { Text("CHECK PAYOUT STATUS", color = gold400, fontSize = 12.sp, fontWeight = FontWeight.Bold) }
            }
            // Shows whichever reply arrived last, from the withdrawal or from the status check.
            StatusLine(status)
        }
    }
}
