/*
 * Builds gold-and-black animated Compose UI pieces: a bordered card, a pulsing status dot, a
 * scrolling notice banner, a promo image card with a share action, and a full-screen animated
 * backdrop. Each composable creates its own infinite transition, and no state is shared between
 * them. The animated floats are turned into brushes, shadow colors, scales or Canvas coordinates.
 * Values read during composition, such as remember keys, recompose on every frame, while values
 * read inside draw lambdas only redraw. In each modifier chain, shadow comes before clip so the
 * glow stays outside the shape, and clip comes before background and border so both follow the
 * rounded outline.
 */
package com.example.ui.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.R
import com.example.ui.theme.darkCardBg
import com.example.ui.theme.emeraldGreen
import com.example.ui.theme.gold300
import com.example.ui.theme.gold400
import com.example.ui.theme.gold500
import com.example.ui.theme.gold600
import com.example.ui.theme.gold700
import com.example.ui.theme.obsidianBlack
import com.example.ui.theme.skyAccent

import kotlin.math.cos
import kotlin.math.sin

// 3D card component with an animated gold gradient border, colored shadows and depth edge lines.
@Composable
fun Gold3DCard(
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(16.dp),
    contentPadding: Dp = 16.dp,
    content: @Composable BoxScope.() -> Unit
) {
    // The one transition drives every animated value in this card, so the values run for as long
    // as the card stays in composition.
    val infiniteTransition = rememberInfiniteTransition(label = "goldGlow")
    
    // Pulsing golden shimmer down along the card borders
    val glowOffset by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(5000, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "glowOffset"
    )

    // The key is the animated value, so a new brush is built whenever glowOffset changes. The
    // gradient end moves from (400,400) px at 0 to (800,800) px at 1, stretching the colors
    // diagonally. For example, 0.5 gives an end of (600,600).
    val goldBorderBrush = remember(glowOffset) {
        // The four colors are spread evenly between start and end. Past the end, the default Clamp
        // tile mode repeats the last color.
        Brush.linearGradient(
            colors = listOf(gold400, gold300, gold600, gold700),
            start = Offset(0f, 0f),
            end = Offset(
                400f * (glowOffset + 1f),
                400f * (glowOffset + 1f)
            )
        )
    }

    // This remember has no key, so the brush is built once and kept. The gradient spans a fixed
    // 500 px diagonal, so areas of a larger card beyond (500,500) show the last color.
    val cardBackgroundBrush = remember {
        // Two literal colors sit on either side of darkCardBg, so the background shifts in tone
        // from the top-left to the bottom-right.
        Brush.linearGradient(
            colors = listOf(
                Color(0xFF261E08),
                darkCardBg,
                Color(0xFF131005),
                Color(0xFF2A2007)
            ),
            start = Offset(0f, 0f),
            end = Offset(500f, 500f)
        )
    }

    // Padding comes last in the chain, so contentPadding insets only the children and not the
    // border or the edge lines. The clip also trims the edge strokes drawn at the bounds: only
    // half of each stroke shows, 2.5 px at the bottom and 1.5 px at the right.
    Box(
        modifier = modifier
            // Gold-tinted ambient and spot shadows for the 3D look
            .shadow(
                elevation = 8.dp,
                shape = shape,
                clip = false,
                ambientColor = gold500.copy(alpha = 0.3f),
                spotColor = gold400.copy(alpha = 0.5f)
            )
            .clip(shape)
            .background(cardBackgroundBrush)
            // 3D border coloring
            .border(
                width = 1.5.dp,
                brush = goldBorderBrush,
                shape = shape
            )
            // Draw a shadow-edge line on the bottom-right for 3D depth
            .drawBehind {
                // Bottom side dark gold shadow
                drawLine(
                    color = gold700,
                    start = Offset(0f, size.height),
                    end = Offset(size.width, size.height),
                    strokeWidth = 5f
                )
                // Right side dark gold shadow
                drawLine(
                    color = gold600,
                    start = Offset(size.width, 0f),
                    end = Offset(size.width, size.height),
                    strokeWidth = 3f
                )
            }
            .padding(contentPadding),
        content = content,
        contentAlignment = Alignment.TopStart
    )
}

