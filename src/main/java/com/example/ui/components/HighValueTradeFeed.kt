/*
 * Shows a card that cycles through a list of trade records one at a time, moving to the next about
 * every 3.5 seconds. HighValueTradeFeed owns the rotating index and the coroutine that advances
 * it. It picks the current trade, derives a header accent colour and tag from that trade's action
 * text, and passes the trade to TradeItemCard. TradeItemCard formats six labelled rows through
 * FeedOrderRow. Both composables classify the action with the same case-insensitive substring
 * checks in the same order, so any change to those rules has to be made in both places to keep the
 * header and card consistent.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Alignment
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.TradeActivity
import com.example.ui.theme.DarkCardBg
import com.example.ui.theme.DarkCardSurface
import com.example.ui.theme.EmeraldGreen
import com.example.ui.theme.Gold100
import com.example.ui.theme.Gold300
import com.example.ui.theme.Gold400
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Renders the header and one trade card for whichever trade the rotating index points at. An empty
 * list is allowed and shows a fixed TradeActivity built in this function.
 */
@Composable
fun HighValueTradeFeed(
    trades: List<TradeActivity>,
    modifier: Modifier = Modifier.Companion
) {
    // The index survives recomposition because of remember, but it is never reset when the list
    // changes. Reads below therefore wrap it with a modulo instead of trusting it to be in range.
    var currentIndex by remember { mutableStateOf(0) }

    // Keyed on the list size only, so the loop restarts when the count changes but keeps running
    // if the list is swapped for another of equal size. The effect is cancelled when the
    // composable leaves the composition, which ends the isActive loop.
    LaunchedEffect(trades.size) {
        while (isActive) {
            if (trades.isNotEmpty()) {
                // The wait comes before the increment, so the first trade stays on screen for the
                // full 3.5 seconds before rotating.
                delay(3500L)

                // Wraps back to zero after the last trade. With 3 trades the index goes 0, 1, 2,
                // 0.
                currentIndex =
                    (currentIndex + 1) % trades.size
            } else {
                // While the list is empty, the loop idles in one-second steps rather than spinning
                // without suspending.
                delay(1000L)
            }
        }
    }

    // Placeholder entry shown while the feed has no trades
    val currentTrade =
        trades.getOrNull(currentIndex % trades.size.coerceAtLeast(1))
            ?: TradeActivity(
                id = "INV-SELL-567786",
                traderName = "Rowan Ellery",
                userIdCode = "BTCW73737",
                location = "🇮🇳 India",
                action = "SELL ORDER",
                rate = 11.379,
                usdValue = 11.379,
                detail = "Sell Order"
            )

    // Action matching is done on an upper-cased copy, so "buy", "Buy" and "BUY" all count as a
    // buy.
    val actionUpper = currentTrade.action.uppercase()

    val isBuyAction =
        actionUpper.contains("BUY")

    val isSellAction =
        actionUpper.contains("SELL")

    val isDepositAction =
        actionUpper.contains("DEPOSIT")

    val isWithdrawalAction =
        actionUpper.contains("WITHDRAW")

    // The when checks run top to bottom, so an action containing both "BUY" and "SELL" is coloured
    // as a buy. Withdrawals have no branch of their own and share the else colour with
    // unrecognised actions.
    val headerAccentColor =
        when {
            isBuyAction -> EmeraldGreen

            isSellAction ->
                androidx.compose.ui.graphics.Color(0xFFEF4444)

            isDepositAction -> Gold400

            else ->
                androidx.compose.ui.graphics.Color(0xFF38BDF8)
        }

    // Unlike the colour, withdrawals get their own tag. Any other action is shown as its raw text
    // without upper-casing.
    val headerActionTag =
        when {
            isBuyAction ->
                "BUY ORDER"

            isSellAction ->
                "SELL ORDER"

            isDepositAction ->
                "DEPOSIT"

            isWithdrawalAction ->
                "WITHDRAWAL"

            else ->
                currentTrade.action
        }

    // The outer border takes the accent colour at half alpha, so the card outline changes colour
    // with each rotated trade.
    Box(
        modifier =
            modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(DarkCardBg)
                .border(
                    width = 1.5.dp,
                    color =
                        headerAccentColor.copy(
                            alpha = 0.5f
                        ),
                    shape = RoundedCornerShape(
                        16.dp
                    )
                )
                .padding(14.dp)
                .testTag(
                    "high_value_trade_feed"
                ),
        contentAlignment =
            Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.fillMaxWidth()
        ) {
            Row(
                modifier =
                    Modifier.fillMaxWidth(),
                horizontalArrangement =
                    Arrangement.SpaceBetween,
                verticalAlignment =
                    Alignment.CenterVertically
            ) {
                Row(
                    verticalAlignment =
                        Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector =
                            Icons.Filled
                                .WorkspacePremium,
                        contentDescription =
                            null,
                        modifier =
                            Modifier.size(
                                16.dp
                            ),
                        tint =
                            Gold400
                    )

                    Spacer(
                        Modifier.width(
                            6.dp
                        )
                    )

                    Text(
                        text =
                            "LIVE GLOBAL HIGH-VALUE TRADES",
                        color =
                            Gold300,
                        fontSize =
                            11.5.sp,
                        fontWeight =
                            FontWeight.Black,
                        letterSpacing =
                            0.5.sp
                    )
                }

                // The right-hand pill reuses the accent colour three ways: a 0.15 alpha fill, a
                // 0.4 alpha border and the full colour for the text.
                Text(
                    text =
                        headerActionTag,
                    modifier =
                        Modifier.clip(
                            RoundedCornerShape(
                                6.dp
                            )
                        )
                            .background(
                                headerAccentColor.copy(
                                    alpha =
                                        0.15f
                                )
                            )
                            .border(
                                width =
                                    0.8.dp,
                                color =
                                    headerAccentColor.copy(
                                        alpha =
                                            0.4f
                                    ),
                                shape =
                                    RoundedCornerShape(
                                        6.dp
                                    )
                            )
                            .padding(
                                horizontal =
                                    6.dp,
                                vertical =
                                    2.dp
                            ),
                    color =
                        headerAccentColor,
                    fontSize =
                        9.5.sp,
                    fontWeight =
                        FontWeight.Bold,
                    fontFamily =
                        androidx.compose.ui.text.font.FontFamily.Monospace
                )
            }

            Spacer(Modifier.height(10.dp))

            // Ties the card to the trade id, so Compose treats each rotated trade as a separate
            // item instead of updating one card in place. Two trades with the same id would share
            // that identity.
            key(currentTrade.id) {
                TradeItemCard(
                    trade =
                        currentTrade
                )
            }
        }
    }
}

