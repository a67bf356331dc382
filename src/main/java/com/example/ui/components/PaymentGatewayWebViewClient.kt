/*
 * Drives a WebView that shows a payment page. It closes the screen once navigation reaches a
 * return URL and hands app-scheme links to external apps. Both page-finished and navigation
 * callbacks run the same case-insensitive substring check, so a return URL is caught however it is
 * reached. The loading flag belongs to the caller and is cleared only when a page finishes. The
 * given context is used to start the external activities.
 */
package com.example.ui.components

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class PaymentGatewayWebViewClient(
    private val onShowToast: (String) -> Unit,
    private val onClose: () -> Unit,
    private val isLoading: androidx.compose.runtime.MutableState<Boolean>,
    private val ctx: android.content.Context
) : WebViewClient() {
    /**
     * Returns true only after it has toasted and closed. Matching looks for substrings anywhere in
     * the lowercased URL, query included, so "?Status=SUCCESS" matches. The host clause matches
     * any URL containing "tradehub.example" unless it also names one of the excluded pages.
     */
    private fun checkAndAutoCloseOnReturn(targetUrl: String?): Boolean {
        if (targetUrl == null) return false
        val urlLower = targetUrl.lowercase()
        val isMerchantReturn = urlLower.contains("utr_submitted") ||
                urlLower.contains("status=success") ||
                urlLower.contains("status=approved") ||
                urlLower.contains("order_status=approved") ||
                urlLower.contains("order_status=success") ||
                urlLower.contains("payment_success") ||
                urlLower.contains("payment_approved") ||
                urlLower.contains("submit_deposit") ||
                (urlLower.contains("tradehub.example") && !urlLower.contains("watchpays_pay.php") && !urlLower.contains("watchpays_order.php") && !urlLower.contains("payportal.example"))
        
        if (isMerchantReturn) {
            onShowToast("⚡ UTR Submitted / Payment Processing! Returning to App...")
            onClose()
            return true
        }
        return false
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // Cleared for every finished page, even one that then triggers a close.
        isLoading.value = false
        // Checked here as well to catch return pages that never pass through
        // shouldOverrideUrlLoading, such as a load started by loadUrl.
        checkAndAutoCloseOnReturn(url)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // A missing request or URL lets the WebView load normally.
        val reqUrl = request?.url?.toString() ?: return false
        
        // 1. Check for merchant completion/callback (triggers auto-close!)
        if (checkAndAutoCloseOnReturn(reqUrl)) {
            // Returning true keeps the WebView from loading the return page after the screen
            // closes.
            return true
        }
        
        // 2. Intercept deep links / native payment app intents (e.g. upi://, intent://)
        if (reqUrl.startsWith("upi://") || reqUrl.startsWith("intent://") || reqUrl.startsWith("whatsapp://") || reqUrl.startsWith("phonepe://") || reqUrl.startsWith("paytmmp://") || reqUrl.startsWith("gpay://")) {
            try {
                val intent = if (reqUrl.startsWith("intent://")) {
                    android.content.Intent.parseUri(reqUrl, android.content.Intent.URI_INTENT_SCHEME)
                        .apply { addCategory(android.content.Intent.CATEGORY_BROWSABLE); component = null; selector = null }
                } else android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(reqUrl))
                // Other listed schemes open as a plain ACTION_VIEW on the URI.
                ctx.startActivity(intent)
                // Consumed after launching, so the WebView does not also try to load the URI.
                return true
            } catch (e: Exception) {
                // No app takes the link: the WebView can't load its scheme either
                onShowToast("No payment app found")
                return true
            }
        }
        // All other URLs, such as http and https pages, load inside the WebView.
        return false
    }
}