/**
 * Minimalist Animated Color Pulse Dot for system statuses.
 */
@Composable
fun PulsingStatusDot(
    modifier: Modifier = Modifier,
    color: Color = gold400
) {
    // Scale and alpha share the same 1000 ms tween, easing and Reverse mode, so they run in
    // lockstep: the glow is largest exactly when it is most opaque.
    val infiniteTransition = rememberInfiniteTransition(label = "dotPulse")
    
    // Animate the scale and alpha of the dot
    val scale by infiniteTransition.animateFloat(
        initialValue = 0.8f,
        targetValue = 1.3f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "dotScale"
    )

    // The glow background multiplies this by 0.5, so its opacity ranges from 0.2 to 0.45. The
    // solid core always keeps the full color.
    val alpha by infiniteTransition.animateFloat(
        initialValue = 0.4f,
        targetValue = 0.9f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "dotAlpha"
    )

    // The requested glow size is 12 dp times scale, from 9.6 dp to 15.6 dp. Modifier.size respects
    // the incoming constraints, so any request above the parent's 14 dp is held at 14 dp. Both
    // circles are centered, so the core sits over the middle of the glow.
    Box(
        modifier = modifier.size(14.dp),
        contentAlignment = Alignment.Center
    ) {
        // Expanding glow
        Box(
            modifier = Modifier
                .size((12f * scale).dp)
                .clip(CircleShape)
                .background(color.copy(alpha = alpha * 0.5f))
        )
        // Solid core
        Box(
            modifier = Modifier
                .size(7.dp)
                .clip(CircleShape)
                .background(color)
        )
    }
}

/**
 * Notice banner with a scrolling marquee of notices, a shifting gradient border,
 * a pulsing LIVE badge and a glowing shadow.
 */
