/*
 * Shows a full-screen loading splash over the app's content and dismisses it once loading
 * finishes. The caller passes isHydrated; while it is false the screen shows a cyan label and a
 * dash sliding along a track, and once it turns true the label and track switch to the finished
 * look. After isHydrated becomes true, a timed coroutine fades the screen out and then calls
 * onDismiss. One infinite transition drives two loops: a glow pulse over the backdrop and the dash
 * position.
 */
package com.ixralix.app.ui.splash

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.ixralix.core.designsystem.R
import com.ixralix.core.designsystem.theme.accentCyan
import com.ixralix.core.designsystem.theme.primaryGold
import kotlin.ranges.coerceAtLeast
import kotlinx.coroutines.delay

@Composable
fun AstralLoadingSplashScreen(
    isDarkMode: Boolean,
    isHydrated: Boolean,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Set only by the effect below. Once true, AnimatedVisibility starts its fade-out.
    var isDismissing by remember { mutableStateOf(false) }

    // Keyed on isHydrated, so the coroutine restarts whenever the flag changes. If it turns false
    // during either delay, the running coroutine is cancelled and that run never calls onDismiss.
    LaunchedEffect(isHydrated) {
        if (isHydrated) {
            // From hydration to onDismiss takes 400 + 450 = 850 ms in total.
            delay(400L) // Brief hold after hydration
            isDismissing = true
            // The exit fade below lasts 400 ms, so this wait leaves a 50 ms margin after the fade
            // ends.
            delay(450L) // Let the fade-out finish before dismissing
            onDismiss()
        }
    }

    // Looping glow pulse
    val infiniteTransition = rememberInfiniteTransition(label = "LoadingGlow")
    // Goes from 0.85 to 1.15 in 1400 ms, then back again, so one full pulse takes 2800 ms. It
    // scales the glow alpha, so at the peak the cyan stop is 1.15 × 0.08 = 0.092 and at the low
    // point it is 0.068.
    val pulseGlow by infiniteTransition.animateFloat(
        initialValue = 0.85f,
        targetValue = 1.15f,
        animationSpec = infiniteRepeatable(
            animation = tween(1400, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "PulseScale"
    )

    // Looping shimmering linear loader slider
    val shimmerProgress by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(1800, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "ShimmerProgress"
    )

    // Only the exit has a fixed 400 ms duration. The enter fade uses the default spec.
    AnimatedVisibility(
        visible = !isDismissing,
        enter = fadeIn(),
        exit = fadeOut(
            animationSpec = tween(400)
        ),
        modifier = modifier
    ) {
        // The opaque background covers whatever lies underneath even before the image draws.
        // Children stack in declaration order: backdrop, glow, then the bottom panel, which
        // zIndex(10f) also raises.
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFF07050E))
                .pointerInput(Unit) {
                    detectTapGestures {
                        // Consume taps so they don't reach content underneath
                    }
                }
        ) {
            // 1. Full-screen portrait backdrop
            Image(
                painter = painterResource(id = R.drawable.bg_astral_dark_portrait_9x16),
                contentDescription = "Min-Maxxed Loading Screen",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )

            // Pulsing radial glow over the backdrop
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .drawBehind {
                        // The pulse value is read inside drawBehind, so each frame only redraws
                        // and does not recompose. The circle uses the default radius, half of
                        // minDimension, while the gradient spans 0.75 of it. On a 400 × 800 box
                        // the circle ends at 200 px, two thirds of the 300 px gradient, so its
                        // edge lies between the magenta stop and the transparent stop, not at full
                        // transparency.
                        drawCircle(
                            brush = Brush.radialGradient(
                                colors = listOf(
                                    Color(0xFF00E5FF).copy(alpha = pulseGlow * 0.08f),
                                    Color(0xFFE040FB).copy(alpha = pulseGlow * 0.05f),
                                    Color.Transparent
                                ),
                                radius = size.minDimension * 0.75f
                            )
                        )
                    }
            )

            // 2. Bottom Progress Unit Loader Layout Panel
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 44.dp, start = 32.dp, end = 32.dp)
                    .zIndex(10f)
            ) {
                // Status label
                Text(
                    text = if (!isHydrated) "LOADING COSMIC REALM..." else "ENTERING REALM...",
                    color = if (!isHydrated) accentCyan else primaryGold,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Black,
                    letterSpacing = 2.sp
                )

                // Puts a fixed 12 dp gap between the status label and the track.
                Spacer(modifier = Modifier.height(12.dp))

                // Custom Shimmering Astral Loader Track
                Box(
                    modifier = Modifier
                        .width(200.dp)
                        .height(6.dp)
                        .clip(RoundedCornerShape(3.dp))
                        .background(Color(0xFF1B1B26))
                        .border(1.dp, Color(0xFF333348), RoundedCornerShape(3.dp))
                ) {
                    // The isHydrated flag also picks the label text and colour above, so the label
                    // and track change together in the same recomposition.
                    if (!isHydrated) {
                        // Animated indeterminate dash sliding inside track
                        val dashWidthDp = 60.dp
                        // Over one cycle the offset runs from -60dp to 200dp, the full track
                        // width. At progress 0.5 it is 70dp. At negative values the dash starts
                        // left of the track, and the track's clip hides the overflow.
                        val offsetDp = (shimmerProgress * 260f - 60f).dp
                        // Unlike the glow, shimmerProgress is read during composition to compute
                        // offsetDp, so this branch recomposes on every frame while loading. The
                        // offset moves only where the dash draws, not its 60 dp layout size. The
                        // inner clip rounds the dash itself, and the transparent ends of the
                        // gradient fade its edges.
                        Box(
                            modifier = Modifier
                                .width(dashWidthDp)
                                .height(6.dp)
                                .offset(x = offsetDp)
                                .clip(RoundedCornerShape(3.dp))
                                .background(
                                    brush = Brush.horizontalGradient(
                                        colors = listOf(
                                            Color.Transparent,
                                            accentCyan,
                                            Color(0xFFE040FB),
                                            Color.Transparent
                                        )
                                    )
                                )
                        )
                    } else {
                        // Completed fully saturated progress track
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .background(
                                    brush = Brush.horizontalGradient(
                                        colors = listOf(accentCyan, Color(0xFFE040FB), primaryGold)
                                    )
                                )
                        )
                    }
                }
            }
        }
    }
}
