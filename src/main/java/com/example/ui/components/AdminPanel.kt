/*
 * Renders a full-screen admin console in which each section keeps its own remembered input and
 * sends one server request at a time through a shared coroutine scope. Most actions go through
 * perform, which runs the request on Dispatchers.IO and shows the returned message in the status
 * line and as a toast. The support inbox and the pending-deposit list come from reload. It runs
 * when the panel first composes, again whenever openThread changes, and after each approved
 * deposit. Tapping a thread sets openThread, which draws SupportChat on top, and closing the chat
 * clears it and so refreshes both lists. The master reset only fires from its confirmation dialog.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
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
import com.example.data.model.AdminDepositItem
import com.example.data.model.SupportThread
import com.example.data.network.BtcwApiService
import com.example.data.network.adminPendingDepositsRequest
import com.example.data.network.adminSupportThreadsRequest
import com.example.data.network.approveDepositRequest
import com.example.data.network.deleteUserRequest
import com.example.data.network.masterResetRequest
import com.example.data.network.testServerConnectionRequest
import com.example.data.network.updateMarketPriceRequest
import com.example.data.network.updateUserRequest
import com.example.ui.BtcwAppState
import com.example.ui.money
import com.example.ui.theme.crimsonRed
import com.example.ui.theme.darkCardBg
import com.example.ui.theme.gold100
import com.example.ui.theme.gold400
import com.example.ui.theme.gold700
import com.example.ui.theme.obsidianBlack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Wraps one admin tool in a rounded dark card, with its title above the caller's content and
 * children spaced 8 dp apart.
 */
@Composable
private fun AdminSection(title: String, content: @Composable () -> Unit) {
    Column(
        Modifier.fillMaxWidth().background(darkCardBg, RoundedCornerShape(14.dp)).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        SectionTitle(title)
        content()
    }
}

