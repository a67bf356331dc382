/*
 * Draws a live trading card with the latest price, a buy/sell pressure split, a canvas chart of
 * candles and/or a smoothed close-price line, a row of time labels, and buy and sell buttons.
 * Candle data comes from the caller or, when that list is empty, from defaultCandlesFromPoints.
 * That helper either turns the raw points into candles or returns a fixed sample set, so the chart
 * always has at least one candle. The last candle's close, compared with the one before it, sets
 * the up/down color shared by the header, the trend fill and the pulsing cross-line, and it also
 * places that cross-line. Two pieces of local state pick which layers the canvas draws: the
 * display mode chosen through ChartModeTabItem tabs, and the target-line switch. Clicks on the
 * switch and on the buttons are reported through optional callbacks.
 */
package com.example.ui.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CandlestickChart
import androidx.compose.material.icons.filled.TrendingDown
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.CandleData
import com.example.ui.theme.darkCardBg
import com.example.ui.theme.emeraldGreen
import com.example.ui.theme.gold100
import com.example.ui.theme.gold300
import com.example.ui.theme.gold400
import com.example.ui.theme.gold500
import java.util.Locale
import kotlin.math.abs

/**
 * Renders the whole card in one composition. The volumes and order counts only feed the pressure
 * readout and its bar and never affect the canvas. Every callback is optional: when one is null
 * the target switch still flips its own state, and the buy and sell buttons do nothing.
 */
