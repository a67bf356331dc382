/*
 * Draws animated coin graphics with Jetpack Compose: a large tilted globe coin, small spinning
 * background coins, a full-screen layer that scatters eight of those coins, and a showcase card
 * that frames the globe coin among six of them. The globe coin drives five infinite animations
 * from one transition and passes their current values into private DrawScope helpers. Those
 * helpers paint latitude ovals, rotating meridians, glowing nodes and a layered emblem in a fixed
 * back-to-front order. Depth comes from two sources: graphicsLayer rotations tilt the whole
 * canvas, and the helpers take a sine-based depth from each element's spin angle to skip or dim
 * elements on the far side. Composables share nothing except values passed down as parameters;
 * apart from animation state, the only mutable state is the globe coin's tap toggle.
 */
package com.example.ui.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.example.ui.theme.gold300
import kotlin.math.cos
import kotlin.math.sin

/**
 * Globe coin whose surface is painted by the private helpers below. Callers set only the size, the
 * modifier and an optional click callback. The animations start when the coin enters composition
 * and keep running while it stays there.
 */
@Composable
fun Earth3DBtcwCoin(
    size: Dp = 104.dp,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null
) {
    // All five animations share this transition, but their periods differ (6500, 2800, 2400, 1800
    // and 2200 ms), so they drift against each other. Reversing animations take their duration for
    // each direction; for example, the float goes from -6 to 6 dp in 2800 ms and back in another
    // 2800 ms.
    val infiniteTransition = rememberInfiniteTransition(label = "earthCoinAnim")

    // Spin progress (0f -> 1f) - rotates meridians and continents
    val spinProgress by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(6500, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "earthSpin"
    )

    // Floating up/down (-6dp -> 6dp)
    val floatOffset by infiniteTransition.animateFloat(
        initialValue = -6f,
        targetValue = 6f,
        animationSpec = infiniteRepeatable(
            animation = tween(2800, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "earthFloat"
    )

    // Shifts between the gold tones of grid lines, nodes and emblem
    val colorShift by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(2400, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "colorShift"
    )

    // Pulse effect for the outer glow and aura
    val coronaPulse by infiniteTransition.animateFloat(
        initialValue = 0.85f,
        targetValue = 1.25f,
        animationSpec = infiniteRepeatable(
            animation = tween(1800, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "coronaPulse"
    )

    // Glare sweep position across the coin
    val sunbeamSweep by infiniteTransition.animateFloat(
        initialValue = -0.3f,
        targetValue = 1.3f,
        animationSpec = infiniteRepeatable(
            animation = tween(2200, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "sunbeamSweep"
    )

    // This flips only inside the click handler, and that handler is disabled when onClick is null,
    // so a coin without a callback stays at the 1.02 scale. It is remembered per call site, so it
    // survives recomposition but resets when the coin leaves composition.
    var isTapped by remember { mutableStateOf(false) }

    // Rich, Emissive Yellow / Gold Palette
    val brightYellow = Color(0xFFFFEA00)
    val softYellow = Color(0xFFFDE047)
    val royalGold = Color(0xFFFFD700)
    val amberGold = Color(0xFFEAB308)
    val deepCopperGold = Color(0xFFA16207)
    val darkSpaceShadow = Color(0xFF0F0B02)
    val specularWhiteGold = Color(0xFFFFFBEB)

    // The Column carries the float offset, so the tappable area moves with the coin. The sized Box
    // casts a circular shadow whose alpha tracks coronaPulse (ambient 0.425 to 0.625, spot 0.595
    // to 0.875). The aura uses requiredSize, which lets it spill past the Box: coronaPulse is
    // clamped to 0.95..1.15 and multiplied by 1.25, so a 104 dp coin gets an aura of 123.5 to
    // 149.5 dp that holds still while the pulse is outside the clamp. The Canvas is declared after
    // the aura, so it draws on top.
    Column(
        modifier = modifier
            .offset(y = floatOffset.dp)
            .clickable(enabled = onClick != null) {
                // The scale flip stays local; onClick runs right after it and receives no
                // arguments, so callers cannot read isTapped.
                isTapped = !isTapped
                onClick?.invoke()
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Earth Container with Outer Glow
        Box(
            modifier = Modifier
                .size(size)
                .shadow(
                    elevation = 20.dp,
                    shape = CircleShape,
                    clip = false,
                    ambientColor = royalGold.copy(alpha = coronaPulse * 0.5f),
                    spotColor = brightYellow.copy(alpha = coronaPulse * 0.7f)
                ),
            contentAlignment = Alignment.Center
        ) {
            // Background intense golden aura glow radiating outward
            Box(
                modifier = Modifier
                    .requiredSize(size * (coronaPulse.coerceIn(0.95f, 1.15f) * 1.25f))
                    .clip(CircleShape)
                    .background(
                        Brush.radialGradient(
                            colors = listOf(
                                brightYellow.copy(alpha = 0.4f * (0.6f + colorShift * 0.4f)),
                                royalGold.copy(alpha = 0.25f * (0.6f + colorShift * 0.4f)),
                                amberGold.copy(alpha = 0.12f),
                                Color.Transparent
                            )
                        )
                    )
            )

            // Rotating drawing canvas for Earth
            Canvas(
                modifier = Modifier
                    .size(size)
                    .scale(if (isTapped) 1.08f else 1.02f)
                    .graphicsLayer {
                        // Earth 3D parameters tilt
                        rotationZ = -23.5f // Tilted axis tilt orientation
                        
                        // Add simulated 3D perspective tilt
                        rotationX = sin(spinProgress * 2f * Math.PI).toFloat() * 10f
                        // rotationX and rotationY follow the sine and cosine of the same spin
                        // phase, so the tilt makes one circle per 6500 ms spin. At progress 0 the
                        // layer is turned 12 degrees about Y and 0 about X; at 0.25 it is turned
                        // 10 degrees about X and 0 about Y. The fixed -23.5 degree Z rotation
                        // turns every drawn shape, including the emblem.
                        rotationY = cos(spinProgress * 2f * Math.PI).toFloat() * 12f
                        
                        // Multiplying by density scales the camera distance with pixel density,
                        // which keeps the perspective of the X/Y tilt consistent across screens.
                        cameraDistance = 16f * density
                    }
                    .testTag("earth_3d_btcw_coin")
            ) {
                // The canvas is square, so minDimension is its side. For example, 104 dp at
                // density 2 gives 208 px and a radius R of 104 px, the figure used in the worked
                // examples below.
                val canvasRadius = this.size.minDimension / 2f
                val center = Offset(this.size.width / 2f, this.size.height / 2f)
                
                // 1. Draw Spherical Globe Surface Base, lit from the top-left
                val sphereLightCenter = Offset(
                    center.x - canvasRadius * 0.35f,
                    center.y - canvasRadius * 0.35f
                )

                // The gradient starts at the light point 0.35R up and to the left and reaches its
                // last stop at 1.35R. The far lower-right edge lies about 1.495R away, beyond that
                // radius, so it takes the clamped final colour. From here on, each step paints
                // over the previous ones.
                val sphericalGlobeBrush = Brush.radialGradient(
                    colors = listOf(
                        specularWhiteGold,      // Specular glare highlight
                        brightYellow,           // Highlight Gold
                        royalGold,              // Bright Golden Surface
                        amberGold,              // Shadowed Golden Curvature
                        deepCopperGold,         // Deep Shadow terminator edge
                        darkSpaceShadow         // Sphere curvature darkening
                    ),
                    center = sphereLightCenter,
                    radius = canvasRadius * 1.35f
                )

                // Draw main spherical body of the Earth planet
                drawCircle(
                    brush = sphericalGlobeBrush,
                    radius = canvasRadius - 1.5f,
                    center = center,
                    style = Fill
                )

                // 2. Glowing rim ring
                drawCircle(
                    brush = Brush.sweepGradient(
                        colors = listOf(
                            specularWhiteGold.copy(alpha = 0.95f),
                            brightYellow.copy(alpha = 0.9f),
                            royalGold.copy(alpha = 0.7f),
                            amberGold.copy(alpha = 0.4f),
                            Color.Transparent,
                            amberGold.copy(alpha = 0.5f),
                            brightYellow.copy(alpha = 0.85f),
                            specularWhiteGold.copy(alpha = 0.95f)
                        ),
                        center = center
                    ),
                    radius = canvasRadius - 1.0f,
                    center = center,
                    style = Stroke(width = 2.5f)
                )


                // 3. Draw Earth Latitude Lines (Horizontal Ovals representing axis inclination)
                drawEarthLatitudes(
                    center = center,
                    radius = canvasRadius,
                    colorShift = colorShift,
                    brightYellow = brightYellow,
                    royalGold = royalGold,
                    deepGold = deepCopperGold
                )

                // 4. Draw Earth Rotating Longitude Lines (Vertical Ellipses)
                drawEarthRotatingLongitudes(
                    center = center,
                    radius = canvasRadius,
                    spinProgress = spinProgress,
                    colorShift = colorShift,
                    brightYellow = brightYellow,
                    royalGold = royalGold,
                    specularGold = specularWhiteGold
                )

                // 5. Draw Stylized Crypto Continents (Orbiting with Earth Spin)
                drawEarthCryptoContinents(
                    center = center,
                    radius = canvasRadius,
                    spinProgress = spinProgress,
                    colorShift = colorShift,
                    brightYellow = brightYellow,
                    royalGold = royalGold,
                    specularGold = specularWhiteGold
                )

                // 6. Draw Central Embossed "3D Golden BTCW" Logo (Engraved Emblem)
                draw3DBtcwGlobeEmblem(
                    center = center,
                    radius = canvasRadius * 0.56f,
                    colorShift = colorShift,
                    brightYellow = brightYellow,
                    royalGold = royalGold,
                    specularGold = specularWhiteGold,
                    shadowColor = darkSpaceShadow
                )

                // 7. Draw Sunbeam / Diagonal Glare Sweep
                val beamXPosition = this.size.width * sunbeamSweep
                // This is a diagonal band about 0.9R wide that runs from the top edge to the
                // bottom edge. sunbeamSweep goes from -0.3 to 1.3 of the width, so the band starts
                // and ends off the disc; a 208 px width gives beam centres from -62.4 px to 270.4
                // px. Because the repeat mode is Restart, the band then jumps back to the left.
                val sweepGradient = Brush.linearGradient(
                    colors = listOf(
                        Color.Transparent,
                        specularWhiteGold.copy(alpha = 0.6f),
                        brightYellow.copy(alpha = 0.8f),
                        specularWhiteGold.copy(alpha = 0.6f),
                        Color.Transparent
                    ),
                    start = Offset(beamXPosition - canvasRadius * 0.45f, 0f),
                    end = Offset(beamXPosition + canvasRadius * 0.45f, this.size.height)
                )

                // Painting the band with drawCircle keeps the glare inside the disc, 2 px within
                // the rim.
                drawCircle(
                    brush = sweepGradient,
                    radius = canvasRadius - 2f,
                    center = center
                )

                // 8. Crescent Shadow Overlay (Darkened edge for depth/eclipse 3D form)
                val crescentPath = Path().apply {
                    // This oval matches the full canvas circle. The shadow is painted through it
                    // as the last layer, so it also darkens the emblem and the glare.
                    addOval(Rect(center.x - canvasRadius, center.y - canvasRadius, center.x + canvasRadius, center.y + canvasRadius))
                }
                // The four stops sit at 0, 1/3, 2/3 and 1 of 1.15R around a point 0.2R up and to
                // the left. The area stays clear out to about 0.38R, reaches 0.45 alpha near 0.77R
                // and 0.75 at 1.15R. The lower-right edge, about 1.28R from that point, gets the
                // clamped 0.75, while the upper-left edge, about 0.72R away, stays lighter.
                drawPath(
                    path = crescentPath,
                    brush = Brush.radialGradient(
                        colors = listOf(
                            Color.Transparent,
                            Color.Transparent,
                            darkSpaceShadow.copy(alpha = 0.45f),
                            darkSpaceShadow.copy(alpha = 0.75f)
                        ),
                        center = Offset(
                            center.x - canvasRadius * 0.2f,
                            center.y - canvasRadius * 0.2f
                        ),
                        radius = canvasRadius * 1.15f
                    )
                )
            }
        }
    }
}

/**
 * Draws five static horizontal ellipses that ignore spinProgress, so they stay fixed while the
 * meridians turn; only colorShift changes their colour. Each half-width follows the sphere's
 * cross-section at that height, R times the square root of 1 minus the offset squared, and each
 * oval's height is 0.28 of its half-width.
 */
private fun DrawScope.drawEarthLatitudes(
    center: Offset,
    radius: Float,
    colorShift: Float,
    brightYellow: Color,
    royalGold: Color,
    deepGold: Color
) {
    // Offsets are fractions of the radius added to y, so positive values lie below the centre.
    // strokeWidths pairs with these by index, which gives the equator the thickest line.
    val latitudeVerticalOffsets = listOf(0f, 0.35f, -0.35f, 0.7f, -0.7f)
    val strokeWidths = listOf(2.2f, 1.4f, 1.4f, 1.1f, 1.1f)
    
    // Core rich glow color
    val lineColor = if (colorShift > 0.5f) brightYellow.copy(alpha = 0.65f) else royalGold.copy(alpha = 0.6f)

    latitudeVerticalOffsets.forEachIndexed { index, offset ->
        val y = center.y + radius * offset
        // Ellipse half-width is radius * cos(asin(offset))
        val angleAsin = Math.asin(offset.toDouble().coerceIn(-1.0, 1.0))
        // With R = 104, offset 0.35 gives a half-width of 104 × 0.937 = 97.4 px and an oval 27.3
        // px high; offset 0.7 gives 74.3 px and 20.8 px.
        val widthHalf = radius * cos(angleAsin).toFloat()
        
        // This skips near-degenerate ovals. With the current offsets it matters only for a tiny
        // radius; offset 0.7 falls below 2 px when R is under about 2.8 px.
        if (widthHalf > 2f) {
            val ovalHeight = widthHalf * 0.28f
            val ovalRect = Rect(center.x - widthHalf, y - ovalHeight / 2f, center.x + widthHalf, y + ovalHeight / 2f)
            drawOval(
                color = lineColor,
                topLeft = ovalRect.topLeft,
                size = ovalRect.size,
                style = Stroke(width = strokeWidths[index])
            )
        }
    }
}

/**
 * Draws eight meridians spaced 45 degrees apart, which advance one full turn per spin cycle. Each
 * angle yields a depth sin(angle) and a horizontal extent cos(angle). A meridian is a full-height
 * ellipse with half-width R times |cos|, so it is widest at the sides and narrows to a line when
 * facing the viewer.
 */
private fun DrawScope.drawEarthRotatingLongitudes(
    center: Offset,
    radius: Float,
    spinProgress: Float,
    colorShift: Float,
    brightYellow: Color,
    royalGold: Color,
    specularGold: Color
) {
    val meridianCount = 8

    // Calculate coordinates for elliptical longitude strands
    val strandColor = if (colorShift > 0.5f) brightYellow.copy(alpha = 0.75f) else royalGold.copy(alpha = 0.7f)

    for (i in 0 until meridianCount) {
        // For example, meridian i = 2 sits at 90 degrees at spinProgress 0 and has moved to 180 at
        // 0.25. The modulo keeps the angle within 0..360.
        val angleDeg = (i * (360f / meridianCount) + spinProgress * 360f) % 360f
        val angleRad = Math.toRadians(angleDeg.toDouble())
        
        val xOffsetFactor = cos(angleRad).toFloat()
        // Depth follows the same convention as the continent nodes: sine 1 is the front centre and
        // -1 is the back.
        val zDepthFactor = sin(angleRad).toFloat()

        // Only draw the front half to match classic 3D globe drawing
        if (zDepthFactor >= -0.05f) {
            // This branch is reached only when depth is at least -0.05, roughly angles from -2.9
            // to 182.9 degrees. As a result, meridians just past either edge still show faintly
            // before they vanish.
            val widthFactor = xOffsetFactor.coerceIn(-1f, 1f)
            val oxOffset = radius * widthFactor
            val startX = if (oxOffset >= 0) center.x - oxOffset else center.x + oxOffset
            val ellipseWidth = Math.abs(oxOffset) * 2f
            
            // A width of 2 px or less means |cos| is tiny; with R = 104 that is |cos| ≤ 0.0096,
            // about half a degree either side of 90. Such a meridian is replaced by a bright
            // straight line down the centre. Elsewhere the ellipse alpha is the depth clamped to
            // 0.2..1, so edge-on meridians stay faint but visible.
            if (ellipseWidth > 2f) {
                // The ellipse spans the full height 2R and is centred horizontally, so meridians
                // at angles a and 180 minus a produce the same oval.
                drawOval(
                    color = strandColor.copy(alpha = zDepthFactor.coerceIn(0.2f, 1f)),
                    topLeft = Offset(center.x - Math.abs(oxOffset), center.y - radius),
                    size = Size(Math.abs(oxOffset) * 2f, radius * 2f),
                    style = Stroke(width = 1.3f)
                )
            } else {
                // Flat stroke case
                drawLine(
                    color = specularGold.copy(alpha = 0.85f),
                    start = Offset(center.x, center.y - radius),
                    end = Offset(center.x, center.y + radius),
                    strokeWidth = 1.8f
                )
            }
        }
    }
}

/**
 * Draws thirteen nodes that rotate with the globe. Each triple holds a base angle, a height ratio
 * and a node radius, and the angle advances with spinProgress as the meridians do. Nodes with
 * depth at or below 0.05 are skipped, so each one appears at the right edge, crosses the front
 * moving left, and vanishes at the left edge.
 */
private fun DrawScope.drawEarthCryptoContinents(
    center: Offset,
    radius: Float,
    spinProgress: Float,
    colorShift: Float,
    brightYellow: Color,
    royalGold: Color,
    specularGold: Color
) {
    // Continents representing global hubs/mining zones in 3D sphere glowing points
    val continentsData = listOf(
        // angle on sphere, y axis ratio on globe (-1.0 to 1.0), size
        Triple(45f, 0.4f, radius * 0.14f),    // Cluster A
        Triple(65f, 0.32f, radius * 0.10f),   // Cluster B
        Triple(30f, 0.25f, radius * 0.08f),   // Cluster C
        Triple(80f, -0.3f, radius * 0.12f),   // Cluster D
        Triple(90f, -0.5f, radius * 0.09f),   // Cluster E
        Triple(160f, 0.5f, radius * 0.11f),   // Cluster F
        Triple(175f, 0.42f, radius * 0.08f),  // Cluster G
        Triple(230f, 0.28f, radius * 0.16f),  // Cluster H
        Triple(210f, 0.35f, radius * 0.12f),  // Cluster I
        Triple(250f, 0.15f, radius * 0.10f),  // Cluster J
        Triple(180f, -0.05f, radius * 0.15f), // Cluster K
        Triple(190f, -0.28f, radius * 0.11f), // Cluster L
        Triple(290f, -0.4f, radius * 0.12f)   // Cluster M
    )

    // clusterRadius was already multiplied by radius when the list was built, so it is in pixels
    // here.
    continentsData.forEach { (angleDeg, yAxisRatio, clusterRadius) ->
        // Rotate sphere angles
        val rotatedAngle = ((spinProgress * 360f) + angleDeg) % 360f
        val rad = Math.toRadians(rotatedAngle.toDouble())

        val zDepth = sin(rad).toFloat() // 1.0 is front center, -1.0 is back center
        val xPos = cos(rad).toFloat()

        // At spinProgress 0, Cluster A at 45 degrees has depth 0.707 and is drawn. Cluster K at
        // 180 has depth of about 0 and stays hidden until spinProgress passes about 0.51; it
        // reaches the front centre at 0.75, because 450 mod 360 is 90.
        if (zDepth > 0.05f) {
            // angle maps to global 3D X
            val longitudeWidthAtY = radius * cos(Math.asin(yAxisRatio.toDouble().coerceIn(-1.0, 1.0))).toFloat()
            
            // Placement uses the sphere's cross-section at the node's height, R times sqrt(1 -
            // y²), scaled by cos. For Cluster A at spinProgress 0 that is 0.9165R × 0.707, about
            // 0.648R right of centre.
            val globalPointX = center.x + longitudeWidthAtY * xPos
            // Unlike the latitude offsets, a positive ratio here is subtracted, so it lies above
            // the centre; Cluster A at 0.4 sits 0.4R above it.
            val globalPointY = center.y - radius * yAxisRatio
            
            // Tinted minerals / representation node
            val glowEmphasis = zDepth.coerceIn(0.2f, 1f)
            val activeColor = if (colorShift > 0.5f) brightYellow else royalGold
            // Alpha scales with depth: Cluster A at depth 0.707 gets 0.60 in the bright phase and
            // 0.57 in the gold phase.
            val nodeAlpha = if (colorShift > 0.5f) glowEmphasis * 0.85f else glowEmphasis * 0.8f

            // The outer node shrinks toward the edges down to half its size; for example, Cluster
            // A becomes 0.14R × 0.707, about 0.099R. The inner pinpoint keeps a fixed 0.35 of the
            // cluster radius and only fades.
            drawCircle(
                color = activeColor.copy(alpha = nodeAlpha),
                radius = clusterRadius * zDepth.coerceIn(0.5f, 1f),
                center = Offset(globalPointX, globalPointY)
            )
            // Specular bright pinpoint point inside intersection
            drawCircle(
                color = specularGold.copy(alpha = glowEmphasis),
                radius = clusterRadius * 0.35f,
                center = Offset(globalPointX, globalPointY)
            )
        }
    }
}

/**
 * Builds an embossed look by drawing the same geometry three times: a dark copy nudged down and to
 * the right, a light copy nudged up and to the left, then the face at the true centre on top. The
 * face hides most of both copies and leaves a shadow sliver on the lower right and a highlight on
 * the upper left. The nudges are fixed pixel offsets, so the emboss looks relatively thicker on a
 * small coin.
 */
private fun DrawScope.draw3DBtcwGlobeEmblem(
    center: Offset,
    radius: Float,
    colorShift: Float,
    brightYellow: Color,
    royalGold: Color,
    specularGold: Color,
    shadowColor: Color
) {
    val rectWidth = radius * 0.65f
    val rectHeight = radius * 0.75f
    // With the caller's radius of 0.56R and R = 104 px, the emblem radius is 58.24 px. That gives
    // a width of 37.9 px, a height of 43.7 px and a stroke of 8.3 px.
    val markThickness = rectWidth * 0.22f

    // Embossed emblem: a dark drop shadow layer and a light highlight layer under the face
    
    // Deep Shadow layer (offset towards bottom-right)
    drawBtcwGeometry(
        center = Offset(center.x + 2.5f, center.y + 3.0f),
        w = rectWidth,
        h = rectHeight,
        t = markThickness,
        col = shadowColor.copy(alpha = 0.95f)
    )

    // Highlight layer (offset towards top-left)
    drawBtcwGeometry(
        center = Offset(center.x - 1.2f, center.y - 1.2f),
        w = rectWidth,
        h = rectHeight,
        t = markThickness,
        col = specularGold.copy(alpha = 0.85f)
    )

    // Dominant Face of emblem body (Bright Brushed Gold)
    val baseGoldFaceColor = if (colorShift > 0.5f) brightYellow else royalGold
    // The face is drawn last so it covers the shadow and highlight layers. Its colour switches
    // hard at colorShift 0.5, like the grid lines.
    drawBtcwGeometry(
        center = center,
        w = rectWidth,
        h = rectHeight,
        t = markThickness,
        col = baseGoldFaceColor
    )
}

/**
 * Draws the B-shaped emblem: stem, top and bottom bars, two loops and accent dots.
 */
private fun DrawScope.drawBtcwGeometry(
    center: Offset,
    w: Float,
    h: Float,
    t: Float,
    col: Color
) {
    // 1. Vertical Stem of B
    drawLine(
        color = col,
        start = Offset(center.x - w * 0.45f, center.y - h * 0.75f),
        end = Offset(center.x - w * 0.45f, center.y + h * 0.75f),
        strokeWidth = t,
        cap = StrokeCap.Round
    )

    // 2. Short bars above and below the B
    drawLine(
        color = col,
        start = Offset(center.x - w * 0.15f, center.y - h * 0.95f),
        end = Offset(center.x - w * 0.15f, center.y - h * 0.70f),
        strokeWidth = t * 0.70f,
        cap = StrokeCap.Round
    )
    // All four bars are short vertical strokes at x = ±0.15w. These two run from -0.95h to -0.70h,
    // above the top of the upper loop, and the next two mirror them below the lower loop.
    drawLine(
        color = col,
        start = Offset(center.x + w * 0.15f, center.y - h * 0.95f),
        end = Offset(center.x + w * 0.15f, center.y - h * 0.70f),
        strokeWidth = t * 0.70f,
        cap = StrokeCap.Round
    )
    drawLine(
        color = col,
        start = Offset(center.x - w * 0.15f, center.y + h * 0.70f),
        end = Offset(center.x - w * 0.15f, center.y + h * 0.95f),
        strokeWidth = t * 0.70f,
        cap = StrokeCap.Round
    )
    drawLine(
        color = col,
        start = Offset(center.x + w * 0.15f, center.y + h * 0.70f),
        end = Offset(center.x + w * 0.15f, center.y + h * 0.95f),
        strokeWidth = t * 0.70f,
        cap = StrokeCap.Round
    )

    // 3. Upper loop of B
    val upperLoopPath = Path().apply {
        // Both loops start on the stem line at x = -0.45w. The upper loop runs from -0.70h down to
        // -0.05h, where the lower loop begins, so the two join at the waist.
        moveTo(center.x - w * 0.45f, center.y - h * 0.70f)
        // Both control points share x = 0.65w, so the curve is widest at t = 0.5: 0.25 × -0.45 +
        // 0.75 × 0.65 = 0.375w right of centre.
        cubicTo(
            center.x + w * 0.65f, center.y - h * 0.70f,
            center.x + w * 0.65f, center.y - h * 0.05f,
            center.x - w * 0.45f, center.y - h * 0.05f
        )
    }
    // The loop is stroked rather than filled, and its round caps at x = -0.45w overlap the stem
    // stroke, which has the same thickness.
    drawPath(upperLoopPath, color = col, style = Stroke(width = t, cap = StrokeCap.Round))

    // 4. Lower loop of B (slightly larger)
    val lowerLoopPath = Path().apply {
        moveTo(center.x - w * 0.45f, center.y - h * 0.05f)
        // With control points at 0.85w, the lower loop bulges to 0.25 × -0.45 + 0.75 × 0.85 =
        // 0.525w, wider than the upper loop's 0.375w.
        cubicTo(
            center.x + w * 0.85f, center.y - h * 0.05f,
            center.x + w * 0.85f, center.y + h * 0.70f,
            center.x - w * 0.45f, center.y + h * 0.70f
        )
    }
    drawPath(lowerLoopPath, color = col, style = Stroke(width = t, cap = StrokeCap.Round))

    // 5. Accent dots inside the upper and lower loops
    drawCircle(color = col, radius = t * 0.55f, center = Offset(center.x + w * 0.12f, center.y - h * 0.38f))
    // Each dot sits near the vertical middle of its loop (-0.375h and 0.325h). Their radii derive
    // from t, so they scale with the emblem like every stroke here.
    drawCircle(color = col, radius = t * 0.60f, center = Offset(center.x + w * 0.22f, center.y + h * 0.32f))
}

/**
 * Background floating 3D spinning coin.
 * Looks like an embossed brushed coin with glowing contours/metallic looks.
 */
@Composable
fun BackgroundFloating3DCoin(
    size: Dp = 28.dp,
    initialAngle: Float = 0f,
    speedMs: Int = 3600,
    colorPhase: Int = 0, // Color phase (0=Yellow, 1=Gold, 2=Cyan, 3=Emerald, 4=Violet)
    modifier: Modifier = Modifier
) {
    // The label carries initialAngle so coins can be told apart in animation tooling. Each call
    // still gets its own transition and its own independent clock.
    val infiniteTransition = rememberInfiniteTransition(label = "bgCoinAnim_$initialAngle")

    // 3D rotate animation
    val rotY by infiniteTransition.animateFloat(
        initialValue = initialAngle,
        targetValue = initialAngle + 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(speedMs, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "bgRotY"
    )

    // Minor floating movement
    val floatY by infiniteTransition.animateFloat(
        initialValue = -6f,
        targetValue = 6f,
        animationSpec = infiniteRepeatable(
            animation = tween((speedMs * 0.65f).toInt(), easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "bgFloatY"
    )

    // Primary & accent colors per phase
    val (primaryCol, accentCol) = when (colorPhase % 5) {
        // colorPhase % 5 wraps larger phases, so 7 picks the cyan pair. In Kotlin a negative phase
        // such as -1 gives a negative remainder and falls through to the else branch.
        0 -> Color(0xFFFFEA00) to Color(0xFFF59E0B) // Bright yellow
        1 -> Color(0xFFFFD700) to Color(0xFFFFFBEB) // Gold
        2 -> Color(0xFF22D3EE) to Color(0xFFFFEA00) // Cyan
        3 -> Color(0xFF10B981) to Color(0xFF34D399) // Emerald
        else -> Color(0xFFC084FC) to Color(0xFFFFD700) // Violet
    }

    Box(
        modifier = modifier
            .offset(y = floatY.dp)
            .size(size)
            .graphicsLayer {
                // rotY runs from initialAngle to initialAngle + 360 over speedMs, so coins with
                // different initial angles spin out of phase. The bob takes 0.65 of speedMs per
                // direction; for example, 3600 ms gives 2340 ms.
                rotationY = rotY
                rotationX = 16f
                // Even phases lean 8 degrees one way and odd phases the other. A negative odd
                // phase leaves remainder -1, which is not 0, so it also gets -8.
                rotationZ = if (colorPhase % 2 == 0) 8f else -8f
                cameraDistance = 14f * density
                // Layer alpha dims the whole coin, including everything the Canvas draws.
                alpha = 0.9f
            },
        contentAlignment = Alignment.TopStart
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            // Drawing runs back to front: the full coloured disc, then the edge ticks, then a rim
            // stroke, then a dark body that covers everything except the outer 2.8 px, which
            // leaves a coloured ring. The rim stroke at R - 1.5 with width 1.4 spans R - 2.2 to R
            // - 0.8, so it crosses the inner part of each tick.
            val canvasRadius = this.size.minDimension / 2f
            val center = Offset(this.size.width / 2f, this.size.height / 2f)

            // Draw outer coin metallic ring
            drawCircle(
                brush = Brush.sweepGradient(
                    colors = listOf(primaryCol, accentCol, primaryCol),
                    center = center
                ),
                radius = canvasRadius,
                center = center,
                style = Fill
            )

            // Draw coin edge indents (teeth for classic mint slot effect)
            val teethCount = 20
            // Twenty radial ticks are placed every 18 degrees, each running from R - 2 to R inside
            // the uncovered ring. For example, i = 5 gives 90 degrees, a tick pointing straight
            // down because y grows downward.
            for (i in 0 until teethCount) {
                // Math.PI / 180f is a Double, so the product is converted to Float to use the
                // Float overloads of cos and sin.
                val angleRad = (i * (360.0f / teethCount)) * (Math.PI / 180f).toFloat()
                val startX = center.x + (canvasRadius - 2f) * cos(angleRad)
                val startY = center.y + (canvasRadius - 2f) * sin(angleRad)
                val endX = center.x + (canvasRadius) * cos(angleRad)
                val endY = center.y + (canvasRadius) * sin(angleRad)

                drawLine(
                    color = primaryCol.copy(alpha = 0.85f),
                    start = Offset(startX, startY),
                    end = Offset(endX, endY),
                    strokeWidth = 1.2f
                )
            }

            // Draw inner rim line
            drawCircle(
                color = Color(0xFFA16207),
                radius = canvasRadius - 1.5f,
                center = center,
                style = Stroke(width = 1.4f)
            )

            // Draw gradient brushed background for the coin body (dark surface)
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        Color(0xFF2E2004),
                        Color(0xFF140D01)
                    ),
                    center = center,
                    radius = canvasRadius - 2.8f
                ),
                radius = canvasRadius - 2.8f,
                center = center,
                style = Fill
            )

            // Draw the stylized symbol: a vertical stem with short bars at top and bottom
            val sizeVal = canvasRadius * 0.9f
            
            // Vertical stem
            drawLine(
                color = primaryCol,
                start = Offset(center.x, center.y - sizeVal * 0.45f),
                end = Offset(center.x, center.y + sizeVal * 0.45f),
                strokeWidth = 2.0f,
                cap = StrokeCap.Round
            )
            // Top and bottom bars
            drawLine(
                color = primaryCol,
                start = Offset(center.x - canvasRadius * 0.22f, center.y - sizeVal * 0.45f),
                end = Offset(center.x + canvasRadius * 0.22f, center.y - sizeVal * 0.45f),
                strokeWidth = 1.2f,
                cap = StrokeCap.Round
            )
            // The symbol is sized from sizeVal = 0.9R: the stem runs ±0.405R, and the bars at its
            // ends reach 0.22R each side. For a 28 dp coin at density 2 (R = 28 px) that is ±11.3
            // px and ±6.2 px. Stroke widths are fixed pixels and do not scale with size.
            drawLine(
                color = primaryCol,
                start = Offset(center.x - canvasRadius * 0.22f, center.y + sizeVal * 0.45f),
                end = Offset(center.x + canvasRadius * 0.22f, center.y + sizeVal * 0.45f),
                strokeWidth = 1.2f,
                cap = StrokeCap.Round
            )
        }
    }
}

/**
 * Full-screen overlay of floating background coins placed around the screen edges.
 */
@Composable
fun BackgroundFloatingCoinsScreenLayer(
    modifier: Modifier = Modifier
) {
    // Children are positioned only by align plus padding. Padding on an aligned child enlarges its
    // box, and the coin sits at the box's inner edge. For example, CenterStart with bottom = 120
    // dp places the coin 60 dp above the vertical centre, and top = 140 dp places it 70 dp below.
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {

        // Top Left coins
        BackgroundFloating3DCoin(
            size = 46.dp,
            initialAngle = 10f,
            speedMs = 4500,
            colorPhase = 0,
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = 6.dp, top = 20.dp)
        )
        // Neighbouring coins get different speeds and start angles, so no two coins in this layer
        // spin in step.
        BackgroundFloating3DCoin(
            size = 42.dp,
            initialAngle = 120f,
            speedMs = 3800,
            colorPhase = 2,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(end = 8.dp, top = 35.dp)
        )

        // Side left coins
        BackgroundFloating3DCoin(
            size = 38.dp,
            initialAngle = 200f,
            speedMs = 3600,
            colorPhase = 3,
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(start = 4.dp, bottom = 120.dp)
        )
        BackgroundFloating3DCoin(
            size = 44.dp,
            initialAngle = 60f,
            speedMs = 4200,
            colorPhase = 4,
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .padding(end = 6.dp, bottom = 60.dp)
        )

        // Center/floating middle screen
        BackgroundFloating3DCoin(
            size = 48.dp,
            initialAngle = 270f,
            speedMs = 4800,
            colorPhase = 1,
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(start = 8.dp, top = 140.dp)
        )
        // This layer uses phases 0, 1 and 2 twice each. The colour pair depends only on the phase,
        // so those coins match in colour.
        BackgroundFloating3DCoin(
            size = 40.dp,
            initialAngle = 310f,
            speedMs = 4000,
            colorPhase = 0,
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .padding(end = 8.dp, top = 180.dp)
        )

        // Bottom floating coins
        BackgroundFloating3DCoin(
            size = 32.dp,
            initialAngle = 150f,
            speedMs = 3400,
            colorPhase = 2,
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(start = 14.dp, bottom = 30.dp)
        )
        // The end and bottom padding inset the coin from the corner. The coin's own ±6 dp float
        // offset then moves it around that spot without changing the layout.
        BackgroundFloating3DCoin(
            size = 34.dp,
            initialAngle = 330f,
            speedMs = 3900,
            colorPhase = 1,
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(end = 12.dp, bottom = 25.dp)
        )
    }
}

/**
 * Card showing the 3D Earth BTCW coin surrounded by small floating coins,
 * with a pulsing gradient border and glowing top edge.
 */
@Composable
fun Round3DBtcwCoinsShowcase(
    marketPrice: Double = 10.043,
    isTrendUp: Boolean = true,
    modifier: Modifier = Modifier,
    onCoinClick: ((String) -> Unit)? = null
) {
    // pulseGlow is read during composition, both as a remember key and in the shadow colours, so
    // the card recomposes on every animation frame.
    val infiniteTransition = rememberInfiniteTransition(label = "earthShowcaseGlow")

    val pulseGlow by infiniteTransition.animateFloat(
        initialValue = 0.65f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(2200, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulseGlow"
    )

    // Card border gradient pulsing with the glow
    val cardBorderBrush = remember(pulseGlow) {
        // The brush is keyed on pulseGlow, so a new one is built each time the value changes. The
        // faded stops swing between 0.65 and 1 of their base alpha; for example, the yellow ends
        // move between 0.55 and 0.85, while the middle gold stop stays opaque.
        Brush.horizontalGradient(
            colors = listOf(
                Color(0xFFFFEA00).copy(alpha = 0.85f * pulseGlow), // Yellow
                Color(0xFFFFD700),
                Color(0xFF22D3EE).copy(alpha = 0.75f * pulseGlow), // Cyan
                Color(0xFF10B981).copy(alpha = 0.7f * pulseGlow), // Emerald
                Color(0xFFFFEA00).copy(alpha = 0.85f * pulseGlow)  // Yellow
            )
        )
    }

    // Card background gradient in dark warm tones
    val cardBackgroundBrush = remember {
        // This remember has no keys, so the brush is created once and reused while the card stays
        // in composition.
        Brush.verticalGradient(
            colors = listOf(
                Color(0xFF1B1403),
                Color(0xFF0C0901),
                Color(0xFF161002)
            )
        )
    }

    // The shadow comes before clip, so it is not cut off; everything after the clip draws inside
    // the rounded shape. Padding comes last, so the drawBehind lines span the full card width
    // while the content is inset 8 by 6 dp. The top line at y 1.5 with width 2.5 covers y 0.25 to
    // 2.75. The 4 px bottom line is centred 1 px above the bottom edge and is partly clipped.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .shadow(
                elevation = 14.dp,
                shape = RoundedCornerShape(18.dp),
                ambientColor = Color(0xFFFFD700).copy(alpha = 0.4f * pulseGlow),
                spotColor = Color(0xFFFFEA00).copy(alpha = 0.55f * pulseGlow)
            )
            .clip(RoundedCornerShape(18.dp))
            .background(cardBackgroundBrush)
            // Gradient border
            .border(1.8.dp, cardBorderBrush, RoundedCornerShape(18.dp))
            .drawBehind {
                // Glowing top edge line
                drawLine(
                    brush = Brush.horizontalGradient(
                        listOf(
                            Color.Transparent,
                            Color(0xFFFFEA00).copy(alpha = 0.9f),
                            gold300,
                            Color(0xFF22D3EE).copy(alpha = 0.8f),
                            Color.Transparent
                        )
                    ),
                    start = Offset(0f, 1.5f),
                    end = Offset(size.width, 1.5f),
                    strokeWidth = 2.5f
                )

                // Darker bottom edge line
                drawLine(
                    color = Color(0xFF080601),
                    start = Offset(0f, size.height - 1f),
                    end = Offset(size.width, size.height - 1f),
                    strokeWidth = 4f
                )
            }
            .padding(horizontal = 8.dp, vertical = 6.dp)
            .testTag("round_3d_earth_btcw_coin_showcase"),
        contentAlignment = Alignment.TopStart
    ) {
        // Layer 1: floating background coins
        BackgroundFloating3DCoin(
            size = 32.dp,
            initialAngle = 0f,
            speedMs = 4000,
            colorPhase = 0,
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = 10.dp, top = 2.dp)
        )
        BackgroundFloating3DCoin(
            size = 28.dp,
            initialAngle = 90f,
            speedMs = 3600,
            colorPhase = 2,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(end = 14.dp, top = 4.dp)
        )
        BackgroundFloating3DCoin(
            size = 26.dp,
            initialAngle = 180f,
            speedMs = 3200,
            colorPhase = 3,
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(start = 16.dp, bottom = 2.dp)
        )
        BackgroundFloating3DCoin(
            size = 34.dp,
            initialAngle = 270f,
            speedMs = 4600,
            colorPhase = 4,
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(end = 12.dp, bottom = 4.dp)
        )
        // The two smallest coins sit at mid-height with only a 4 dp inset. They are placed inside
        // the card's own padding, like every child here.
        BackgroundFloating3DCoin(
            size = 22.dp,
            initialAngle = 45f,
            speedMs = 3000,
            colorPhase = 1,
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(start = 4.dp)
        )
        BackgroundFloating3DCoin(
            size = 24.dp,
            initialAngle = 225f,
            speedMs = 3400,
            colorPhase = 0,
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .padding(end = 4.dp)
        )

        // Central Earth coin
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // The onClick lambda is non-null even when onCoinClick is null, so this coin is always
            // clickable and a tap still toggles its scale. The fixed string is the only value
            // passed to onCoinClick.
            Earth3DBtcwCoin(
                size = 78.dp,
                onClick = {
                    onCoinClick?.invoke("BTCW 3D Earth Coin")
                }
            )

        }
    }
}
