/*
 * Holds the app's shared session state and the root composable that chooses between the
 * maintenance message, sign-in and the dashboard. BtcwAppState is observable Compose state that
 * screens read and write directly, and the root remembers a single instance of it. Two launched
 * effects feed that state: an update check at start, and a three-second poll that runs while a
 * user is logged in and stops on logout or when the account has been deleted. The admin panel, the
 * side menu, the payment overlay and the dialogs draw over the main content in the same box.
 */
package com.example.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.BuildConfig
import com.example.data.model.ActionTab
import com.example.data.model.AppUpdateInfo
import com.example.data.model.CandleData
import com.example.data.model.DialogType
import com.example.data.model.ReferralStats
import com.example.data.model.TradeActivity
import com.example.data.model.TradeOrderSuccessData
import com.example.data.model.UserProfile
import com.example.data.network.BtcwApiService
import com.example.data.network.checkAppUpdate
import com.example.data.network.getLiveMarketPrice
import com.example.data.network.getUserState
import com.example.data.network.getWallet
import com.example.ui.components.AdminPanel
import com.example.ui.components.AppDialogs
import com.example.ui.components.AuthPanel
import com.example.ui.components.PaymentGatewayOverlay
import com.example.ui.components.SideMenuPanel
import com.example.ui.components.showToast
import com.example.ui.theme.gold400
import com.example.ui.theme.obsidianBlack
import com.example.util.InvoiceData
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// The session and what the screens share: the logged-in user, the open dialog and tab, the market.
class BtcwAppState {
    var user by mutableStateOf<UserProfile?>(null)
    var referralStats by mutableStateOf(ReferralStats())
    var dialog by mutableStateOf(DialogType.NONE)
    var actionTab by mutableStateOf(ActionTab.NONE)
    /**
     * Shown until the first poll: price 10.0, trend up, referral 15%, and minimum deposit and
     * withdrawal of 10.0.
     */
    var market by mutableStateOf(BtcwApiService.MarketPriceResponse(10.0, true, 15.0, 10.0, 10.0))
    /**
     * Snapshot lists, so adding or removing points recomposes the chart; addPrice keeps both at no
     * more than 30 entries.
     */
    val pricePoints = mutableStateListOf<Float>()
    val candles = mutableStateListOf<CandleData>()
    val trades = mutableStateListOf<TradeActivity>()
    var orderSuccess by mutableStateOf<TradeOrderSuccessData?>(null)
    var invoice by mutableStateOf<InvoiceData?>(null)
    var gatewayUrl by mutableStateOf<String?>(null)
    var menuOpen by mutableStateOf(false)
    var adminOpen by mutableStateOf(false)
    var appUpdate by mutableStateOf<AppUpdateInfo?>(null)
    var notice by mutableStateOf("Welcome to BTCW COINS: instant deposits, live trading and secure withdrawals.")

    /**
     * Replaces the whole profile, whereas applySync merges into it.
     */
    fun logIn(profile: UserProfile, stats: ReferralStats) {
        user = profile
        referralStats = stats
    }

    // A wallet sync carries no photo or payout details, and phone and state only where the backend sends them,
    // so it is merged into the profile.
    fun applySync(synced: BtcwApiService.LoginResult) {
        val p = synced.profile
        // With no user logged in the profile part of a sync is dropped, so a poll that ends after
        // logout cannot log anyone back in; the referral stats below are still replaced.
        user = user?.let {
            it.copy(
                name = p.name, id = p.id, coins = p.coins, usdBalance = p.usdBalance, kycStatus = p.kycStatus, dob = p.dob,
                docType = p.docType, docNumber = p.docNumber, address = p.address, phone = p.phone.ifEmpty { it.phone },
                state = p.state.ifEmpty { it.state }
            )
        }
        referralStats = synced.referralStats
    }

    /**
     * Market data, chart points, notice, update info, order result and invoice are left as they
     * are and carry over to the next login.
     */
    fun logOut() {
        user = null
        referralStats = ReferralStats()
        dialog = DialogType.NONE
        gatewayUrl = null
        menuOpen = false
        adminOpen = false
        actionTab = ActionTab.NONE
        trades.clear()
    }