/**
 * Turns one TradeActivity into a bordered block of label and value rows. It repeats the header's
 * action classification so the amount and action rows match the header colour.
 */
@Composable
private fun TradeItemCard(
    trade: TradeActivity
) {
    val actionUpper =
        trade.action.uppercase()

    val isBuyAction =
        actionUpper.contains("BUY")

    val isSellAction =
        actionUpper.contains("SELL")

    val isDepositAction =
        actionUpper.contains("DEPOSIT")

    val isWithdrawalAction =
        actionUpper.contains("WITHDRAW")

    val accentColor =
        when {
            isBuyAction -> EmeraldGreen

            isSellAction ->
                androidx.compose.ui.graphics.Color(0xFFEF4444)

            isDepositAction -> Gold400

            else ->
                androidx.compose.ui.graphics.Color(0xFF38BDF8)
        }

    val displayAction =
        when {
            isBuyAction ->
                "Buy Order"

            isSellAction ->
                "Sell Order"

            isDepositAction ->
                "Deposit"

            isWithdrawalAction ->
                "Withdrawal"

            else ->
                trade.action
        }

    // A positive usdValue wins and is shown with thousands separators and two decimals, for
    // example 1234.5 gives "$1,234.50 USD". If usdValue is not positive, a positive rate is shown
    // with three decimals, for example 11.379 gives "$11.379 USD". If neither is positive, a fixed
    // amount is shown. Locale.US keeps the separators and decimal point the same on every device.
    val formattedAmount =
        when {
            trade.usdValue > 0.0 ->
                "$${String.format(java.util.Locale.US, "%,.2f", trade.usdValue)} USD"

            trade.rate > 0.0 ->
                "$${String.format(java.util.Locale.US, "%.3f", trade.rate)} USD"

            else ->
                "$1,250.00 USD"
        }

    // An id or detail already starting with "INV-" is used unchanged, with the id checked first.
    // Otherwise a prefix chosen by action type is added, and any action that is not buy, sell or
    // deposit gets the withdrawal prefix.
    val invoiceNo =
        when {
            trade.id.startsWith(
                "INV-"
            ) ->
                trade.id

            trade.detail.startsWith(
                "INV-"
            ) ->
                trade.detail

            // takeLast(6) uses the whole id when it is shorter than six characters. For example,
            // the id "abc123xyz" on a buy becomes "INV-BUY-123XYZ".
            isBuyAction ->
                "INV-BUY-${trade.id.takeLast(6).uppercase(java.util.Locale.US)}"

            isSellAction ->
                "INV-SELL-${trade.id.takeLast(6).uppercase(java.util.Locale.US)}"

            isDepositAction ->
                "INV-DEP-${trade.id.takeLast(6).uppercase(java.util.Locale.US)}"

            else ->
                "INV-WTH-${trade.id.takeLast(6).uppercase(java.util.Locale.US)}"
        }

    // ifBlank replaces empty or whitespace-only values. These three defaults match the fields of
    // the fixed trade in HighValueTradeFeed, so a partially blank record looks like that one.
    val displayId =
        trade.userIdCode.ifBlank {
            "BTCW73737"
        }

    val displayName =
        trade.traderName.ifBlank {
            "Rowan Ellery"
        }

    val displayCountry =
        trade.location.ifBlank {
            "🇮🇳 India"
        }

    // The background gradient runs dark, then surface, then dark from left to right. The border
    // follows the same accent colour as the action and amount rows.
    Column(
        modifier =
            Modifier.fillMaxWidth()
                .clip(
                    RoundedCornerShape(
                        12.dp
                    )
                )
                .background(
                    Brush.horizontalGradient(
                        listOf(
                            androidx.compose.ui.graphics.Color(0xFF141108),
                            DarkCardSurface,
                            androidx.compose.ui.graphics.Color(0xFF141108)
                        )
                    )
                )
                .border(
                    width =
                        1.dp,
                    color =
                        accentColor.copy(
                            alpha =
                                0.45f
                        ),
                    shape =
                        RoundedCornerShape(
                            12.dp
                        )
                )
                .padding(
                    12.dp
                ),
        verticalArrangement =
            Arrangement.spacedBy(
                6.dp
            ),
        horizontalAlignment =
            Alignment.Start
    ) {
        // The rows appear in this fixed order. Identifiers and the amount use monospace text so
        // their characters line up; names, country and action use the default font.
        FeedOrderRow(
            label =
                "Unique ID",
            value =
                displayId,
            valueColor =
                Gold300,
            isMono =
                true
        )

        FeedOrderRow(
            label =
                "Name",
            value =
                displayName,
            valueColor =
                androidx.compose.ui.graphics.Color.White,
            isMono =
                false
        )

        FeedOrderRow(
            label =
                "Country",
            value =
                displayCountry,
            valueColor =
                Gold100,
            isMono =
                false
        )

        FeedOrderRow(
            label =
                "Amount",
            value =
                formattedAmount,
            valueColor =
                accentColor,
            isMono =
                true
        )

        FeedOrderRow(
            label =
                "Action",
            value =
                displayAction,
            valueColor =
                accentColor,
            isMono =
                false
        )

        FeedOrderRow(
            label =
                "Invoice number",
            value =
                invoiceNo,
            valueColor =
                Gold300,
            isMono =
                true
        )
    }
}

/**
 * Lays out one row with the label pushed to the start and the value to the end by SpaceBetween.
 * Nothing limits line count, so a long value wraps inside the space left beside the label.
 */
@Composable
private fun FeedOrderRow(
    label: String,
    value: String,
    valueColor: androidx.compose.ui.graphics.Color,
    isMono: Boolean
) {
    Row(
        modifier =
            Modifier.fillMaxWidth(),
        horizontalArrangement =
            Arrangement.SpaceBetween,
        verticalAlignment =
            Alignment.CenterVertically
    ) {
        Text(
            text =
                label,
            color =
                Gold100.copy(
                    alpha =
                        0.75f
                ),
            fontSize =
                11.sp,
            fontWeight =
                FontWeight.Bold
        )

        // Only the value text takes the caller's colour and optional monospace family. Every label
        // uses the same dimmed style.
        Text(
            text =
                value,
            color =
                valueColor,
            fontSize =
                11.5.sp,
            fontWeight =
                FontWeight.Black,
            fontFamily =
                if (
                    isMono
                ) {
                    androidx.compose.ui.text.font.FontFamily.Monospace
                } else {
                    androidx.compose.ui.text.font.FontFamily.Default
                }
        )
    }
}
