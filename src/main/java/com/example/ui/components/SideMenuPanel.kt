/*
 * Draws the side menu as a 290dp scrollable column beside a dimmed area that closes it when
 * tapped. Every entry acts through BtcwAppState. open sets state.dialog and clears menuOpen in one
 * step, while the photo picker and the ad reward write a copied user into state.user. The admin
 * entry sets adminOpen. Name, id and photo are read from the user parameter but written to
 * state.user, so the display changes only when the caller passes the updated profile back in.
 */
package com.example.ui.components

import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.BuildConfig
import com.example.data.model.DialogType
import com.example.data.model.UserProfile
import com.example.data.network.claimAdReward
import com.example.ui.BtcwAppState
import com.example.ui.theme.crimsonRed
import com.example.ui.theme.darkCardBg
import com.example.ui.theme.gold100
import com.example.ui.theme.gold300
import com.example.ui.theme.gold400
import com.example.ui.theme.gold700
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows the stored photo as a 64dp circle, or a person icon in the same circle when there is no
 * photo or it cannot be read.
 */
@Composable
fun ProfilePhoto(uri: String?, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Decoded once per uri, during composition, and kept across recompositions. A throwing open or
    // decode, a null stream or an undecodable image all end as null, which selects the
    // placeholder.
    val bitmap = remember(uri) {
        uri?.let { runCatching { context.contentResolver.openInputStream(Uri.parse(it))?.use(BitmapFactory::decodeStream) }.getOrNull() }
    }
    // Both branches keep the size and clip, but only the placeholder adds a background. The test
    // tags tell tests which branch was drawn.
    if (bitmap != null) {
        Image(bitmap.asImageBitmap(), contentDescription = "Profile photo", contentScale = ContentScale.Crop,
            modifier = modifier.size(64.dp).clip(CircleShape).testTag("profile_photo"))
    } else {
        Icon(Icons.Filled.Person, contentDescription = "No profile photo", tint = gold400,
            modifier = modifier.size(64.dp).clip(CircleShape).background(darkCardBg).testTag("profile_photo_placeholder"))
    }
}

/**
 * The side menu: the user's name, id and photo, and the entries of the account dialogs, the
 * histories, support, the ad reward and the admin panel.
 */
@Composable
fun SideMenuPanel(state: BtcwAppState, user: UserProfile, onLogOut: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val close = { state.menuOpen = false }
    // Sets the dialog before closing, so one click both shows the dialog and hides the menu.
    val open = { type: DialogType -> state.dialog = type; close() }
    // A cancelled pick returns null and leaves the photo unchanged. With no user in state the copy
    // is skipped, so nothing is stored.
    val pickPhoto = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) state.user = state.user?.copy(profileImgUri = uri.toString())
    }
    // One colour set shared by the change-photo and profile-details buttons.
    val entryColors = ButtonDefaults.buttonColors(containerColor = gold700, contentColor = gold100)
    Row(Modifier.fillMaxSize()) {
        Column(
            Modifier.width(290.dp).fillMaxHeight().background(darkCardBg)
                .verticalScroll(rememberScrollState()).padding(16.dp).testTag("side_menu"),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                ProfilePhoto(user.profileImgUri)
                Column(Modifier.weight(1f).padding(start = 10.dp)) {
                    Text(user.name, color = gold400, fontSize = 16.sp, fontWeight = FontWeight.Black, modifier = Modifier.testTag("menu_name"))
                    Text(user.id, color = gold100, fontSize = 12.sp, modifier = Modifier.testTag("menu_id"))
                }
                IconButton(onClick = close, modifier = Modifier.testTag("btn_close_menu"), content = SideMenuDrawerLambdas.getCloseMenuIcon())
            }
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                Button(onClick = { pickPhoto.launch("image/*") }, colors = entryColors, modifier = Modifier.testTag("btn_change_photo"),
                    content = SideMenuDrawerLambdas.getChangePhotoContent())
                Button(onClick = { open(DialogType.PROFILE_DETAILS) }, colors = entryColors, modifier = Modifier.testTag("btn_profile_details"),
                    content = SideMenuDrawerLambdas.getProfileDetailsContent())
            }
            // Each test tag comes from the enum name, e.g. DEPOSIT_HISTORY gives
            // "menu_deposit_history", so renaming a DialogType constant changes the tag that tests
            // look for.
            listOf(
                "🪪 KYC Verification" to DialogType.KYC,
                "💬 Support Chat" to DialogType.SUPPORT_CHAT,
                "📥 Deposit History" to DialogType.DEPOSIT_HISTORY,
                "📤 Withdrawal History" to DialogType.WITHDRAW_HISTORY,
                "🟢 Buy History" to DialogType.BUY_HISTORY,
                "🔴 Sell History" to DialogType.SELL_HISTORY,
                "📜 Terms & Conditions" to DialogType.TERMS,
                "ℹ️ About" to DialogType.ABOUT
            ).forEach { (label, type) ->
                TextButton(onClick = { open(type) }, modifier = Modifier.fillMaxWidth().testTag("menu_${type.name.lowercase()}")) {
                    Text(label, color = gold300, fontSize = 13.sp, fontWeight = FontWeight.Bold, modifier = Modifier.fillMaxWidth())
                }
            }
            // Stands for a completed rewarded ad: showing the ad itself is the ad service's part.
            TextButton(onClick = {
                scope.launch {
                    // The network call runs on the IO dispatcher. The state writes and the toast
                    // that follow run back in the composition's scope.
                    val res = withContext(Dispatchers.IO) { claimAdReward(user.email, user.id) }
                    // The returned value replaces usdBalance rather than being added to it. With
                    // no data the balance stays as it was, but the server message is toasted in
                    // both cases.
                    res.data?.let { state.user = state.user?.copy(usdBalance = it) }
                    showToast(context, res.message)
                }
            }, modifier = Modifier.fillMaxWidth().testTag("menu_ad_reward")) {
                Text("🎬 Watch Ad & Earn", color = gold300, fontSize = 13.sp, fontWeight = FontWeight.Bold, modifier = Modifier.fillMaxWidth())
            }
            // This build is the admin app, which carries the admin tools.
            if (BuildConfig.APPLICATION_ID.endsWith(".admin")) {
                // Reached only when the application id ends in ".admin". The menu closes first and
                // then the admin panel opens.
                TextButton(onClick = { close(); state.adminOpen = true }, modifier = Modifier.fillMaxWidth().testTag("menu_admin")) {
                    Text("🛡️ Admin Panel", color = gold300, fontSize = 13.sp, fontWeight = FontWeight.Bold, modifier = Modifier.fillMaxWidth())
                }
            }
            // Clears menuOpen before calling onLogOut, so the menu is already closed by the time
            // the log-out action runs.
            Button(onClick = { close(); onLogOut() }, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4C1D95), contentColor = Color.White),
                modifier = Modifier.fillMaxWidth().testTag("btn_logout"), content = SideMenuDrawerLambdas.getLogoutContent())
            // Only opens the DELETE_ACCOUNT dialog; this click deletes nothing itself.
            Button(onClick = { open(DialogType.DELETE_ACCOUNT) }, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF450A0A), contentColor = crimsonRed),
                modifier = Modifier.fillMaxWidth().testTag("btn_delete_account"), content = SideMenuDrawerLambdas.getDeleteAccountContent())
        }
        // weight(1f) gives this scrim the rest of the row beside the 290dp panel. Tapping it
        // closes the menu without opening anything.
        Box(Modifier.weight(1f).fillMaxHeight().background(Color.Black.copy(alpha = 0.6f)).clickable(onClick = close))
    }
}
