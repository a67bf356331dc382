package com.example.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.ReferralStats
import com.example.data.model.UserProfile
import com.example.ui.components.AuthPanel
import com.example.ui.theme.gold100
import com.example.ui.theme.gold400
import com.example.ui.theme.obsidianBlack
import java.util.Locale

// The root of the app: it holds the session and shows the sign-in screen or the main screen.
@Composable
fun BtcwApp(initialRefCode: String) {
    var user by remember { mutableStateOf<UserProfile?>(null) }
    var referralStats by remember { mutableStateOf(ReferralStats()) }
    Box(Modifier.fillMaxSize().background(obsidianBlack).safeDrawingPadding()) {
        val profile = user
        if (profile == null) {
            AuthPanel(initialRefCode, onLoggedIn = { p, r -> user = p; referralStats = r })
        } else {
            Column(Modifier.padding(20.dp)) {
                Text(profile.name, color = gold400, fontSize = 20.sp, fontWeight = FontWeight.Black)
                Text("ID: ${profile.id}", color = gold100)
                Text("$" + String.format(Locale.US, "%.2f", profile.usdBalance), color = gold100)
            }
        }
    }
}
