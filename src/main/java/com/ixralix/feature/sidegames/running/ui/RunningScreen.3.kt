package com.ixralix.feature.sidegames.running.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixralix.core.designsystem.component.MmGauge
import com.ixralix.core.designsystem.icon.MmIcons
import com.ixralix.core.designsystem.theme.SideGames
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.core.domain.sidegames.running.HurdleRun
import com.ixralix.core.domain.sidegames.running.RunningMath
import com.ixralix.feature.sidegames.running.RunningState
import kotlin.math.PI
import kotlin.math.sin

private val RUNNER_SIZE = 44.dp

private val JUMP_BAR_WIDTH = 56.dp

/**
 * The runner's side-view hurdle track.
 *
 * Everything is positioned by fraction of the real track size, hurdles are drawn only while they are
 * within the visible stretch ahead of the runner, and the aerial height is the sine arc of the jump progress.
 */
@Composable
private fun HurdleTrack(state: RunningState, modifier: Modifier = Modifier) {
    val run = state.run
    BoxWithConstraints(
        modifier = modifier.background(SideGames.innerSurface),
    ) {
        val trackW = maxWidth
        val trackH = maxHeight

        val groundFrac = 0.74f
        val groundY = trackH * groundFrac
        // The runner stands forever at a fixed x; the league scrolls beneath and around it.
        val runnerXFrac = 0.18f
        val runnerX = trackW * runnerXFrac

        // Jump arc: 0 at the ground, up to 42% of the track height at the apex. No jump, no rise.
        val progress = state.jumpProgress
        // sin(progress·π) is 0 at both ends of the jump and peaks at progress 0.5. On a 200dp
        // track that peak is 200 × 0.42 = 84dp.
        val jumpHeight = if (progress == null) 0.dp
        else trackH * 0.42f * sin(progress * PI).toFloat()

        // ---- Background league: one Canvas so the distance stripes cost a single draw, not one node
        // each. Distance travelled is felt in the stripe scroll. ----
        Canvas(modifier = Modifier.fillMaxSize()) {
            // The Canvas works in pixels, so it reapplies the same fractions used for the dp
            // layout; this keeps the ground, shadow and hurdles lined up under the Icon.
            val groundPx = size.height * groundFrac
            val runnerPx = size.width * runnerXFrac

            drawRect(
                color = SideGames.gaugeTrack,
                topLeft = Offset(0f, groundPx),
                size = Size(size.width, size.height - groundPx),
            )
            // The 3px edge line starts 2px above the ground so it straddles the boundary.
            drawRect(
                color = SideGames.border,
                topLeft = Offset(0f, groundPx - 2f),
                size = Size(size.width, 3f),
            )

            // Distance stripes: their offset is driven by how far the runner has actually come (not by
            // wall-clock time), so THEY are the speedometer: faster running = faster scroll.
            val distanceM = run?.distance ?: 0.0
            val stripeSpacing = size.width / 9f
            // The stripe pattern repeats every 6 units of distance. For example, 15 gives 15 % 6 =
            // 3, so on a 900px-wide track with 100px spacing the stripes shift 50px.
            val offset = ((distanceM % 6.0) / 6.0 * stripeSpacing).toFloat()
            var stripeX = size.width - offset
            while (stripeX > 0f) {
                drawRect(
                    color = SideGames.border,
                    topLeft = Offset(stripeX, groundPx + stripeSpacing * 0.25f),
                    size = Size(stripeSpacing * 0.18f, 3f),
                )
                stripeX -= stripeSpacing
            }

            // Hurdles: drawn on the runner's stretch of the league, arriving from the right.
            if (run != null) {
                val spacingSeconds = RunningMath.hurdleIntervalSeconds(run.comboMultiplier)
                val hurdleH = size.height * 0.16f
                val look = 2.6 // seconds of league visible to the right of the runner
                // Only the three NEAREST hurdles are ever meaningful on screen; bounding the loop keeps
                // the Canvas path O(1) no matter how deep into the run the lap is.
                for (i in 0 until 3) {
                    val ahead = run.secondsToHurdle + i * spacingSeconds
                    // Hurdles past the visible look-ahead are skipped rather than drawn off the
                    // right edge.
                    if (ahead > look) continue
                    // Clamping keeps an overdue hurdle (negative seconds) at the runner's x. For
                    // example, 1.3s ahead gives 1.3 / 2.6 = 0.5, halfway from the runner to the
                    // right edge.
                    val frac = (ahead / look).coerceIn(0.0, 1.0)
                    val x = runnerPx + (size.width - runnerPx) * frac.toFloat()
                    // Only the nearest hurdle takes the miss colour.
                    val on = i == 0
                    drawRect(
                        color = if (on) SideGames.miss else SideGames.border,
                        topLeft = Offset(x - 5f, groundPx - hurdleH),
                        size = Size(10f, hurdleH),
                    )
                }
            }

            // Ground shadow of the runner — shrinks as the peak nears, reading as distance to the ground.
            val shadowScale = if (progress == null) 1f else (1f - 0.55f * sin(progress * PI).toFloat())
            drawOval(
                color = SideGames.border,
                topLeft = Offset(runnerPx - 22f * shadowScale, groundPx - 4f),
                size = Size(44f * shadowScale, 8f),
            )
        }

        // ---- The runner, riding the same arc as the jump-progress value. ----
        val runnerTint = runnerTint(run)
        Icon(
            imageVector = MmIcons.forActivity(ActivityId.RUNNING),
            contentDescription = null,
            modifier = Modifier
                .size(RUNNER_SIZE)
                .offset(x = runnerX - RUNNER_SIZE / 2, y = groundY - RUNNER_SIZE - jumpHeight),
            tint = runnerTint,
        )

        // ---- Jump readiness gauge, just below the runner. ----
        if (run != null) {
            JumpReadyBar(
                state = state,
                modifier = Modifier
                    .offset(x = runnerX - JUMP_BAR_WIDTH / 2, y = groundY + 8.dp)
                    .width(JUMP_BAR_WIDTH),
            )
        }
    }
}

/**
 * Jump readiness: the bar refills as the recovery after a jump runs out, and shows empty while airborne.
 */
@Composable
private fun JumpReadyBar(state: RunningState, modifier: Modifier = Modifier) {
    // A recoveryFraction of 0.25 gives 0.75 readiness. Values outside 0..1 are clamped so the
    // gauge never over- or under-fills.
    val ready = (1.0 - state.recoveryFraction).toFloat().coerceIn(0f, 1f)
    val airborne = state.run?.airborne == true
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        MmGauge(
            fraction = if (airborne) 0f else ready,
            modifier = Modifier.fillMaxWidth().height(6.dp),
            fillColor = if (ready >= 1f && !airborne) SideGames.hit else SideGames.gaugeFill,
            animate = false,
        )
        // The airborne check comes first, so it wins even when readiness is full.
        Text(
            text = when { airborne -> "AIRBORNE"; ready >= 1f -> "JUMP READY"; else -> "LANDING" },
            color = SideGames.textDim,
            fontSize = 8.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
