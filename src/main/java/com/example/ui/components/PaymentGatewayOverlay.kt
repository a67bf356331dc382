/*
 * Covers the screen with the payment gateway page whenever state.gatewayUrl is set; clearing that
 * field is the only way the overlay closes. The toolbar's back, refresh, browser and close buttons
 * act on the WebView that AndroidView creates and stores in webView. isLoading is shared with
 * PaymentGatewayWebViewClient, together with the close action and a toast callback. The title
 * shows the loading text while isLoading is true.
 */
package com.example.ui.components

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.example.data.network.BtcwApiService
import com.example.ui.BtcwAppState
import com.example.ui.theme.gold300
import com.example.ui.theme.gold400
import com.example.ui.theme.obsidianBlack

// The payment gateway page of an INR deposit, in an in-app WebView over the whole screen.
@Composable
fun PaymentGatewayOverlay(state: BtcwAppState) {
    // A null gatewayUrl means no payment is in progress, and the overlay draws nothing.
    val gatewayUrl = state.gatewayUrl ?: return
    // The same resolved address feeds both the WebView and the external browser, so both open the
    // same page.
    val url = BtcwApiService.resolveUrl(gatewayUrl)
    val context = LocalContext.current
    // Keyed on url, so a new gateway address starts out in the loading state again.
    val isLoading = remember(url) { mutableStateOf(true) }
    // This stays null until the factory runs. Until then, back closes the overlay and refresh does
    // nothing.
    var webView by remember { mutableStateOf<WebView?>(null) }
    val close = { state.gatewayUrl = null }
    Column(Modifier.fillMaxSize().background(obsidianBlack).testTag("payment_gateway")) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // goBack returns Unit and is never null, so the elvis runs close only when there is no
            // WebView or no page to go back to.
            IconButton(onClick = { webView?.takeIf { it.canGoBack() }?.goBack() ?: close() }, content = ActionTabsSectionLambdas.getGatewayBackIcon())
            Text(if (isLoading.value) "Loading gateway…" else "UPI PAYMENT GATEWAY", color = gold400, fontSize = 13.sp,
                fontWeight = FontWeight.Black, modifier = Modifier.weight(1f))
            IconButton(onClick = { webView?.reload() }, content = ActionTabsSectionLambdas.getGatewayRefreshIcon())
            // Hands the same url to an external activity through ACTION_VIEW and leaves the
            // overlay open.
            IconButton(onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }, modifier = Modifier.testTag("gateway_browser"),
                content = ActionTabsSectionLambdas.getGatewayOpenInBrowserIcon())
            IconButton(onClick = close, modifier = Modifier.testTag("gateway_close"), content = ActionTabsSectionLambdas.getGatewayCloseIcon())
        }
        // There is no update block, so loadUrl runs only when the view is first created. A later
        // change of url resets isLoading but does not reload the page.
        AndroidView(
            factory = { ctx ->
                WebView(ctx).apply {
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    // The toast lambda uses the composable's context, while the client also
                    // receives the view's own ctx.
                    webViewClient = PaymentGatewayWebViewClient({ showToast(context, it) }, close, isLoading, ctx)
                    loadUrl(url)
                    // Storing the instance is what lets the toolbar's back and refresh buttons
                    // reach this WebView.
                    webView = this
                }
            },
            modifier = Modifier.fillMaxSize().background(gold300)
        )
    }
}
