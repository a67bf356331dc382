/*
 * Shows one of four transaction histories in a dialog and turns a tapped row into invoice data.
 * historyKinds maps each history DialogType to the kind string sent to getTransactions, an invoice
 * prefix and a display label. HistoryDialog reads that map with getValue, so it throws for any
 * other type; isHistory lets callers check first. Items load once per type. A tap stores the
 * invoice in state and switches the dialog to INVOICE_RECEIPT.
 */
package com.example.ui.components

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.DialogType
import com.example.data.model.TransactionItem
import com.example.data.network.getTransactions
import com.example.ui.BtcwAppState
import com.example.ui.theme.gold100
import com.example.ui.theme.gold400
import com.example.ui.theme.gold700
import com.example.util.InvoiceData

/**
 * Each Triple holds, in order, the kind for the server query, the invoice-number prefix, and the
 * label used in the title and as the invoice's transactionType.
 */
private val historyKinds = mapOf(
    DialogType.DEPOSIT_HISTORY to Triple("deposit", "DEP", "DEPOSIT"),
    DialogType.WITHDRAW_HISTORY to Triple("withdraw", "WTH", "WITHDRAWAL"),
    DialogType.BUY_HISTORY to Triple("buy", "BUY", "BUY ORDER"),
    DialogType.SELL_HISTORY to Triple("sell", "SELL", "SELL ORDER")
)

/**
 * True only for the four types in historyKinds.
 */
fun isHistory(type: DialogType) = type in historyKinds

/**
 * Example: id "ab-12_cd34ef" keeps its letters and digits, giving "ab12cd34ef". The last six,
 * upper-cased, are "CD34EF", so the invoice is "INV-DEP-CD34EF"; an id with fewer than six keeps
 * them all. For the amount, "$1,250.50" becomes "1250.50", which is 1250.5. Text that does not
 * parse, such as "1.2.3" or "", gives 0.0.
 */
fun TransactionItem.toInvoiceData(prefix: String, kind: String) = InvoiceData(
    invoiceNo = "INV-$prefix-" + id.filter { it.isLetterOrDigit() }.takeLast(6).uppercase(),
    transactionType = kind,
    amountUsd = amount.filter { it.isDigit() || it == '.' }.toDoubleOrNull() ?: 0.0,
    networkOrMethod = extra,
    txIdOrUtr = detail,
    status = status,
    dateTimeStr = date,
    orderId = id
)

// The user's deposits, withdrawals, buys or sells from getTransactions; a row opens its invoice.
@Composable
fun HistoryDialog(state: BtcwAppState, type: DialogType) {
    // With no signed-in user, nothing is drawn and state.dialog is left as it was.
    val user = state.user ?: return
    val (kind, prefix, label) = historyKinds.getValue(type)
    // null means still loading and is kept apart from an empty result. The value is remembered per
    // type, so switching to another history shows "Loading…" again.
    var items by remember(type) { mutableStateOf<List<TransactionItem>?>(null) }
    var error by remember(type) { mutableStateOf("") }
    // orEmpty makes a failed call end in an empty list, so the loading text always gives way. The
    // server message is kept only when success is false.
    LaunchedEffect(type) {
        val res = getTransactions(user.email, kind)
        items = res.data.orEmpty()
        if (!res.success) error = res.message
    }
    // "BUY ORDER HISTORY" becomes "BUY HISTORY", while "DEPOSIT HISTORY" passes through unchanged.
    GoldDialog("$label HISTORY".replace("ORDER ", ""), onClose = { state.dialog = DialogType.NONE }) {
        val list = items
        when {
            list == null -> Text("Loading…", color = gold100)
            // A stored error replaces the "No … yet" text. If a failed call still returned rows,
            // the rows show and the error is not displayed.
            list.isEmpty() -> Text(error.ifBlank { "No $kind transactions yet" }, color = gold100, modifier = Modifier.testTag("history_empty"))
            else -> list.forEach { item ->
                Column(
                    Modifier.fillMaxWidth().border(1.dp, gold700, RoundedCornerShape(10.dp)).testTag("history_row")
                        .clickable { state.invoice = item.toInvoiceData(prefix, label); state.dialog = DialogType.INVOICE_RECEIPT }
                        .padding(8.dp)
                ) {
                    // Amount and status appear exactly as the server sent them. The parsed number
                    // is used only inside the invoice.
                    Text("${item.amount} • ${item.status}", color = gold400, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    Text(item.detail, color = gold100, fontSize = 11.sp)
                    Text("${item.date} ${item.extra}", color = gold100, fontSize = 11.sp)
                }
            }
        }
    }
}