// The admin tools over the whole screen: support inbox, deposit approval, price, users, reset, server test.
@Composable
fun AdminPanel(state: BtcwAppState) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Last message shown by StatusLine. It is set by perform, by the approve handler, and by
    // reload when a load fails.
    var status by remember { mutableStateOf("") }
    var threads by remember { mutableStateOf<List<SupportThread>>(emptyList()) }
    // The thread whose chat is open. It is also the key of the LaunchedEffect below, so every open
    // and close triggers a reload.
    var openThread by remember { mutableStateOf<SupportThread?>(null) }
    var deposits by remember { mutableStateOf<List<AdminDepositItem>>(emptyList()) }
    var price by remember { mutableStateOf("") }
    // Direction sent with a price update. It stays true until the admin picks TREND DOWN.
    var trendUp by remember { mutableStateOf(true) }
    var userEmail by remember { mutableStateOf("") }
    var userCoins by remember { mutableStateOf("") }
    var userUsd by remember { mutableStateOf("") }
    // KYC value sent with a user update, always one of the three labels offered below. It starts
    // as verified.
    var userKyc by remember { mutableStateOf("verified") }
    var deleteTarget by remember { mutableStateOf("") }
    // Only raises the confirmation dialog. The reset request itself is sent from that dialog's
    // confirm button.
    var confirmReset by remember { mutableStateOf(false) }
    var serverUrl by remember { mutableStateOf("") }
    // Runs a request in the composition's scope and reports its message whether or not it
    // succeeded. It does not call reload, so price, user, delete and reset actions leave the inbox
    // and deposit lists as they were.
    val perform: (suspend () -> BtcwApiService.ApiResponse<*>) -> Unit = { call ->
        scope.launch {
            val res = withContext(Dispatchers.IO) { call() }
            status = res.message
            showToast(context, res.message)
        }
    }
    // Loads the inbox and then the deposits, one after the other, each on Dispatchers.IO. Null
    // data becomes an empty list rather than keeping the old entries. If both requests fail, only
    // the inbox message shows, because firstOrNull stops at the first failure.
    suspend fun reload() {
        val inbox = withContext(Dispatchers.IO) { adminSupportThreadsRequest() }
        val pending = withContext(Dispatchers.IO) { adminPendingDepositsRequest() }
        threads = inbox.data.orEmpty()
        deposits = pending.data.orEmpty()
        listOf(inbox, pending).firstOrNull { !it.success }?.let { status = it.message }
    }
    // Runs once on entry with a null key, then again each time a thread opens or closes, so unread
    // counts refresh after leaving a chat.
    LaunchedEffect(openThread) { reload() }

    Column(
        Modifier.fillMaxSize().background(obsidianBlack).verticalScroll(rememberScrollState()).padding(16.dp).testTag("admin_panel"),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("🛡️ ADMIN PANEL", color = gold400, fontSize = 18.sp, fontWeight = FontWeight.Black, modifier = Modifier.weight(1f))
            // Only flips the flag on the shared app state; whatever hosts the panel decides
            // whether to keep showing it.
            IconButton(onClick = { state.adminOpen = false }, modifier = Modifier.testTag("btn_close_admin")) {
                Icon(Icons.Filled.Close, contentDescription = "Close", tint = gold400)
            }
        }
        StatusLine(status)
        AdminSection("SUPPORT INBOX") {
            // There is no else here: with an empty list the message shows and the forEach below
            // draws nothing.
            if (threads.isEmpty()) Text("No support threads", color = gold100, fontSize = 12.sp)
            threads.forEach { t ->
                Column(
                    Modifier.fillMaxWidth().border(1.dp, gold700, RoundedCornerShape(10.dp)).clickable { openThread = t }.padding(8.dp)
                        .testTag("thread_${t.user_code}")
                ) {
                    Text("${t.user_name} (${t.user_email}) • ${t.unread_count} unread", color = gold400, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    Text("${t.last_sender}: ${t.last_message}", color = gold100, fontSize = 12.sp)
                    Text(t.last_time, color = gold100.copy(alpha = 0.6f), fontSize = 10.sp)
                }
            }
        }
        AdminSection("PENDING DEPOSITS") {
            if (deposits.isEmpty()) Text("No pending deposits", color = gold100, fontSize = 12.sp, modifier = Modifier.testTag("no_pending_deposits"))
            deposits.forEach { d ->
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.testTag("deposit_${d.txid}")) {
                    Column(Modifier.weight(1f)) {
                        // The first dollar sign is literal and the second opens the template, so
                        // an amount of 25 shows as $ followed by money's formatting of 25.
                        Text("$${money(d.amount)} • ${d.network} • ${d.userName}", color = gold400, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        Text("${d.userEmail} • ${d.txid} • ${d.date}", color = gold100, fontSize = 11.sp)
                    }
                    TextButton(onClick = {
                        scope.launch {
                            // Sends txid, email and amount together and sets the status to the
                            // server's message without a toast. The list then refreshes through
                            // reload, after the request returns.
                            val res = withContext(Dispatchers.IO) { approveDepositRequest(d.txid, d.userEmail, d.amount) }
                            status = res.message
                            reload()
                        }
                    }, modifier = Modifier.testTag("approve_${d.txid}")) { Text("APPROVE", color = gold400, fontWeight = FontWeight.Black) }
                }
            }
        }
        AdminSection("MARKET PRICE") {
            GoldTextField(price, { price = it }, "admin_price", hint("New price in USD, e.g. 10.5"), keyboardType = KeyboardType.Decimal)
            Row {
                // Both buttons share trendUp; the selected one is drawn in gold400 and the other
                // in gold700.
                listOf(true to "▲ TREND UP", false to "▼ TREND DOWN").forEach { (up, label) ->
                    TextButton(onClick = { trendUp = up }, modifier = Modifier.testTag(if (up) "admin_trend_up" else "admin_trend_down")) {
                        Text(label, color = if (trendUp == up) gold400 else gold700, fontWeight = FontWeight.Bold, fontSize = 12.sp)
                    }
                }
            }
            // The trimmed text must parse to a positive number. For example " 10.5 " sends 10.5,
            // while "0" or "abc" only shows a toast and sends nothing.
            GoldButton(onClick = {
                val value = price.trim().toDoubleOrNull()
                if (value == null || value <= 0.0) showToast(context, "Enter a valid price") else perform { updateMarketPriceRequest(value, trendUp) }
            }, tag = "btn_update_price") { Text("UPDATE PRICE", fontWeight = FontWeight.Black) }
        }
        AdminSection("UPDATE USER") {
            GoldTextField(userEmail, { userEmail = it }, "admin_user_email", hint("User email"), keyboardType = KeyboardType.Email)
            GoldTextField(userCoins, { userCoins = it }, "admin_user_coins", hint("Coins"), keyboardType = KeyboardType.Decimal)
            GoldTextField(userUsd, { userUsd = it }, "admin_user_usd", hint("USD balance"), keyboardType = KeyboardType.Decimal)
            Row {
                listOf("unverified", "pending", "verified").forEach { k ->
                    TextButton(onClick = { userKyc = k }, modifier = Modifier.testTag("admin_kyc_$k")) {
                        Text(k, color = if (userKyc == k) gold400 else gold700, fontWeight = FontWeight.Bold, fontSize = 12.sp)
                    }
                }
            }
            // Zero and negative coin or USD values pass here, unlike the price check. The email is
            // trimmed only after the blank check, so a value of spaces alone is rejected.
            GoldButton(onClick = {
                val coins = userCoins.toDoubleOrNull()
                val usd = userUsd.toDoubleOrNull()
                if (userEmail.isBlank() || coins == null || usd == null) showToast(context, "Enter the email, coins and USD balance")
                else perform { updateUserRequest(userEmail.trim(), coins, usd, userKyc) }
            }, tag = "btn_update_user") { Text("UPDATE USER", fontWeight = FontWeight.Black) }
        }
        AdminSection("DELETE USER") {
            GoldTextField(deleteTarget, { deleteTarget = it }, "admin_delete_target", hint("User code or email"))
            // The same field carries either a user code or an email. It is trimmed and sent as one
            // string.
            GoldButton(onClick = {
                if (deleteTarget.isBlank()) showToast(context, "Enter a user code or email") else perform { deleteUserRequest(deleteTarget.trim()) }
            }, tag = "btn_delete_user", containerColor = crimsonRed) { Text("DELETE USER", fontWeight = FontWeight.Black) }
        }
        AdminSection("MASTER RESET") {
            GoldButton(onClick = { confirmReset = true }, tag = "btn_master_reset", containerColor = crimsonRed) { Text("RESET ALL DATA", fontWeight = FontWeight.Black) }
        }
        AdminSection("SERVER CONNECTION") {
            // The trimmed field is passed even when blank; the field's hint says a blank value
            // means the default address.
            GoldTextField(serverUrl, { serverUrl = it }, "admin_server_url", hint("API base URL (blank: default)"), keyboardType = KeyboardType.Uri)
            GoldButton(onClick = { perform { testServerConnectionRequest(serverUrl.trim()) } }, tag = "btn_test_server") { Text("TEST CONNECTION", fontWeight = FontWeight.Black) }
        }
    }
    // Drawn after the main Column so it sits over the panel. Confirm clears the flag before
    // calling perform, so the dialog closes while the reset request is still running.
    if (confirmReset) {
        AlertDialog(
            onDismissRequest = { confirmReset = false },
            title = { Text("Reset all data?") },
            text = { Text("This clears every user, balance, deposit and message on the server.") },
            confirmButton = {
                TextButton(onClick = { confirmReset = false; perform { masterResetRequest() } }, modifier = Modifier.testTag("btn_confirm_reset")) { Text("RESET") }
            },
            dismissButton = { TextButton(onClick = { confirmReset = false }) { Text("CANCEL") } }
        )
    }
    // The chat overlays the panel while a thread is open. Its onClose clears openThread, which
    // also reloads the lists through the LaunchedEffect.
    openThread?.let { t -> SupportChat(t.user_email, t.user_code, t.user_name, admin = true, onClose = { openThread = null }) }
}
