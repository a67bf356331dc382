/*
 * Shows whichever dialog the shared app state's dialog field selects, using data the state already
 * holds: update info, the last order result, or an invoice. Every dialog is built on GoldDialog,
 * which makes a dialog undismissable when it is given no close action. Closing sets dialog back to
 * NONE. The order dialog moves on to the invoice by storing InvoiceData in state.invoice before
 * switching the dialog type. InvoiceDialog builds its PDF lazily, once per invoice, and reuses the
 * file for opening, sharing and email.
 */
package com.example.ui.components

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.example.data.model.DialogType
import com.example.data.model.TradeOrderSuccessData
import com.example.data.model.UserProfile
import com.example.ui.BtcwAppState
import com.example.ui.money
import com.example.ui.theme.darkCardBg
import com.example.ui.theme.gold100
import com.example.ui.theme.gold400
import com.example.util.InvoiceData
import com.example.util.InvoicePdfGenerator
import java.io.File
import java.util.Locale

// The dialog that BtcwApp's DialogType names, over whichever screen is shown.
@Composable
fun AppDialogs(state: BtcwAppState, onLogOut: () -> Unit) {
    // If the data a branch needs is null, or there is no user for the invoice or account dialogs,
    // nothing is drawn while state.dialog stays set.
    val close = { state.dialog = DialogType.NONE }
    val user = state.user
    when (state.dialog) {
        DialogType.APP_UPDATE -> state.appUpdate?.let { info ->
            val context = LocalContext.current
            // A forced update passes no close action. GoldDialog then hides the close icon and
            // ignores back presses and outside taps, leaving only the update button.
            GoldDialog("UPDATE AVAILABLE", onClose = if (info.isForceUpdate) null else close) {
                Text(info.updateTitle, color = gold400, fontWeight = FontWeight.Black)
                Text(info.updateNotes, color = gold100, fontSize = 13.sp)
                Text("Version ${info.latestVersion} (${info.versionCode})", color = gold100, fontSize = 12.sp, modifier = Modifier.testTag("update_version"))
                // Opens apkUrl with ACTION_VIEW, leaving the link to whatever app handles it.
                GoldButton(onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(info.apkUrl))) }, tag = "btn_update_now") {
                    Text("UPDATE NOW", fontWeight = FontWeight.Black)
                }
            }
        }
        DialogType.ORDER_SUCCESS -> state.orderSuccess?.let { order ->
            GoldDialog("${order.orderType} ORDER ${order.status.uppercase()}", onClose = close) {
                DetailLine("Order", order.transactionId)
                // Locale.US keeps a dot as the decimal separator on every device. For example 0.5
                // coins shows as 0.5000 BTCW, and a rate of 10.5 shows as $10.500.
                DetailLine("Coins", String.format(Locale.US, "%.4f BTCW", order.coins))
                DetailLine("Amount", "$${money(order.usdAmount)} (₹${money(order.inrAmount)})")
                DetailLine("Rate", String.format(Locale.US, "$%.3f", order.executionRate))
                DetailLine("Time", order.dateTimeStr)
                // The invoice must be stored before the type changes, because the INVOICE_RECEIPT
                // branch draws nothing while state.invoice is null.
                GoldButton(onClick = { state.invoice = order.toInvoiceData(); state.dialog = DialogType.INVOICE_RECEIPT }, tag = "btn_view_invoice") {
                    Text("VIEW INVOICE", fontWeight = FontWeight.Black)
                }
            }
        }
        DialogType.INVOICE_RECEIPT -> state.invoice?.let { invoice ->
            if (user != null) InvoiceDialog(invoice, user, close)
        }
        else -> if (isHistory(state.dialog)) HistoryDialog(state, state.dialog) else if (user != null) AccountDialog(state, user, onLogOut)
    }
}

/**
 * transactionId fills the invoice number, the reference and the order id, and the method is a
 * fixed market label. For example, orderType BUY gives the type "BUY ORDER".
 */
fun TradeOrderSuccessData.toInvoiceData() = InvoiceData(
    invoiceNo = transactionId,
    transactionType = "$orderType ORDER",
    amountUsd = usdAmount,
    amountInr = inrAmount,
    networkOrMethod = "BTCW Spot Market",
    txIdOrUtr = transactionId,
    status = status,
    dateTimeStr = dateTimeStr,
    orderId = transactionId,
    coins = coins,
    rate = executionRate
)