    // A polled price becomes the next point and candle of the chart (the last 30 are kept).
    fun addPrice(price: Double) {
        val close = price.toFloat()
        // Each candle opens at the previous close, so high and low span only those two prices, and
        // the first candle opens and closes at the same price: a previous close of 10.2 and a new
        // price of 10.5 give open 10.2, high 10.5, low 10.2.
        val open = candles.lastOrNull()?.close ?: close
        candles.add(CandleData(open = open, high = maxOf(open, close), low = minOf(open, close), close = close,
            timeLabel = SimpleDateFormat("HH:mm:ss", Locale.US).format(Date())))
        pricePoints.add(close)
        // Dropping the front after each add keeps the 30 newest; both lists grow together, so they
        // stay aligned.
        if (candles.size > 30) candles.removeAt(0)
        if (pricePoints.size > 30) pricePoints.removeAt(0)
    }
}

// The root of the app: it holds the session and shows the sign-in screen or the dashboard.
@Composable
fun BtcwApp(initialRefCode: String) {
    val context = LocalContext.current
    // remember keeps one state object across recompositions, but a recreated activity starts a new
    // one.
    val state = remember { BtcwAppState() }
    val user = state.user
    val scope = rememberCoroutineScope()
    // One scroll position for the sign-in screen and the dashboard, so logging out lands at the top.
    val scrollState = rememberScrollState()
    // Passed to the side menu and the dialogs so every manual logout also scrolls to the top; the
    // poll's logout for a deleted account calls state.logOut directly and does not scroll.
    val logOut: () -> Unit = {
        state.logOut()
        scope.launch { scrollToTop(scrollState) }
    }

    // Runs once when the root enters composition. Update info is kept for maintenance or for a
    // higher version code, and only the latter opens the update dialog, because maintenance
    // replaces the whole screen below.
    LaunchedEffect(Unit) {
        val res = withContext(Dispatchers.IO) { checkAppUpdate() }
        val info = res.data
        if (res.success && info != null && (info.maintenanceMode || info.versionCode > BuildConfig.VERSION_CODE)) {
            state.appUpdate = info
            if (!info.maintenanceMode) state.dialog = DialogType.APP_UPDATE
        }
    }

    // While someone is logged in: the live price, and the profile and notice synced from the backend.
    LaunchedEffect(user?.email) {
        // Keyed on the email, so a login starts the loop, a logout cancels it and switching
        // accounts restarts it; with no user the effect ends at once.
        val email = user?.email ?: return@LaunchedEffect
        while (true) {
            val price = getLiveMarketPrice()
            // A failed price read keeps the previous market values and adds no chart point.
            price.data?.let { state.market = it; state.addPrice(it.price) }
            val wallet = BtcwApiService.getWallet(email)
            val synced = wallet.data
            // This check comes before the sync is applied, so a deleted account's data is never
            // merged; the session is cleared, the full message is shown and the loop stops.
            if (wallet.message.startsWith("USER_DELETED:")) {
                state.logOut()
                showToast(context, wallet.message)
                break
            }
            if (synced != null) state.applySync(synced)
            // The notice changes only when the server sends a non-blank one; otherwise the
            // previous notice stays.
            getUserState(email).data?.optString("notice")?.takeIf { it.isNotBlank() }?.let { state.notice = it }
            // The wait starts after the round's requests finish, so a slow network spaces the
            // rounds further apart.
            delay(3000)
        }
    }

    Box(Modifier.fillMaxSize().background(obsidianBlack).safeDrawingPadding()) {
        val update = state.appUpdate
        // Maintenance takes precedence over both screens, even for a logged-in user, and the poll
        // keeps running behind it.
        when {
            update != null && update.maintenanceMode -> Text(
                update.maintenanceMessage,
                modifier = Modifier.align(Alignment.Center).padding(24.dp).testTag("maintenance_message"),
                color = gold400, fontSize = 16.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center
            )
            user == null -> AuthPanel(initialRefCode, onLoggedIn = state::logIn, scrollState = scrollState)
            else -> DashboardScreen(state, user, scrollState)
        }
        // The admin panel and the side menu appear only for a logged-in user; the gateway overlay
        // and the dialogs are always composed, and as the last children of the box they draw on
        // top.
        if (user != null && state.adminOpen) AdminPanel(state)
        if (user != null && state.menuOpen) SideMenuPanel(state, user, logOut)
        PaymentGatewayOverlay(state)
        AppDialogs(state, logOut)
    }
}