@Composable
fun LiveMarketChart(
    points: List<Float>,
    candles: List<CandleData> = emptyList(),
    modifier: Modifier = Modifier,
    isTrendUp: Boolean = true,
    totalBuyVolume: Double = 680000.0,
    totalSellVolume: Double = 320000.0,
    buyOrdersCount: Int = 142,
    sellOrdersCount: Int = 58,
    showLiningOption: Boolean = true,
    onToggleLining: (() -> Unit)? = null,
    onSelectBuy: (() -> Unit)? = null,
    onSelectSell: (() -> Unit)? = null
) {
    // Caller candles win whenever the list is non-empty, and points are read only when it is
    // empty. The helper returns either seven sample candles or one candle per point, so
    // effectiveCandles is never empty.
    val effectiveCandles = if (candles.isNotEmpty()) {
        candles
    } else {
        defaultCandlesFromPoints(points)
    }

    val lastCandle = effectiveCandles.lastOrNull()
    // The price shown in the header and used for the cross-line is the last candle's close, for
    // example 10.42 with the sample set.
    val lastPrice = lastCandle?.close ?: points.lastOrNull() ?: 10.0f
    // This is the reference price for the direction test. With two or more candles it is the
    // previous candle's close. With a single candle it is that candle's own open, so the candle's
    // close is compared against its open.
    val prevPrice = if (effectiveCandles.size > 1) {
        effectiveCandles[effectiveCandles.size - 2].close
    } else {
        lastCandle?.open ?: lastPrice
    }

    // A rise or a flat move is always treated as up. A drop is not automatically down: it defers
    // to the last candle's isBuy flag, and isTrendUp is consulted only when there is no last
    // candle. With the sample set, 10.42 against the previous close of 10.3 gives +0.12, so the
    // result is up and green.
    val isCandleUp = if (lastPrice - prevPrice >= 0f) true else (lastCandle?.isBuy ?: isTrendUp)
    // mainColor is shared by the price text, the trend icon, the subtitle, the trend fill and
    // stroke in line mode, the last trend node and the pulsing cross-line, so all of them switch
    // together.
    val mainColor = if (isCandleUp) emeraldGreen else Color(0xFFEF4444)

    // State to toggle chart visual modes
    var displayMode by remember { mutableStateOf(ChartDisplayMode.PRO_COMBO) }
    // Neither remember call has a key. displayMode always starts in PRO_COMBO, and
    // showLiningOption only seeds the switch on the first composition. Later changes to that
    // parameter do not reset it, so after that only taps change it.
    var showGreenRedLines by remember { mutableStateOf(showLiningOption) }

    // Compute buy pressure vs sell pressure
    val totalVol = (totalBuyVolume + totalSellVolume).coerceAtLeast(1.0)
    // The volume sum is floored at 1.0 so zero volumes do not divide by zero. The buy share is
    // then clamped to 10..90 so neither bar segment vanishes. With the defaults, 680000 / 1000000
    // gives 68% buy and 32% sell. With 950000 and 50000, the raw 95% becomes 90% and sell shows
    // 10%. With both volumes at zero, the share of 0 is clamped up to 10%, so sell shows 90%.
    val buyPercent = ((totalBuyVolume / totalVol) * 100.0).coerceIn(10.0, 90.0)
    // Sell is derived from the clamped buy share, so the two always sum to 100 before the labels
    // truncate them.
    val sellPercent = 100.0 - buyPercent

    // Pulse animation for real-time dynamic visualisation
    val infiniteTransition = rememberInfiniteTransition(label = "pulse")
    // The alpha loops from 0.4 to 1.0 and back, taking 800 ms each way. It is read only inside the
    // Canvas draw block, where it fades the dashed current-price line.
    val pulseAlpha by infiniteTransition.animateFloat(
        initialValue = 0.4f,
        targetValue = 1.0f,
        animationSpec = infiniteRepeatable(
            animation = tween(800, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulseAlpha"
    )

    // Gold3DCard receives the caller's modifier with full width and a test tag appended, and
    // everything below is its content.
    Gold3DCard(
        modifier = modifier
            .fillMaxWidth()
            .testTag("live_market_chart"),
        contentPadding = 14.dp
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // --- TOP HEADER ROW ---
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The left side of the header holds the icon and a two-line title. The right side
                // holds the target switch chip.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        imageVector = Icons.Filled.CandlestickChart,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = gold400
                    )
                    Spacer(modifier = Modifier.width(6.dp))
                    Column {
                        Text(
                            text = "LIVE CANDLESTICK TRADING CHART",
                            color = gold300,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Black,
                            letterSpacing = 0.5.sp
                        )
                        // The pair label is fixed text, and nothing here reads the price data.
                        Text(
                            text = "1 BTCW / USD • Real-Time Order Flow",
                            color = gold100.copy(alpha = 0.6f),
                            fontSize = 9.sp,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                }

                // --- LIVE SIGNALS / RED-GREEN LINING SWITCH ---
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(
                            if (showGreenRedLines) emeraldGreen.copy(alpha = 0.18f)
                            else Color.White.copy(alpha = 0.06f)
                        )
                        .border(
                            1.dp,
                            if (showGreenRedLines) emeraldGreen.copy(alpha = 0.6f) else gold500.copy(alpha = 0.3f),
                            RoundedCornerShape(8.dp)
                        )
                        .clickable {
                            // The local flag flips before the callback runs. The callback gets no
                            // argument, so a caller that needs the new on/off value has to track
                            // its own copy.
                            showGreenRedLines = !showGreenRedLines
                            onToggleLining?.invoke()
                        }
                        .padding(horizontal = 7.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The status dot is green when targets are on and gray when they are off. The
                    // same flag also drives this chip's label, background and border, as well as
                    // the dashed lines and overlay labels on the canvas.
                    Box(
                        modifier = Modifier
                            .size(7.dp)
                            .clip(CircleShape)
                            .background(if (showGreenRedLines) emeraldGreen else Color.Gray)
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(
                        text = if (showGreenRedLines) "🟢🔴 Targets ON" else "Targets OFF",
                        color = if (showGreenRedLines) emeraldGreen else gold100.copy(alpha = 0.7f),
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace
                    )
                }
            }

            Spacer(modifier = Modifier.height(10.dp))

            // --- TRADING CHART DISPLAY MODE SELECTOR ---
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color.Black.copy(alpha = 0.6f))
                    .border(0.8.dp, gold500.copy(alpha = 0.25f), RoundedCornerShape(8.dp))
                    .padding(3.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // Each tab writes displayMode, and the canvas reads it to choose layers.
                // CANDLESTICKS draws wicks and bodies. TREND_LINE draws the filled smooth line
                // with nodes. PRO_COMBO draws the candles plus the line and nodes, without the
                // fill. The grid, the target lines and the cross-line are drawn in every mode.
                ChartModeTabItem(
                    label = "🕯️ Candlesticks",
                    isSelected = displayMode == ChartDisplayMode.CANDLESTICKS,
                    modifier = Modifier.weight(1f),
                    onClick = { displayMode = ChartDisplayMode.CANDLESTICKS }
                )
                ChartModeTabItem(
                    label = "📈 Trend Line",
                    isSelected = displayMode == ChartDisplayMode.TREND_LINE,
                    modifier = Modifier.weight(1f),
                    onClick = { displayMode = ChartDisplayMode.TREND_LINE }
                )
                ChartModeTabItem(
                    label = "📊 Pro Combo",
                    isSelected = displayMode == ChartDisplayMode.PRO_COMBO,
                    modifier = Modifier.weight(1f),
                    onClick = { displayMode = ChartDisplayMode.PRO_COMBO }
                )
            }

            Spacer(modifier = Modifier.height(10.dp))

            // --- REAL TIME PRICE AND LIVE BUY/SELL PRESSURE ---
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(Color.Black.copy(alpha = 0.85f))
                    .border(1.dp, gold500.copy(alpha = 0.25f), RoundedCornerShape(10.dp))
                    .padding(horizontal = 10.dp, vertical = 7.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Current Real-Time Price Label
                Column(horizontalAlignment = Alignment.Start) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The price is formatted with Locale.US, so the decimal separator is a dot
                        // whatever the device locale, and with three decimals. For example, 10.42
                        // shows as $10.420.
                        Text(
                            text = "$${String.format(Locale.US, "%.3f", lastPrice)}",
                            color = mainColor,
                            fontSize = 17.sp,
                            fontWeight = FontWeight.Black,
                            fontFamily = FontFamily.Monospace
                        )
                        Spacer(modifier = Modifier.width(6.dp))
                        Icon(
                            imageVector = if (isCandleUp) Icons.Filled.TrendingUp else Icons.Filled.TrendingDown,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = mainColor
                        )
                    }
                    // The subtitle follows isCandleUp, so a price drop whose last candle has isBuy
                    // set still reads as bullish here.
                    Text(
                        text = if (isCandleUp) "+▲ Bullish Candle Surge" else "-▼ Bearish Candle Dip",
                        color = mainColor.copy(alpha = 0.9f),
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

                // Buy vs Sell Pressure Indicator
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Buy Force
                    Column(horizontalAlignment = Alignment.End) {
                        Text("BUY PRESSURE", color = emeraldGreen, fontSize = 8.sp, fontWeight = FontWeight.Bold)
                        // toInt truncates, so a 66.7% buy share shows as 66 and the matching 33.3%
                        // sell share shows as 33.
                        Text(
                            text = "${buyPercent.toInt()}% ($buyOrdersCount orders)",
                            color = emeraldGreen,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Black,
                            fontFamily = FontFamily.Monospace
                        )
                    }

                    // Sell Force
                    Column(horizontalAlignment = Alignment.End) {
                        Text("SELL PRESSURE", color = Color(0xFFEF4444), fontSize = 8.sp, fontWeight = FontWeight.Bold)
                        Text(
                            text = "${sellPercent.toInt()}% ($sellOrdersCount orders)",
                            color = Color(0xFFEF4444),
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Black,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.height(6.dp))

            // Buy vs Sell straight progress indicator bar
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(6.dp)
                    .clip(RoundedCornerShape(3.dp))
                    .background(Color.Black)
                    .border(0.5.dp, gold500.copy(alpha = 0.3f), RoundedCornerShape(3.dp))
            ) {
                // The Row weights split the bar width by share: with the defaults, 0.68 and 0.32
                // give a 68/32 green/red split. Because the shares are already clamped to 10..90,
                // each weight stays between 0.1 and 0.9.
                Box(modifier = Modifier.weight((buyPercent / 100.0).toFloat().coerceAtLeast(0.05f)).fillMaxHeight().background(emeraldGreen))
                Box(modifier = Modifier.weight((sellPercent / 100.0).toFloat().coerceAtLeast(0.05f)).fillMaxHeight().background(Color(0xFFEF4444)))
            }

            Spacer(modifier = Modifier.height(10.dp))

            // --- MAIN CHART DISPLAY AREA ---
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(190.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(darkCardBg)
                    .border(1.2.dp, gold500.copy(alpha = 0.3f), RoundedCornerShape(12.dp))
            ) {
                // The Canvas fills the 190 dp box. w and h are in pixels, so every offset and
                // stroke width below is a pixel value, not dp.
                Canvas(modifier = Modifier.matchParentSize()) {
                    val w = size.width
                    val h = size.height
                    
                    if (effectiveCandles.isNotEmpty()) {
                        // The scale covers every open, high, low and close, so the wicks stay
                        // inside the plot, and 0.05 of padding is added on both sides. With the
                        // sample set, 9.75 and 10.45 give a min of 9.70, a max of 10.50 and a
                        // range of 0.80.
                        val allPrices = effectiveCandles.flatMap { listOf(it.high, it.low, it.open, it.close) }
                        val minPrice = (allPrices.minOrNull() ?: 9.0f) - 0.05f
                        val maxPrice = (allPrices.maxOrNull() ?: 11.0f) + 0.05f
                        // A non-positive range falls back to 1, so priceToY never divides by zero.
                        val priceRange = (maxPrice - minPrice).let { if (it <= 0f) 1f else it }

                        // Maps a price into the band between 14% and 86% of the height, flipped
                        // because canvas y grows downward. With h = 400, the min price lands at
                        // 400 - 56 = 344 and the max at 400 - 344 = 56. A price at the middle of
                        // the range (norm 0.5) lands at 400 - (144 + 56) = 200.
                        fun priceToY(price: Float): Float {
                            val norm = (price - minPrice) / priceRange
                            return h - (h * 0.72f * norm + h * 0.14f)
                        }

                        // 0. DRAW DYNAMIC GRID LINES
                        for (i in 0..5) {
                            // i runs from 0 to 5, giving six evenly spaced lines at 0%, 20% and so
                            // on up to 100% of the height, independent of prices.
                            val y = (i.toFloat() / 5) * h
                            drawLine(
                                color = Color(0x18FFFFFF),
                                start = Offset(0f, y),
                                end = Offset(w, y),
                                strokeWidth = 1f
                            )
                        }

                        // 0.5 DRAW DYNAMIC BUY/SELL CANVAS OVERLAYS
                        if (showGreenRedLines) {
                            // The target lines are fixed at 12% and 88% of the height, just
                            // outside the 14%–86% price band, so they sit above every high and
                            // below every low. Neither line is derived from any price.
                            val buyY = h * 0.12f
                            drawLine(
                                color = emeraldGreen.copy(alpha = 0.85f),
                                start = Offset(0f, buyY),
                                end = Offset(w, buyY),
                                strokeWidth = 2f,
                                pathEffect = PathEffect.dashPathEffect(floatArrayOf(10f, 6f), 0f)
                            )

                            val sellY = h * 0.88f
                            drawLine(
                                color = Color(0xFFEF4444).copy(alpha = 0.85f),
                                start = Offset(0f, sellY),
                                end = Offset(w, sellY),
                                strokeWidth = 2f,
                                pathEffect = PathEffect.dashPathEffect(floatArrayOf(10f, 6f), 0f)
                            )
                        }

                        val candleCount = effectiveCandles.size
                        val spacing = w / candleCount
                        // Each candle owns an equal horizontal slot of w / count pixels. The body
                        // is 62% of the slot, clamped to 12..32 px. With w = 700 and 7 candles the
                        // slot is 100, so 62 clamps down to 32. With 70 candles the slot is 10 and
                        // 6.2 rises to 12, which is wider than the slot, so neighbouring bodies
                        // overlap.
                        val candleWidth = (spacing * 0.62f).coerceIn(12f, 32f)

                        // 1. RENDER PROFESSIONAL CANDLESTICKS
                        if (displayMode == ChartDisplayMode.CANDLESTICKS || displayMode == ChartDisplayMode.PRO_COMBO) {
                            // cx centers each candle in its slot, for example index 0 of a 100 px
                            // slot sits at 50. The trend nodes use the same formula, so they line
                            // up over the candle centers.
                            effectiveCandles.forEachIndexed { index, candle ->
                                val cx = (index + 0.5f) * spacing
                                // Body color comes from close versus open, not from isBuy, so a
                                // candle can be green here while its trend node dot is red.
                                val isUp = candle.close >= candle.open
                                val candleColor = if (isUp) emeraldGreen else Color(0xFFEF4444)
                                val wickColor = if (isUp) emeraldGreen.copy(alpha = 0.9f) else Color(0xFFEF4444).copy(alpha = 0.9f)

                                // Higher prices give smaller y values, so highY lies above lowY
                                // and the wick runs from top to bottom.
                                val highY = priceToY(candle.high)
                                val lowY = priceToY(candle.low)
                                val openY = priceToY(candle.open)
                                val closeY = priceToY(candle.close)

                                // Upper/Lower Wick
                                drawLine(
                                    color = wickColor,
                                    start = Offset(cx, highY),
                                    end = Offset(cx, lowY),
                                    strokeWidth = 2.5f,
                                    cap = StrokeCap.Round
                                )

                                // Candle Body
                                val bodyTop = minOf(openY, closeY)
                                // The body spans open to close. The 4 px minimum keeps a candle
                                // whose open equals its close visible as a thin bar instead of
                                // letting it disappear.
                                val bodyHeight = maxOf(4f, maxOf(openY, closeY) - bodyTop)
                                // The same rectangle is drawn twice: first as a solid fill, then
                                // as a 1 px dark outline whose tint matches the candle's
                                // direction.
                                drawRoundRect(
                                    color = candleColor,
                                    topLeft = Offset(cx - candleWidth / 2f, bodyTop),
                                    size = Size(candleWidth, bodyHeight),
                                    cornerRadius = CornerRadius(2.5f, 2.5f),
                                    style = Fill
                                )

                                // Shading/Border tint
                                drawRoundRect(
                                    color = if (isUp) Color(0xFF003D14) else Color(0xFF3F0000),
                                    topLeft = Offset(cx - candleWidth / 2f, bodyTop),
                                    size = Size(candleWidth, bodyHeight),
                                    cornerRadius = CornerRadius(2.5f, 2.5f),
                                    style = Stroke(width = 1f)
                                )
                            }
                        }

                        // 2. RENDER TREND LINES OVER CANDLESTICKS
                        if (displayMode == ChartDisplayMode.TREND_LINE || displayMode == ChartDisplayMode.PRO_COMBO) {
                            // There is one node per candle at its close, using the same cx as the
                            // candle body, so the line passes through each body's close edge.
                            val nodePoints = effectiveCandles.mapIndexed { index, candle ->
                                val cx = (index + 0.5f) * spacing
                                Offset(cx, priceToY(candle.close))
                            }

                            // This is always true here, because mapIndexed yields one node per
                            // candle and the list of candles is non-empty.
                            if (nodePoints.isNotEmpty()) {
                                // Gradient Area
                                if (displayMode == ChartDisplayMode.TREND_LINE) {
                                    // The fill is drawn only in TREND_LINE mode. The path repeats
                                    // the line's curve, then drops to the canvas bottom at the
                                    // last x, runs back along the bottom to the first x and
                                    // closes, so the gradient fills the area under the curve.
                                    val areaPath = Path().apply {
                                        moveTo(nodePoints.first().x, nodePoints.first().y)
                                        for (i in 1 until nodePoints.size) {
                                            val prior = nodePoints[i - 1]
                                            val current = nodePoints[i]
                                            val cp1x = (prior.x + current.x) / 2f
                                            // Both control points sit at the horizontal midpoint,
                                            // the first at the prior height and the second at the
                                            // current height. The curve therefore leaves and
                                            // enters every node flat and never overshoots between
                                            // two closes. From (50, 200) to (150, 100), the
                                            // control points are (100, 200) and (100, 100).
                                            cubicTo(cp1x, prior.y, cp1x, current.y, current.x, current.y)
                                        }
                                        lineTo(nodePoints.last().x, h)
                                        lineTo(nodePoints.first().x, h)
                                        close()
                                    }
                                    // The vertical gradient fades from 35% alpha through 8% to
                                    // transparent, moving downward through the filled area.
                                    drawPath(
                                        path = areaPath,
                                        brush = Brush.verticalGradient(
                                            listOf(
                                                mainColor.copy(alpha = 0.35f),
                                                mainColor.copy(alpha = 0.08f),
                                                Color.Transparent
                                            )
                                        )
                                    )
                                }

                                // Main Trend Path
                                val linePath = Path().apply {
                                    // This uses the same smoothing as the area path. The two loops
                                    // must build identical control points, or the top edge of the
                                    // fill will not sit under the stroke.
                                    moveTo(nodePoints.first().x, nodePoints.first().y)
                                    for (i in 1 until nodePoints.size) {
                                        val prior = nodePoints[i - 1]
                                        val current = nodePoints[i]
                                        val cp1x = (prior.x + current.x) / 2f
                                        cubicTo(cp1x, prior.y, cp1x, current.y, current.x, current.y)
                                    }
                                }

                                // In PRO_COMBO the stroke uses a fixed color that does not follow
                                // the price direction. In TREND_LINE it follows mainColor.
                                val trendStrokeColor = if (displayMode == ChartDisplayMode.PRO_COMBO) Color(0xFFF3BA2F) else mainColor
                                drawPath(
                                    path = linePath,
                                    color = trendStrokeColor,
                                    style = Stroke(width = 3.5f, cap = StrokeCap.Round)
                                )

                                // Highlight trend nodes
                                nodePoints.forEachIndexed { i, p ->
                                    val isLast = (i == nodePoints.lastIndex)
                                    // nodePoints was built with mapIndexed over effectiveCandles,
                                    // so index i picks the candle behind each node.
                                    val isBuy = effectiveCandles[i].isBuy

                                    // Each node is two stacked discs: a larger dark disc, then a
                                    // smaller dot colored by isBuy. The last node is enlarged to 7
                                    // and 4.5 px, with a mainColor ring and a white center.
                                    drawCircle(
                                        color = if (isLast) mainColor else Color(0xFF0F172A),
                                        radius = if (isLast) 7f else 5f,
                                        center = p
                                    )
                                    drawCircle(
                                        color = if (isLast) Color.White else (if (isBuy) emeraldGreen else Color(0xFFEF4444)),
                                        radius = if (isLast) 4.5f else 3f,
                                        center = p
                                    )
                                }
                            }
                        }

                        // 3. DRAW LIVE PULSING PRICE CROSS-LINE
                        val currentY = priceToY(lastPrice)
                        // lastPrice is the last candle's close, so this dashed line runs through
                        // the final candle's close. pulseAlpha is read here inside the drawing
                        // code, so each animation frame redraws the canvas.
                        drawLine(
                            color = mainColor.copy(alpha = pulseAlpha),
                            start = Offset(0f, currentY),
                            end = Offset(w, currentY),
                            strokeWidth = 1.5f,
                            pathEffect = PathEffect.dashPathEffect(floatArrayOf(6f, 4f), 0f)
                        )
                    }
                }

                // LIVE HORIZONTAL TREND LINE LABELS (Overlays on top)
                if (showGreenRedLines) {
                    // Green Target line at top
                    Text(
                        text = "🟢 BUY TARGET LEVEL",
                        modifier = Modifier.align(Alignment.TopStart).padding(start = 8.dp, top = 4.dp),
                        color = emeraldGreen,
                        fontSize = 8.sp,
                        fontWeight = FontWeight.Black,
                        fontFamily = FontFamily.Monospace
                    )
                    // Red Target line at bottom
                    Text(
                        text = "🔴 SELL SUPPORT LEVEL",
                        modifier = Modifier.align(Alignment.BottomStart).padding(start = 8.dp, bottom = 4.dp),
                        color = Color(0xFFEF4444),
                        fontSize = 8.sp,
                        fontWeight = FontWeight.Black,
                        fontFamily = FontFamily.Monospace
                    )
                }
            }

            Spacer(modifier = Modifier.height(8.dp))

            // --- DYNAMIC TIME SCALE EDGE ---
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Only the last six candles get labels, spread across the full width with
                // SpaceBetween, so they are not positioned under their candles' slots. A blank
                // timeLabel shows as LIVE, and each label's color follows the candle's isBuy flag.
                val visibleCandles = effectiveCandles.takeLast(6)
                visibleCandles.forEach { candle ->
                    Text(
                        text = candle.timeLabel.ifBlank { "LIVE" },
                        color = (if (candle.isBuy) emeraldGreen else Color(0xFFEF4444)).copy(alpha = 0.8f),
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace
                    )
                }
            }

            Spacer(modifier = Modifier.height(10.dp))

            // --- QUICK BUY & SELL ACTION BUTTONS ---
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // BUY NOW BUTTON
                Button(
                    onClick = { onSelectBuy?.invoke() },
                    modifier = Modifier
                        .weight(1f)
                        .height(36.dp)
                        .testTag("btn_chart_quick_buy"),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = emeraldGreen,
                        contentColor = Color.White
                    )
                ) {
                    // The icon and label are fixed. The click handler above calls onSelectBuy if
                    // it is set and otherwise does nothing.
                    Icon(Icons.Filled.TrendingUp, contentDescription = null, modifier = Modifier.size(16.dp))
                    Spacer(modifier = Modifier.width(4.dp))
                    Text("BUY BTCW", fontSize = 11.sp, fontWeight = FontWeight.Black)
                }

                // SELL NOW BUTTON
                Button(
                    onClick = { onSelectSell?.invoke() },
                    modifier = Modifier
                        .weight(1f)
                        .height(36.dp)
                        .testTag("btn_chart_quick_sell"),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFFEF4444),
                        contentColor = Color.White
                    )
                ) {
                    // This mirrors the buy button but reports through onSelectSell, and it is
                    // likewise inert when that callback is null.
                    Icon(Icons.Filled.TrendingDown, contentDescription = null, modifier = Modifier.size(16.dp))
                    Spacer(modifier = Modifier.width(4.dp))
                    Text("SELL BTCW", fontSize = 11.sp, fontWeight = FontWeight.Black)
                }
            }
        }
    }
}