@Composable
fun GoldDialog(
    title: String,
    onClose: (() -> Unit)?,
    closeIcon: @Composable () -> Unit = { Icon(Icons.Filled.Close, contentDescription = "Close", tint = gold400) },
    content: @Composable ColumnScope.() -> Unit
) {
    // Back presses and outside taps dismiss only when onClose exists; onDismissRequest still
    // guards the call with a null check.
    Dialog(
        onDismissRequest = { onClose?.invoke() },
        properties = DialogProperties(dismissOnBackPress = onClose != null, dismissOnClickOutside = onClose != null)
    ) {
        Column(
            Modifier.background(darkCardBg, RoundedCornerShape(16.dp)).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                SectionTitle(title, Modifier.weight(1f).testTag("dialog_title"))
                if (onClose != null) {
                    // closeIcon lets a caller swap the icon while keeping the same tag and close
                    // action.
                    IconButton(onClick = onClose, modifier = Modifier.testTag("btn_close_dialog"), content = closeIcon)
                }
            }
            content()
        }
    }
}

@Composable
fun DetailLine(label: String, value: String) {
    Row {
        Text("$label: ", color = gold400, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        Text(value, color = gold100, fontSize = 12.sp)
    }
}

// The receipt of an order, deposit or withdrawal, with InvoicePdfGenerator's actions.
@Composable
private fun InvoiceDialog(invoice: InvoiceData, user: UserProfile, onClose: () -> Unit) {
    val context = LocalContext.current
    // Keyed on invoice, so a different invoice starts with no file, while the same invoice keeps
    // its file across recompositions.
    var pdf by remember(invoice) { mutableStateOf<File?>(null) }
    // Returns the cached file or generates one. A null result is not cached, so each later tap
    // tries again.
    val pdfFile = { pdf ?: InvoicePdfGenerator.generateInvoicePdf(context, user, invoice).also { pdf = it } }
    GoldDialog("INVOICE ${invoice.invoiceNo}", onClose) {
        DetailLine("Type", invoice.transactionType)
        DetailLine("Amount", "$${money(invoice.amountUsd)} (₹${money(invoice.amountInr)})")
        DetailLine("Method", invoice.networkOrMethod)
        DetailLine("Ref", invoice.txIdOrUtr)
        DetailLine("Status", invoice.status)
        DetailLine("Date", invoice.dateTimeStr)
        // Shows the file name on success, or a failure message when the generator returns null.
        GoldButton(onClick = {
            val file = pdfFile()
            showToast(context, if (file != null) "Invoice PDF saved: ${file.name}" else "Could not create the invoice PDF")
        }, tag = "btn_invoice_pdf") { Text("GENERATE PDF", fontWeight = FontWeight.Black) }
        // Does nothing when no PDF could be made.
        GoldButton(onClick = { pdfFile()?.let { InvoicePdfGenerator.openPdf(context, it) } }, tag = "btn_invoice_open") { Text("OPEN PDF", fontWeight = FontWeight.Black) }
        // Share and email pass the file even when it is null, leaving that case to the generator's
        // methods.
        GoldButton(onClick = { InvoicePdfGenerator.shareInvoice(context, invoice, pdfFile(), user) }, tag = "btn_invoice_share") { Text("SHARE", fontWeight = FontWeight.Black) }
        GoldButton(onClick = { InvoicePdfGenerator.sendEmailInvoice(context, user, invoice, pdfFile()) }, tag = "btn_invoice_email") { Text("EMAIL", fontWeight = FontWeight.Black) }
        // SMS and WhatsApp send only the invoice details and never trigger PDF generation.
        GoldButton(onClick = { InvoicePdfGenerator.sendSmsNotification(context, user, invoice) }, tag = "btn_invoice_sms") { Text("SMS", fontWeight = FontWeight.Black) }
        GoldButton(onClick = { InvoicePdfGenerator.sendWhatsAppNotification(context, user, invoice) }, tag = "btn_invoice_whatsapp") { Text("WHATSAPP", fontWeight = FontWeight.Black) }
    }
}
