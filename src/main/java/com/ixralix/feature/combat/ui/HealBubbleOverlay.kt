package com.ixralix.feature.combat.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.ixralix.core.designsystem.R
import com.ixralix.core.designsystem.theme.Arena
import com.ixralix.core.domain.ability.HealBubble
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

private const val CONTAINER_SIZE_DP = 68
private const val POTION_SIZE_DP = 56
private const val LABEL_GAP_DP = 8
// Amount in dp the potion bobs up and down on sine wave during drifting.
private const val VERTICAL_BOB_DP = 3.5f
// Maximum tilt angle in degrees when potion dips to the far left or right.
private const val MAX_TILT_DEGREES = 15f
// Full horizontal sway period for the side to side dart motion.
private const val SWAY_PERIOD_MS = 2800
// Opacity of the full screen blocking background scrim in tutorial mode.
private const val SCRIM_ALPHA = 0.82f

// Z index for the full screen scrim during tutorial.
private const val SCRIM_Z = 20f

// Z index for the potion, just above the tutorial scrim.
private const val BUBBLE_Z = 21f

/**
 * Glow radius as a multiple of the half-size. At 68dp it reaches 45.9dp, drawn past the 34dp box
 * edge.
 */
private const val GLOW_SPREAD = 1.35f
private const val GLOW_INNER = 0.35f
private const val GLOW_MID = 0.18f
private const val RING_GROWTH = 0.65f
private const val RING_ALPHA = 0.4f
private const val RING_STROKE = 3f

/**
 * Translucent floating healing potion bubble.
 * Spawns near the bottom of the screen with a randomized horizontal offset so it does not appear predictable.
 * Darts back and forth horizontally while drifting upward,
 * with a slow vertical sine bob to mimic floating particles.
 *
 * @param bubble Model state read to determine remaining time and active status.
 * @param isTutorial If true, shows a full screen scrim and blocks background interactions.
 * @param onClaim Lambda called when the player taps the potion gift.
 * @param modifier Modifier applied to the floating potion column.
 */