@Composable
fun Animated3DNoticeMarqueeBanner(
    noticeText: String,
    modifier: Modifier = Modifier
) {
    // The three animations use different periods (3500, 1200 and 2000 ms), so the shimmer, the
    // badge pulse and the glow drift in and out of phase with each other.
    val infiniteTransition = rememberInfiniteTransition(label = "bannerAnimation")
    
    // 1. Shimmer / Scroll offset
    val shimmerOffset by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1000f,
        animationSpec = infiniteRepeatable(
            animation = tween(3500, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "shimmerOffset"
    )

    // 2. 3D Pulsing Live Badge scale
    val badgePulse by infiniteTransition.animateFloat(
        initialValue = 0.94f,
        targetValue = 1.08f,
        animationSpec = infiniteRepeatable(
            animation = tween(1200, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "badgePulse"
    )

    // 3. Shadow glow intensity
    val glowIntensity by infiniteTransition.animateFloat(
        initialValue = 0.4f,
        targetValue = 0.95f,
        animationSpec = infiniteRepeatable(
            animation = tween(2000, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "glowIntensity"
    )

    // Multi-color Gradient brushes for 3D elements
    val animated3DBorderBrush = remember(shimmerOffset) {
        // The key is shimmerOffset, so the brush is rebuilt each frame. The start moves from x=0
        // to x=1000 px, and the end stays 400 px right and 200 px down from it. Restart snaps the
        // start back to x=0 every 3.5 s.
        Brush.linearGradient(
            colors = listOf(
                Color(0xFFFFEA00), // Vivid yellow
                gold400,           // Classic Gold
                Color(0xFFF59E0B), // Amber
                Color(0xFFFACC15), // Yellow
                gold300,
                Color(0xFFFFEA00)
            ),
            start = Offset(shimmerOffset, 0f),
            end = Offset(shimmerOffset + 400f, 200f)
        )
    }

    // The vertical drift is scaled by 0.3, so the gradient slides down by at most 300 px before it
    // restarts at 0.
    val animated3DBackgroundBrush = remember(shimmerOffset) {
        // Start and end share the same offset, so the diagonal keeps its 600 by 400 px span while
        // the whole gradient moves.
        Brush.linearGradient(
            colors = listOf(
                Color(0xFF2E2207), // Deep base dark
                Color(0xFF191304), // Deep base medium
                Color(0xFF352608), // Deep base secondary
                Color(0xFF161103)  // Darkest brown
            ),
            start = Offset(0f, shimmerOffset * 0.3f),
            end = Offset(600f, shimmerOffset * 0.3f + 400f)
        )
    }

    // The horizontal span is always 800 px starting at shimmerOffset. For example, at 500 the
    // colors cover x 500 to 1300. Text to the left of startX takes the first color under clamping.
    val textGradientBrush = remember(shimmerOffset) {
        // The first and last stops both end in bright tones, so the clamped regions on either side
        // of the moving span stay light against the dark background.
        Brush.horizontalGradient(
            colors = listOf(
                Color(0xFFFFFBEB),  // Pale cream
                Color(0xFFFFEA00),  // Vivid yellow
                gold300,            // Warm Gold
                Color(0xFFFDE047),  // Light yellow
                Color(0xFFF59E0B),  // Amber
                Color(0xFF67E8F9),  // Light cyan
                Color(0xFF34D399),  // Emerald
                Color(0xFFFFEA00)   // Vivid yellow again
            ),
            startX = shimmerOffset,
            endX = shimmerOffset + 800f
        )
    }

    // Shadow alphas follow glowIntensity: ambient runs from 0.16 to 0.38, and spot runs from 0.24
    // to 0.57. The same 12 dp corner radius is used for shadow, clip and border, so all three keep
    // one outline. The test tag lets UI tests find this row.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .shadow(
                elevation = 10.dp,
                shape = RoundedCornerShape(12.dp),
                clip = false,
                ambientColor = Color(0xFFFFD700).copy(alpha = glowIntensity * 0.4f),
                spotColor = Color(0xFFFFEA00).copy(alpha = glowIntensity * 0.6f)
            )
            .clip(RoundedCornerShape(12.dp))
            .background(animated3DBackgroundBrush)
            .border(
                width = 1.5.dp,
                brush = animated3DBorderBrush,
                shape = RoundedCornerShape(12.dp)
            )
            // 3D surface reflection / border glowing shadow inside edges
            .drawBehind {
                // Top light reflection
                drawLine(
                    brush = Brush.horizontalGradient(
                        colors = listOf(
                            Color.Transparent, 
                            Color(0xFFFFEA00).copy(alpha = 0.8f), 
                            gold300, 
                            Color.Transparent
                        )
                    ),
                    start = Offset(0f, 1f),
                    end = Offset(size.width, 1f),
                    strokeWidth = 2.5f
                )
                // Bottom heavy shadow edge for depth
                drawLine(
                    color = Color(0xFF100C02),
                    start = Offset(0f, size.height - 1f),
                    end = Offset(size.width, size.height - 1f),
                    strokeWidth = 3f
                )
            }
            .padding(horizontal = 10.dp, vertical = 8.dp)
            .testTag("animated_3d_notice_banner"),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 1. Pulsing LIVE Speaker Badge
        Box(
            modifier = Modifier
                .scale(badgePulse)
                .clip(RoundedCornerShape(8.dp))
                .background(
                    Brush.linearGradient(
                        colors = listOf(
                            Color(0xFFFFEA00), 
                            gold500, 
                            Color(0xFFD97706)
                        )
                    )
                )
                .border(
                    width = 1.dp,
                    color = Color(0xFFFFFBEB).copy(alpha = 0.8f),
                    shape = RoundedCornerShape(8.dp)
                )
                .padding(horizontal = 7.dp, vertical = 3.5.dp),
            contentAlignment = Alignment.Center
        ) {
            // The badge content sits inside the scaled Box, so the emoji and the text pulse
            // together with the badge background.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Broadcast emoji icon
                Text(
                    text = "📢",
                    fontSize = 12.sp
                )
                // This gap is fixed at 3 dp, so it scales only through the parent's scale
                // modifier.
                Spacer(Modifier.width(3.dp))
                // The dark text color on the bright badge gradient keeps the label readable
                // through the whole pulse.
                Text(
                    text = "LIVE",
                    color = obsidianBlack,
                    fontSize = 9.5.sp,
                    fontWeight = FontWeight.Black,
                    fontFamily = FontFamily.Monospace,
                    letterSpacing = 0.5.sp
                )
            }
        }

        // The gap is kept outside the scaled badge, so the marquee does not shift when the badge
        // grows to 1.08.
        Spacer(Modifier.width(10.dp))

        // 2. Continuous Automatic Marquee Scroller
        Box(
            modifier = Modifier
                .weight(1f)
                .clip(RoundedCornerShape(6.dp)),
            contentAlignment = Alignment.TopStart
        ) {
            // basicMarquee measures its content without a width limit and scrolls only when that
            // content is wider than the space given. The iteration count is Int.MAX_VALUE and both
            // delays are 0, so it loops without pausing at 45 dp per second. fillMaxWidth ties the
            // visible window to the weighted Box.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .basicMarquee(
                        iterations = Int.MAX_VALUE,
                        repeatDelayMillis = 0,
                        initialDelayMillis = 0,
                        velocity = 45.dp
                    ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Segment A: Custom admin notice, with a default text when blank
                val displayText = if (noticeText.isNotBlank()) noticeText else "Welcome to BTCW COINS. Official Trading Platform Live!"
                // isNotBlank treats both empty and whitespace-only notices as missing, so either
                // one shows the built-in default. The brush in TextStyle paints the glyphs with
                // the moving gradient, and no separate color is set.
                Text(
                    text = displayText,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Black,
                    style = TextStyle(brush = textGradientBrush),
                    letterSpacing = 0.4.sp
                )

                // Segment B: Exchange rate badge
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color(0xFFFFEA00).copy(alpha = 0.2f))
                        .border(
                            width = 0.8.dp,
                            color = Color(0xFFFFEA00).copy(alpha = 0.6f),
                            shape = RoundedCornerShape(12.dp)
                        )
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                    horizontalArrangement = Arrangement.Start, 
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // This label is a fixed string that no parameter or state updates.
                    Text(
                        "⚡ 1 BTCW = $10.043",
                        color = Color(0xFFFFEA00),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

                // Segment C: Fast Service status indicator
                Text(
                    "🚀 Instant UPI Deposit Active 24/7",
                    color = emeraldGreen,
                    fontSize = 11.5.sp,
                    fontWeight = FontWeight.Bold
                )

                // This pill repeats the shape, border width and padding of the earlier pill, with
                // gold tones instead of yellow.
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(12.dp))
                        .background(gold500.copy(alpha = 0.2f))
                        .border(
                            width = 0.8.dp,
                            color = gold400.copy(alpha = 0.6f),
                            shape = RoundedCornerShape(12.dp)
                        )
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                    horizontalArrangement = Arrangement.Start, 
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The gold300 text sits on a background of gold500 at 0.2 alpha, matching the
                    // pill border's color family.
                    Text(
                        "🎁 15% Instant Referral Bonus",
                        color = gold300,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

                // The trailing Spacer after this item adds 20 dp on top of the 16 dp arrangement
                // spacing before the marquee content repeats.
                Text(
                    "🔒 Secure Blockchain Verified P2P Trading",
                    color = skyAccent,
                    fontSize = 11.5.sp,
                    fontWeight = FontWeight.Bold
                )
                
                // Trailing space before the marquee repeats
                Spacer(Modifier.width(20.dp))
            }
        }
    }
}

/**
 * Dashboard promo banner card.
 * Shows the banner image with $20 bonus and 15% referral badges,
 * a pulsing gradient border and a share button.
 */
@Composable
fun DashboardPromotionalBannerCard(
    modifier: Modifier = Modifier,
    onShareClick: () -> Unit
) {
    // One pulse value, between 0.7 and 1.0 over 2.4 s, drives both the border alpha and the shadow
    // alpha.
    val infiniteTransition = rememberInfiniteTransition(label = "promoBannerGlow")
    
    // Dynamic shimmer glow on border
    val pulseGlow by infiniteTransition.animateFloat(
        initialValue = 0.7f,
        targetValue = 1.0f,
        animationSpec = infiniteRepeatable(
            animation = tween(2400, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "promoPulse"
    )

    // This brush is not remembered, so it is rebuilt on each recomposition, which pulseGlow
    // triggers on every frame. The outer stops' alpha runs from 0.63 to 0.9, and the middle stops
    // stay opaque.
    val borderBrush = Brush.horizontalGradient(
        colors = listOf(
            Color(0xFFFFEA00).copy(alpha = pulseGlow * 0.9f),
            Color(0xFFFFD700),
            Color(0xFFF59E0B),
            Color(0xFFFFEA00).copy(alpha = pulseGlow * 0.9f)
        )
    )

    // Box children draw in order: the 175 dp cropped image first, then the two top badges, then
    // the bottom strip over the image's lower edge. The box wraps its tallest child, and the black
    // background shows only where the image leaves gaps.
    Box(
        modifier = modifier
            .fillMaxWidth()
            // Deep 3D shadow beneath the banner
            .shadow(
                elevation = 12.dp,
                shape = RoundedCornerShape(16.dp),
                clip = false,
                ambientColor = Color(0xFFFFD700).copy(alpha = pulseGlow * 0.45f),
                spotColor = Color(0xFFFFEA00).copy(alpha = pulseGlow * 0.6f)
            )
            .clip(RoundedCornerShape(16.dp))
            .background(Color.Black)
            .border(
                width = 1.8.dp,
                brush = borderBrush,
                shape = RoundedCornerShape(16.dp)
            )
            .testTag("dashboard_promotional_banner_card"),
        contentAlignment = Alignment.TopStart
    ) {
        // 1. Promotional Image Layer
        Image(
            painter = painterResource(id = R.drawable.btcw_promo_banner_1789467125043),
            contentDescription = "BTCW Promotional Offer",
            modifier = Modifier
                .fillMaxWidth()
                .height(175.dp),
            contentScale = ContentScale.Crop
        )

        // 2. Glowing Overlay Effects (Top-left Badge)
        Row(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(8.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(Color.Black.copy(alpha = 0.85f))
                .border(
                    width = 1.dp,
                    color = Color(0xFFFACC15).copy(alpha = 0.85f),
                    shape = RoundedCornerShape(20.dp)
                )
                .padding(horizontal = 10.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // This badge is aligned to TopStart with 8 dp padding, so it floats over the image's
            // top-left corner.
            Text("✨", fontSize = 11.sp)
            // Black Typography weight and a small letter spacing keep the 10 sp label legible over
            // the semi-opaque black pill.
            Text(
                text = "$20 BONUS OFFER",
                color = Color(0xFFFEF08A),
                fontSize = 10.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 0.4.sp
            )
        }

        // 3. Glowing Overlay Effects (Top-right Badge)
        Row(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(8.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(Color.Black.copy(alpha = 0.85f))
                .border(
                    width = 1.dp,
                    color = Color(0xFFF59E0B).copy(alpha = 0.85f),
                    shape = RoundedCornerShape(20.dp)
                )
                .padding(horizontal = 10.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // This badge mirrors the left badge: the text comes first and the icon last, so the
            // icons sit at the outer edges.
            Text(
                text = "15% LIFETIME REFER",
                color = Color(0xFFFDE047),
                fontSize = 10.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 0.4.sp
            )
            // The icon size matches the left badge's icon, keeping the two overlays the same
            // height.
            Text("⚡", fontSize = 11.sp)
        }

        // 4. Bottom gradient strip with the share button
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .background(
                    Brush.verticalGradient(
                        colors = listOf(
                            Color.Transparent,
                            Color.Black.copy(alpha = 0.9f),
                            Color.Black
                        )
                    )
                )
                .border(
                    width = 0.8.dp,
                    color = Color(0xFFEAB308).copy(alpha = 0.4f),
                    shape = RoundedCornerShape(bottomEnd = 16.dp, bottomStart = 16.dp)
                )
                .padding(horizontal = 12.dp, vertical = 8.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The label has weight(1f), so it takes all leftover width and pushes the share button
            // to the end. SpaceBetween only takes effect if the label leaves space.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // maxLines = 1 with the default clip overflow cuts off long text instead of
                // wrapping, which keeps the strip at one row height.
                Text(
                    text = "🚀 Special: $20 Bonus + 15% Refer",
                    color = Color(0xFFFDE047),
                    fontSize = 11.5.sp,
                    fontWeight = FontWeight.Black,
                    modifier = Modifier.weight(1f),
                    maxLines = 1
                )

                // This fixed gap keeps the label and the button apart even when the label fills
                // its weighted width.
                Spacer(Modifier.width(8.dp))

                // Share button
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(20.dp))
                        .background(
                            Brush.horizontalGradient(
                                colors = listOf(
                                    Color(0xFFFFEA00),
                                    Color(0xFFFACC15),
                                    Color(0xFFEAB308)
                                )
                            )
                        )
                        .clickable { onShareClick() }
                        .padding(horizontal = 12.dp, vertical = 5.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // On the enclosing row, clickable comes after clip and before padding. So the
                    // ripple stays inside the rounded pill, and a tap anywhere in the padded area
                    // calls onShareClick.
                    Text(
                        text = "Share & Earn",
                        color = Color.Black,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Black
                    )
                    // The arrow uses the same color, size and weight as the label, so the two read
                    // as one button caption.
                    Text(
                        text = "→",
                        color = Color.Black,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Black
                    )
                }
            }
        }
    }
}

/**
 * Animated gold and black background for the dashboard.
 * Draws moving radial light sources, flowing gold waves
 * and drifting golden particles behind the content.
 */
@Composable
fun Animated3DGoldBlackDashboardBackground(
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit
) {
    // phase runs over exactly one turn (0 to 2π) in 9 s with linear easing. Terms that use sin or
    // cos of phase itself therefore repeat seamlessly when the cycle restarts.
    val infiniteTransition = rememberInfiniteTransition(label = "goldBlackBgAnim")
    
    // 1. Core animation phase
    val phase by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 2 * Math.PI.toFloat(),
        animationSpec = infiniteRepeatable(
            animation = tween(9000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "bgPhase"
    )

    // 2. Scrolling floating wave parameter
    val waveOffset by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(7000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "waveOffset"
    )

    // 3. Glowing opacity alpha pulse
    val goldPulse by infiniteTransition.animateFloat(
        initialValue = 0.16f,
        targetValue = 0.35f,
        animationSpec = infiniteRepeatable(
            animation = tween(3200, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "goldPulse"
    )

    // The Canvas is the first child and content() the last, so the children always draw on top of
    // the animated layers.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(obsidianBlack),
        contentAlignment = Alignment.TopStart
    ) {
        // Render moving gold wave paths and light circles
        androidx.compose.foundation.Canvas(
            modifier = Modifier.fillMaxSize()
        ) {
            // Width and height are in pixels. Every orb position, radius and wave height below is
            // a fraction of these values.
            val w = size.width
            // The layers are drawn in order (base rect, two gold orbs, a dark orb, waves,
            // particles), and each one paints over the ones before it.
            val h = size.height
            
            // === 1. Contrast Pitch Black Background Base ===
            drawRect(
                color = Color(0xFF040404)
            )

            // === 2. Golden Radial Overgrowth (Moves in orbit) ===
            // Drawing 3 overlapping animated circles
            
            // Layer 1: Single intense flowing golden sunlight
            val orb1X = w * (0.35f + sin(phase) * 0.28f)
            // orb1 moves horizontally between 0.07w and 0.63w and vertically between 0.04h and
            // 0.32h. Different frequencies on x and y give it a looping, non-circular path.
            val orb1Y = h * (0.18f + cos(phase * 0.7f) * 0.14f)
            // The brush radius equals the circle radius, so the gradient reaches transparent
            // exactly at the circle's edge and no hard rim shows. The core alpha follows
            // goldPulse, from 0.16 to 0.35.
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        Color(0xFFFFEA00).copy(alpha = goldPulse),
                        Color(0xFFFFD700).copy(alpha = goldPulse * 0.75f),
                        Color(0xFFB45309).copy(alpha = goldPulse * 0.3f),
                        Color.Transparent
                    ),
                    center = Offset(orb1X, orb1Y),
                    radius = w * 0.75f
                ),
                radius = w * 0.75f,
                center = Offset(orb1X, orb1Y)
            )

            // Layer 2: Deep rich golden layer underneath
            val orb2X = w * (0.70f - cos(phase * 0.85f) * 0.25f)
            // orb2 moves between 0.45w and 0.95w and between 0.49h and 0.81h, mostly in the lower
            // right while orb1 stays high.
            val orb2Y = h * (0.65f + sin(phase * 0.9f) * 0.16f)
            // The third stop has a fixed 0.20 alpha, so the orb's outer ring does not pulse with
            // goldPulse.
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        Color(0xFFFACC15).copy(alpha = goldPulse * 0.85f),
                        Color(0xFFEAB308).copy(alpha = goldPulse * 0.5f),
                        Color(0xFF1E1402).copy(alpha = 0.20f),
                        Color.Transparent
                    ),
                    center = Offset(orb2X, orb2Y),
                    radius = w * 0.80f
                ),
                radius = w * 0.80f,
                center = Offset(orb2X, orb2Y)
            )

            // Layer 3: Dark shadow component to contrast the gold
            val shadowX = w * (0.50f + cos(phase * 0.5f) * 0.30f)
            // The shadow moves between 0.20w and 0.80w and between 0.20h and 0.70h. It is drawn
            // after both gold orbs, so it darkens them where they overlap.
            val shadowY = h * (0.45f + sin(phase * 0.6f) * 0.25f)
            // The stops are semi-transparent black, so the shadow dims the gold beneath it rather
            // than hiding it.
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        Color(0x99000000),
                        Color(0x33000000),
                        Color.Transparent
                    ),
                    center = Offset(shadowX, shadowY),
                    radius = w * 0.60f
                ),
                radius = w * 0.60f,
                center = Offset(shadowX, shadowY)
            )

            // === 3. Beautiful ripple cascade waves (Premium curves) ===
            val waveCount = 3
            // The three waves are spaced a third of a cycle apart, so one is always visible at
            // some height.
            for (wave in 0 until waveCount) {
                // The modulo wraps each wave's progress back into 0 to 1. For example, with
                // waveOffset 0.8, wave 2 gives 0.8 + 0.667 = 1.467, which wraps to 0.467.
                val waveProgress = (waveOffset + (wave.toFloat() / waveCount)) % 1.0f
                // baseY moves from 0.12h down to 0.92h as progress grows. A progress of 0.467
                // gives 0.12 + 0.373 = 0.493h.
                val baseY = h * (0.12f + waveProgress * 0.80f)
                
                // The path is rebuilt on every draw, because both baseY and the sine heights
                // change each frame.
                val wavePath = Path().apply {
                    // Each wave starts at the left edge at its unshifted base height, before any
                    // sine offset is applied.
                    moveTo(0f, baseY)
                    // Draw cubic curves to represent smooth metallic fluid sweeps
                    val segments = 6
                    // Six equal segments span the full width. For example, a 600 px canvas gives
                    // 100 px segments.
                    val segmentWidth = w / segments
                    // The segment index runs from 1 to 6, so targetX ends at exactly w on the last
                    // step.
                    for (i in 1..segments) {
                        // The first control point sits 40% into the segment. For i = 1 with 100 px
                        // segments, that is 40 px.
                        val ctrl1X = (i - 1) * segmentWidth + segmentWidth * 0.4f
                        // The second control point sits at the segment's midpoint. For i = 1 with
                        // 100 px segments, it is (0 + 100) / 2 = 50 px.
                        val ctrl2X = ((i - 1) * segmentWidth + i * segmentWidth) / 2f
                        // The segment ends at the right boundary of its slot, 100 px for i = 1.
                        val targetX = i * segmentWidth
                        // The end height uses index i, and each wave has its own 1.5 rad offset,
                        // so the three curves do not move in parallel. The amplitude is ±26 px.
                        val ctrlY1 = baseY + sin(phase + i * 0.9f + wave * 1.5f) * 26f
                        // The height for segment i uses index i - 1, which equals the previous
                        // segment's end height. This keeps the joints level with the neighboring
                        // control points.
                        val ctrlY2 = baseY + sin(phase + (i - 1) * 0.9f + wave * 1.5f) * 26f
                        // The first control point stays at the previous height and the second
                        // moves to the new one, giving an S-shaped step between neighboring sine
                        // heights.
                        cubicTo(ctrl1X, ctrlY2, ctrl2X, ctrlY1, targetX, ctrlY1)
                    }
                }

                // The opacity falls linearly from 0.18 at the top to 0 at the bottom, so each wave
                // fades out before it wraps back to the top.
                val alpha = (1f - waveProgress) * 0.18f
                // The stroke is a fixed 2.2 px. The horizontal gradient fades to transparent at
                // both ends, so each wave appears brightest in the middle.
                drawPath(
                    path = wavePath,
                    brush = Brush.horizontalGradient(
                        colors = listOf(
                            Color.Transparent,
                            Color(0xFFFFEA00).copy(alpha = alpha),
                            Color(0xFFFFD700).copy(alpha = (1f - waveProgress) * 0.3f),
                            Color(0xFFCA8A04).copy(alpha = (1f - waveProgress) * 0.15f),
                            Color.Transparent
                        )
                    ),
                    style = androidx.compose.ui.graphics.drawscope.Stroke(
                        width = 2.2f
                    )
                )
            }

            // === 4. Drifting sparkling micro metallic dots ===
            val particleCount = 16
            // The particle count is fixed at 16. Each particle's start position and look come only
            // from its index p.
            for (p in 0 until particleCount) {
                // Each particle is offset by 1.9 rad from the previous one, so they twinkle and
                // sway out of step, while the 1.6 factor makes them move faster than the orbs.
                val pPhase = phase * 1.6f + p * 1.9f
                // p times 67, modulo 100, spreads the base positions across the width. For
                // example, p = 3 gives 201 % 100 = 1, or 0.01w. Float.mod uses the sign of w, so
                // the ±20 px sway wraps into the range 0 to w.
                val pX = (w * ((p * 67 % 100) / 100f) + sin(pPhase) * 20f).mod(w)
                // The particles rise by up to 0.55h per wave cycle and wrap around. For example, p
                // = 5 starts at 0.15h, and at waveOffset 0.5 it gives 0.15h - 0.275h = -0.125h,
                // which wraps to 0.875h.
                val pY = (h * ((p * 43 % 100) / 100f) - waveOffset * h * 0.55f).mod(h)
                // The raw value spans -0.30 to 0.80, so the upper bound of 0.85 is never reached.
                // The lower clamp keeps each dot faintly visible when the sine is low.
                val pAlpha = (0.25f + sin(pPhase) * 0.55f).coerceIn(0.1f, 0.85f)
                // The radius cycles through three sizes by p % 3: 1.5, 2.8 and 4.1 px.
                val pRad = 1.5f + (p % 3) * 1.3f
                
                // Even-indexed particles take the first yellow and odd-indexed ones the second.
                // Both share the clamped alpha.
                drawCircle(
                    color = if (p % 2 == 0) Color(0xFFFFEA00).copy(alpha = pAlpha) else Color(0xFFFFD700).copy(alpha = pAlpha),
                    radius = pRad,
                    center = Offset(pX, pY)
                )
            }
        }

        // Embed child items on top of this custom premium background
        content()
    }
}