/**
 * A single tab of the mode selector. Being selected only changes styling: the caller owns the
 * selected value and changes it in onClick.
 */
@Composable
private fun ChartModeTabItem(
    label: String,
    isSelected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // clickable is applied before padding, so the 5 dp vertical padding is part of the touch area.
    // Clip and background come first, so the ripple is clipped to the rounded shape.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(6.dp))
            .background(if (isSelected) gold500.copy(alpha = 0.25f) else Color.Transparent)
            .border(
                if (isSelected) 1.dp else 0.dp,
                if (isSelected) gold400 else Color.Transparent,
                RoundedCornerShape(6.dp)
            )
            .clickable { onClick() }
            .padding(vertical = 5.dp),
        contentAlignment = Alignment.Center
    ) {
        // Selected text is bold and a brighter gold, while unselected text is normal weight at 60%
        // alpha.
        Text(
            text = label,
            color = if (isSelected) gold300 else gold100.copy(alpha = 0.6f),
            fontSize = 10.sp,
            fontWeight = if (isSelected) FontWeight.Black else FontWeight.Normal,
            fontFamily = FontFamily.Monospace
        )
    }
}

/**
 * Builds the fallback candle list used whenever the caller passes no candles.
 */
private fun defaultCandlesFromPoints(points: List<Float>): List<CandleData> {
    // With no points at all, this returns seven fixed sample candles with preset prices and
    // labels, the last one labeled LIVE, so the chart never renders empty.
    if (points.isEmpty()) {
        return listOf(
            CandleData(open = 9.8f, high = 9.95f, low = 9.75f, close = 9.9f, isBuy = true, timeLabel = "10:00"),
            CandleData(open = 9.9f, high = 10.05f, low = 9.85f, close = 10.0f, isBuy = true, timeLabel = "10:05"),
            CandleData(open = 10.0f, high = 10.15f, low = 9.92f, close = 10.12f, isBuy = true, timeLabel = "10:10"),
            CandleData(open = 10.12f, high = 10.18f, low = 10.02f, close = 10.05f, isBuy = false, timeLabel = "10:15"),
            CandleData(open = 10.05f, high = 10.25f, low = 10.0f, close = 10.2f, isBuy = true, timeLabel = "10:20"),
            CandleData(open = 10.2f, high = 10.35f, low = 10.15f, close = 10.3f, isBuy = true, timeLabel = "10:25"),
            CandleData(open = 10.3f, high = 10.45f, low = 10.22f, close = 10.42f, isBuy = true, timeLabel = "LIVE")
        )
    }
    val res = mutableListOf<CandleData>()
    // prev starts at the first point, so the first candle has its open equal to its close and
    // shows a flat move.
    var prev = points.first()
    points.forEachIndexed { idx, p ->
        val isUp = p >= prev
        // Each candle opens at the previous point and closes at the current one, with a spread of
        // at least 0.04. The high sits 40% of that spread above the larger end, and the low sits
        // 25% below the smaller end. For points [10.0, 10.5], the first candle gets high 10.016
        // and low 9.99, and the second gets spread 0.5, high 10.7 and low 9.875.
        val range = abs(p - prev).coerceAtLeast(0.04f)
        val h = maxOf(prev, p) + range * 0.4f
        val l = minOf(prev, p) - range * 0.25f
        // The low is floored at 1.0. Labels count down toward the newest candle, so with two
        // points they read T-2 then T-1.
        res.add(
            CandleData(
                open = prev,
                high = h,
                low = l.coerceAtLeast(1.0f),
                close = p,
                isBuy = isUp,
                timeLabel = "T-${points.size - idx}"
            )
        )
        // Advancing prev makes the next candle open where this one closed, keeping the series
        // continuous.
        prev = p
    }
    return res
}
