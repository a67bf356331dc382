/*
 * Draws the logged-in dashboard from the shared app state and the current user, and turns taps
 * into state changes. The tab buttons and the chart's buy and sell buttons all go through one
 * local helper that sets the open action tab and then scrolls the shared scroll state to the
 * matching section. The menu button only flips a flag that the root reacts to. Balances and price
 * come from the user and market values that the root's poll keeps refreshing, and the share card
 * opens the system share sheet with the user's referral link.
 */
package com.example.ui

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.ScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.ActionTab
import com.example.data.model.UserProfile
import com.example.ui.components.ActionTabsPanel
import com.example.ui.components.Animated3DGoldBlackDashboardBackground
import com.example.ui.components.Animated3DNoticeMarqueeBanner
import com.example.ui.components.BackgroundFloatingCoinsScreenLayer
import com.example.ui.components.DashboardPromotionalBannerCard
import com.example.ui.components.Gold3DCard
import com.example.ui.components.HighValueTradeFeed
import com.example.ui.components.LiveMarketChart
import com.example.ui.components.PulsingStatusDot
import com.example.ui.components.Round3DBtcwCoinsShowcase
import com.example.ui.theme.gold100
import com.example.ui.theme.gold300
import com.example.ui.theme.gold400
import com.example.ui.theme.gold700
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Two decimals with US grouping, e.g. 1234567.891 becomes "1,234,567.89"; the fixed locale keeps
 * the separators the same on every device.
 */
fun money(value: Double): String = String.format(Locale.US, "%,.2f", value)

// The main screen after login: balances, live market, the action tabs, the trade feed and referrals.
@Composable
fun DashboardScreen(state: BtcwAppState, user: UserProfile, scrollState: ScrollState) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val market = state.market

    // The tab is set at once, and the scroll runs in this screen's coroutine scope, which is
    // cancelled when the dashboard leaves composition, for example on logout.
    fun openTab(tab: ActionTab, scroll: suspend (ScrollState) -> Unit) {
        state.actionTab = tab
        scope.launch { scroll(scrollState) }
    }

    Animated3DGoldBlackDashboardBackground(Modifier.fillMaxSize()) {
        BackgroundFloatingCoinsScreenLayer(Modifier.fillMaxSize())
        // The whole column scrolls with the shared scroll state, so the tab scroll functions and
        // the logout scroll to top both move this view.
        Column(
            Modifier.fillMaxSize().verticalScroll(scrollState).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                PulsingStatusDot()
                Column(Modifier.weight(1f)) {
                    Text(user.name, color = gold400, fontSize = 18.sp, fontWeight = FontWeight.Black, modifier = Modifier.testTag("user_name"))
                    Text("ID: ${user.id}", color = gold100, fontSize = 12.sp, modifier = Modifier.testTag("user_id"))
                }
                // Only sets the flag; the root composes the side menu while it is true.
                IconButton(onClick = { state.menuOpen = true }, modifier = Modifier.testTag("btn_menu")) {
                    Icon(Icons.Filled.Menu, contentDescription = "Menu", tint = gold400)
                }
            }
            Gold3DCard {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("USD BALANCE", color = gold300, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    Text("$" + money(user.usdBalance), color = gold100, fontSize = 26.sp, fontWeight = FontWeight.Black, modifier = Modifier.testTag("usd_balance"))
                    // Coins show four decimals and the price three, both in the US locale: 12.5
                    // coins and a price of 10.25 read "12.5000" and "10.250".
                    Text(String.format(Locale.US, "%.4f BTCW", user.coins), color = gold400, fontSize = 14.sp, fontWeight = FontWeight.Bold, modifier = Modifier.testTag("coin_balance"))
                    Text(String.format(Locale.US, "1 BTCW = $%.3f", market.price), color = gold100, fontSize = 12.sp, modifier = Modifier.testTag("market_price"))
                }
            }
            Animated3DNoticeMarqueeBanner(noticeText = state.notice)
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // Each pair ties a tab to its scroll function; the test tag is the lowercased enum
                // name, e.g. tab_buy, and the open tab is drawn in the brighter gold.
                listOf(
                    ActionTab.BUY to ::scrollToBuyTab,
                    ActionTab.SELL to ::scrollToSellTab,
                    ActionTab.WITHDRAW to ::scrollToWithdrawTab,
                    ActionTab.DEPOSIT to ::scrollToDepositTab
                ).forEach { (tab, scroll) ->
                    TextButton(onClick = { openTab(tab, scroll) }, modifier = Modifier.testTag("tab_${tab.name.lowercase()}")) {
                        Text(tab.name, color = if (state.actionTab == tab) gold400 else gold700, fontSize = 12.sp, fontWeight = FontWeight.Black)
                    }
                }
            }
            ActionTabsPanel(state, user)
            // toList hands the chart plain lists read at this recomposition; the chart's buttons
            // use their own scroll functions but open the same buy and sell tabs.
            LiveMarketChart(
                points = state.pricePoints.toList(),
                candles = state.candles.toList(),
                isTrendUp = market.isTrendUp,
                onSelectBuy = { openTab(ActionTab.BUY, ::scrollToBuyTabFromChart) },
                onSelectSell = { openTab(ActionTab.SELL, ::scrollToSellTabFromChart) }
            )
            Round3DBtcwCoinsShowcase(marketPrice = market.price, isTrendUp = market.isTrendUp)
            HighValueTradeFeed(trades = state.trades.toList())
            // Both the share text and the link carry the user's id as the referral code;
            // FLAG_ACTIVITY_NEW_TASK lets the chooser start from this context even when it is not
            // an activity.
            DashboardPromotionalBannerCard(onShareClick = {
                val link = "https://trading-desk.example/?ref=${user.id}"
                val send = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, "Join BTCW COINS with my referral code ${user.id} and get a \$20 bonus: $link")
                }
                context.startActivity(Intent.createChooser(send, "Share & Earn").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            })
            val stats = state.referralStats
            // In "$${...}" the first $ is plain text; the commission percent is cut by toInt, so
            // 15.9 shows as 15%, and only the earned total gets a dollar sign.
            Text(
                "REFERRALS: ${stats.invites} invites • ${stats.downloads} downloads • $${money(stats.totalEarned)} earned " +
                    "(${money(stats.unclaimed)} unclaimed) • ${market.referralPercent.toInt()}% lifetime commission",
                color = gold100, fontSize = 12.sp, modifier = Modifier.testTag("referral_stats")
            )
        }
    }
}
