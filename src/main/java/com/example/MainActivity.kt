/*
 * Resolves a referral code when the activity is launched and shows the Compose app with it, using
 * a fixed default when no code is found. The lookup tries five sources in order and stops at the
 * first hit: the URI query parameters "ref" and then "referral", the "ref" intent extra, a pattern
 * in the installed APK path, and then clipboard text. onCreate always renders the app, while
 * onNewIntent re-renders it only when the new intent yields a code.
 */
package com.example

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.example.ui.BtcwApp
import com.example.ui.theme.MyApplicationTheme
import java.util.Locale

class MainActivity : ComponentActivity() {
    /**
     * Keeps the last code passed to BtcwApp, so a later intent without a code leaves it in place.
     */
    private var initialRefCodeState: String = "BTCW61072"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        val parsedRef = extractReferralCode(intent)
        // A null or blank result falls back to the default, so BtcwApp never gets an empty code at
        // launch.
        initialRefCodeState = if (!parsedRef.isNullOrBlank()) parsedRef else "BTCW61072"

        setContent {
            MyApplicationTheme(darkTheme = false, dynamicColor = false) {
                BtcwApp(initialRefCode = initialRefCodeState)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent, so later reads of intent see the new one.
        setIntent(intent)
        val parsedRef = extractReferralCode(intent)
        // When no code is found, the state and the shown content stay as they were.
        if (!parsedRef.isNullOrBlank()) {
            initialRefCodeState = parsedRef
            setContent {
                MyApplicationTheme(darkTheme = false, dynamicColor = false) {
                    BtcwApp(initialRefCode = initialRefCodeState)
                }
            }
        }
    }

    private fun extractReferralCode(intent: Intent?): String? {
        // 1. Query parameters of the launching URI
        var refCode = intent?.data?.getQueryParameter("ref")
        if (refCode == null) refCode = intent?.data?.getQueryParameter("referral")

        // 2. Intent extra
        if (refCode == null) refCode = intent?.getStringExtra("ref")

        // 3. Code embedded in the installed APK path
        if (refCode.isNullOrBlank()) {
            val path = applicationInfo?.sourceDir ?: packageCodePath
            if (path != null) {
                // The match is case-insensitive and is uppercased, so a path containing
                // "btcw12345" gives "BTCW12345".
                val regex = Regex("BTCW[0-9]{4,6}", RegexOption.IGNORE_CASE)
                val match = regex.find(path)
                if (match != null) {
                    refCode = match.value.uppercase(Locale.ROOT)
                }
            }
        }

        // 4. Clipboard Extraction (for manually copied links/codes before download)
        if (refCode.isNullOrBlank()) {
            try {
                val clipboard =
                    getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                // Only the first clip item is read, and a missing clipboard or clip becomes an
                // empty string.
                val clipText = clipboard?.primaryClip?.getItemAt(0)?.text?.toString() ?: ""
                // The code must follow ref=, referral= or code=, or start the text, so
                // "code=btcw7a9" gives "BTCW7A9".
                val regex = Regex("(?:ref=|referral=|code=|^)(BTCW[0-9A-Za-z_-]{3,12})", RegexOption.IGNORE_CASE)
                val match = regex.find(clipText)
                if (match != null) {
                    refCode = match.groupValues[1].uppercase(Locale.ROOT)
                }
            } catch (e: Exception) {
                // Ignore clipboard access/security exceptions
            }
        }

        // The result may be null or blank, and the callers apply the default.
        return refCode
    }
}
