/*
 * Draws the panel for whichever action tab the shared state has open, then a button that opens
 * that tab's history dialog. Buy and sell share one trade form that converts between USD and coins
 * at the live market price and sends the trade on the IO dispatcher. On success that form writes
 * the returned balances into state, puts a new trade record at the front of the list, fills the
 * order-success data and switches the dialog to the success view. The withdraw and deposit panels
 * come from their own composables.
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.ActionTab
import com.example.data.model.DialogType
import com.example.data.model.TradeActivity
import com.example.data.model.TradeOrderSuccessData
import com.example.data.model.UserProfile
import com.example.data.network.executeTradeRequest
import com.example.ui.BtcwAppState
import com.example.ui.money
import com.example.ui.theme.crimsonRed
import com.example.ui.theme.emeraldGreen
import com.example.ui.theme.gold100
import com.example.ui.theme.gold300
import com.example.util.InvoicePdfGenerator
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// The panel of the open action tab (ActionTab) under the dashboard's tab row.
@Composable
fun ActionTabsPanel(state: BtcwAppState, user: UserProfile) {
    // Read once, so the panel drawn and the history dialog chosen below always agree.
    val tab = state.actionTab
    when (tab) {
        ActionTab.BUY -> TradePanel(state, user, buy = true)
        ActionTab.SELL -> TradePanel(state, user, buy = false)
        ActionTab.WITHDRAW -> WithdrawPanel(state, user)
        ActionTab.DEPOSIT -> DepositPanel(state, user)
        // With no tab open the function returns early, so the history button is skipped too.
        ActionTab.NONE -> return
    }
    // DEPOSIT falls to else, and NONE never reaches here because of the early return above.
    val history = when (tab) {
        ActionTab.BUY -> DialogType.BUY_HISTORY
        ActionTab.SELL -> DialogType.SELL_HISTORY
        ActionTab.WITHDRAW -> DialogType.WITHDRAW_HISTORY
        else -> DialogType.DEPOSIT_HISTORY
    }
    TextButton(onClick = { state.dialog = history }, modifier = Modifier.testTag("btn_tab_history")) {
        // The label uses the enum name, e.g. "VIEW WITHDRAW HISTORY".
        Text("VIEW ${tab.name} HISTORY", color = gold300, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun PanelHeader(title: String, onClose: () -> Unit, closeIcon: @Composable () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        SectionTitle(title, Modifier.weight(1f))
        // The caller supplies the icon, so each panel keeps its own close tint.
        IconButton(onClick = onClose, modifier = Modifier.testTag("btn_close_panel"), content = closeIcon)
    }
}

// BUY takes a USD amount and buys coins at the live price; SELL takes coins and sells them at it.
@Composable
private fun TradePanel(state: BtcwAppState, user: UserProfile, buy: Boolean) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on buy, so a change of direction starts the field empty.
    var amount by remember(buy) { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    val price = state.market.price
    // Empty or unparsable input counts as 0.0, e.g. "abc", which the button then rejects.
    val value = amount.toDoubleOrNull() ?: 0.0
    Gold3DCard {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            PanelHeader(
                if (buy) "BUY BTCW COINS" else "SELL BTCW COINS",
                onClose = { state.actionTab = ActionTab.NONE },
                closeIcon = if (buy) ActionTabsSectionLambdas.getBuyCloseIcon() else ActionTabsSectionLambdas.getSellCloseIcon()
            )
            Text(
                if (buy) "USD balance: $${money(user.usdBalance)} • Amount in USD" else String.format(Locale.US, "Coins held: %.4f BTCW • Coins to sell", user.coins),
                color = gold100, fontSize = 12.sp
            )
            GoldTextField(
                amount, { amount = it }, "trade_amount",
                placeholder = if (buy) ActionTabsSectionLambdas.getBuyAmountHint() else ActionTabsSectionLambdas.getSellCoinsHint(),
                keyboardType = KeyboardType.Decimal
            )
            // Buy previews coins as value / price, e.g. 100 USD at 2.5 shows 40.0000 BTCW; sell
            // previews dollars as value * price, e.g. 5 coins at 2.5 shows $12.50.
            Text(
                if (buy) String.format(Locale.US, "≈ %.4f BTCW at $%.3f", value / price, price)
                else String.format(Locale.US, "≈ $%.2f at $%.3f", value * price, price),
                color = gold100, fontSize = 12.sp
            )
            GoldButton(
                onClick = {
                    if (value <= 0.0) {
                        showToast(context, if (buy) "Enter the USD amount to buy" else "Enter the number of coins to sell")
                    } else scope.launch {
                        // busy feeds enabled below, so the button is disabled while the request
                        // runs.
                        busy = true
                        // Both sides are worked out before sending: buying 100 USD at 2.5 sends 40
                        // coins and 100 USD, while selling 5 coins at 2.5 sends 5 coins and 12.5
                        // USD.
                        val coins = if (buy) value / price else value
                        val usd = if (buy) value else value * price
                        val res = withContext(Dispatchers.IO) {
                            // The current balances and the price read at composition travel with
                            // the request, and the last argument is null on every call from here.
                            executeTradeRequest(user.coins, user.usdBalance, user.email, if (buy) "buy" else "sell", coins, price, usd, null)
                        }
                        busy = false
                        val balances = res.data
                        // A failure, or a success that carries no balances, only shows a toast,
                        // and state is left unchanged.
                        if (!res.success || balances == null) {
                            showToast(context, res.message)
                            return@launch
                        }
                        // first is the new coin count and second the new USD balance; with no user
                        // in state this stays null.
                        state.user = state.user?.copy(coins = balances.first, usdBalance = balances.second)
                        val kind = if (buy) "BUY" else "SELL"
                        // Keeps only the text after the last dash of a fresh invoice number, e.g.
                        // a number ending in -0042 gives INV-BUY-0042.
                        val orderId = "INV-$kind-" + InvoicePdfGenerator.generateInvoiceNumber().substringAfterLast('-')
                        val trade = TradeActivity(id = orderId, traderName = user.name, userIdCode = user.id, action = "$kind ORDER",
                            coins = coins, usdValue = usd, rate = price, detail = if (buy) "Buy Order" else "Sell Order")
                        // The newest trade goes to index 0, and its location is set only when the
                        // user has a non-blank state.
                        state.trades.add(0, if (user.state.isBlank()) trade else trade.copy(location = user.state))
                        state.orderSuccess = TradeOrderSuccessData(kind, orderId, coins, usd, usd * 100.0, price, InvoicePdfGenerator.getCurrentFormattedDateTime())
                        // The field is cleared before the success dialog opens, so the next trade
                        // starts empty.
                        amount = ""
                        state.dialog = DialogType.ORDER_SUCCESS
                    }
                },
                tag = "btn_trade",
                enabled = !busy,
                containerColor = if (buy) emeraldGreen else crimsonRed,
                content = if (buy) ActionTabsSectionLambdas.getBuyButtonContent() else ActionTabsSectionLambdas.getSellButtonContent()
            )
        }
    }
}