@Composable
fun BoxScope.HealBubbleOverlay(
    bubble: HealBubble,
    isTutorial: Boolean,
    onClaim: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Leaves composition while inactive, so the remembered progress and spawn offset are dropped
    // and rebuilt on the next activation.
    if (!bubble.isActive) return

    val configuration = LocalConfiguration.current
    val screenHeightDp = configuration.screenHeightDp.toFloat()
    val screenWidthDp = configuration.screenWidthDp.toFloat()

    // Start near the bottom of the screen, 120dp above the bottom edge.
    val startYDp = screenHeightDp / 2f - 120f

    // End above the top edge of the screen.
    val endYDp = -(screenHeightDp / 2f) - CONTAINER_SIZE_DP - 40f
    // On an 800dp screen this is 280 - (-508) = 788dp of travel.
    val totalTravelDp = startYDp - endYDp

    // Scale the horizontal spawn jitter and side-to-side sway against
    // device width to keep behavior proportional across layouts.
    val spawnSpreadMaxDp = (screenWidthDp * 0.22f).coerceIn(40f, 120f)
    // A 360dp width gives a 36dp sway and 79.2dp spawn spread. Very narrow and very wide screens
    // are held to the clamps.
    val swayAmplitudeDp = (screenWidthDp * 0.1f).coerceIn(28f, 48f)

    val verticalProgress = remember { Animatable(0f) }

    // Drift over the bubble's remaining active time.
    LaunchedEffect(bubble.isActive) {
        if (bubble.isActive) {
            val totalDurationMs =
                (bubble.activeRemaining * 1_000).toInt().coerceAtLeast(1_000)
            // Restarts from the bottom whenever the effect relaunches.
            verticalProgress.snapTo(0f)
            verticalProgress.animateTo(1f, tween(totalDurationMs, easing = LinearEasing))
        } else {
            verticalProgress.snapTo(0f)
        }
    }

    // Snapshot initial spawn jitter once per active session.
    val spawnXOffsetDp = remember(bubble.activeRemaining > 0) {
        if (isTutorial) 0f
        else (Random.nextFloat() * 2f - 1f) * spawnSpreadMaxDp
    }

    val transition = rememberInfiniteTransition(label = "healPotionOverlay")

    // Linear 0 to 1 cycle driving the left and right darting.
    val swayCycle by transition.animateFloat(
        0f,
        1f,
        infiniteRepeatable(tween(SWAY_PERIOD_MS, easing = LinearEasing), RepeatMode.Restart),
        label = "swayCycle",
    )

    // Independent pulse driving the expanding ripple rings.
    val pulse by transition.animateFloat(
        0f,
        1f,
        infiniteRepeatable(tween(1_400, easing = LinearEasing), RepeatMode.Restart),
        label = "potionPulse",
    )

    if (isTutorial) {
        // Swallows taps so controls underneath stay unreachable while the tutorial potion is up.
        // It sits one z-level below the potion.
        Box(
            modifier = Modifier
                .matchParentSize()
                .zIndex(SCRIM_Z)
                .background(Arena.arenaBgOuter.copy(alpha = SCRIM_ALPHA))
                .pointerInput(Unit) { detectTapGestures { } },
        )
    }

    // Sine and cosine oscillators driving side-to-side motion.
    val angleRad = swayCycle * 2 * PI
    val sinAngle = sin(angleRad).toFloat()
    // Doubling the angle makes the bob run two cycles per sway period, once every 1400ms.
    val cosAngle = cos(angleRad * 2.0).toFloat()

    // Horizontal position combines spawn offset plus side-to-side darting sway.
    val swayDp = sinAngle * swayAmplitudeDp
    val totalXDp = spawnXOffsetDp + swayDp

    // Tilt adds a pendulum feel pointing in the sway direction.
    val tiltDegrees = MAX_TILT_DEGREES * sinAngle

    // Vertical travel combines linear upward drift plus subtle bobbing offset.
    val spent = verticalProgress.value
    // At full progress the position is endYDp plus or minus 3.5dp, so the potion finishes above
    // the top edge.
    val driftDp = startYDp - spent * totalTravelDp + VERTICAL_BOB_DP * cosAngle

    Column(
        modifier = modifier
            .align(Alignment.Center)
            .graphicsLayer {
                // A layer translation moves the drawing without re-measuring the layout. Dp
                // becomes px through the layer's density.
                translationX = totalXDp.dp.toPx()
                translationY = driftDp.dp.toPx()
            }
            .zIndex(BUBBLE_Z),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Floating prompt text sits above the potion gift in tutorials.
        if (isTutorial) {
            Text(
                text = "TAP TO HEAL",
                color = Arena.emeraldHp,
                fontSize = 12.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 2.sp,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.size(LABEL_GAP_DP.dp))
        }

        // Taps register only inside this 68dp box, not on the glow or rings drawn beyond it.
        Box(
            modifier = Modifier
                .size(CONTAINER_SIZE_DP.dp)
                .drawBehind {
                    // 1. Draw two staggered expanding ripple rings.
                    for (p in listOf(pulse, (pulse + 0.5f) % 1f)) {
                        // The second ring runs half a cycle behind the first. Each grows from 0.8
                        // to 1.45 of the half-size and fades from 0.4 alpha to zero. At 68dp that
                        // is 27.2dp to 49.3dp.
                        drawCircle(
                            color = Arena.emeraldHp.copy(alpha = RING_ALPHA * (1f - p)),
                            radius = (size.minDimension / 2f) * (RING_GROWTH * p + 0.8f),
                            style = Stroke(RING_STROKE),
                        )
                    }

                    // 2. Draw a colored glow radiating from center.
                    drawCircle(
                        brush = Brush.radialGradient(
                            colors = listOf(
                                Color(0xFFFF2A55).copy(alpha = GLOW_INNER),
                                Arena.emeraldHp.copy(alpha = GLOW_MID),
                                Color.Transparent,
                            ),
                            center = Offset(size.width / 2f, size.height / 2f),
                            radius = (size.minDimension / 2f) * GLOW_SPREAD,
                        ),
                        radius = (size.minDimension / 2f) * GLOW_SPREAD,
                    )
                }
                .pointerInput(Unit) { detectTapGestures { onClaim() } },
            contentAlignment = Alignment.Center,
        ) {
            // Only the sprite tilts, up to 15 degrees either way, while the circles and the label
            // stay upright.
            Image(
                painter = painterResource(id = R.drawable.spr_heal_potion),
                contentDescription = "Healing Potion",
                modifier = Modifier
                    .size(POTION_SIZE_DP.dp)
                    .graphicsLayer { rotationZ = tiltDegrees },
            )
        }
    }
}
