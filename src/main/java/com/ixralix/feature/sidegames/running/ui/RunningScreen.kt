/*
 * Draws the hurdle-running side game in Compose and feeds player actions back to a
 * RunningViewModel. The root composable collects the view model's state, forwards its one-shot
 * effects to a message callback, and runs a frame clock that sends Tick intents carrying elapsed
 * seconds, but only while a run is in progress. Every tap and button press goes back as a
 * RunningIntent through the same processIntent entry point. The content composables are stateless:
 * they only read RunningState and draw the readout, a canvas track, overlays, the controls and a
 * footer. The track places everything as fractions of its measured size, and it turns each
 * hurdle's seconds-to-arrival into a position inside a fixed look-ahead window.
 */
package com.ixralix.feature.sidegames.running.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ixralix.core.designsystem.component.MmGauge
import com.ixralix.core.designsystem.icon.MmIcons
import com.ixralix.core.designsystem.theme.SideGames
import com.ixralix.core.designsystem.theme.starWhite
import com.ixralix.core.domain.math.CombatMath
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.core.domain.sidegames.running.HurdleRun
import com.ixralix.core.domain.sidegames.running.RunningMath
import com.ixralix.feature.sidegames.running.RunEnding
import com.ixralix.feature.sidegames.running.RunSummary
import com.ixralix.feature.sidegames.running.RunningEffect
import com.ixralix.feature.sidegames.running.RunningIntent
import com.ixralix.feature.sidegames.running.RunningState
import com.ixralix.feature.sidegames.running.RunningViewModel
import kotlin.math.PI
import kotlin.math.sin

/**
 * Connected composable. Collects [RunningState], routes one-shot
 * [RunningEffect]s to [onMessage] and pumps a frame clock that advances the
 * run with real elapsed time — pausing (and resetting) while not running.
 */
@Composable
fun RunningScreenRoot(
    viewModel: RunningViewModel,
    modifier: Modifier = Modifier,
    onMessage: (String) -> Unit = {},
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so the
    // screen stops reading state when it is in the background.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // The effect stream is collected in a coroutine keyed on the view model, so collection
    // restarts only if a different view model instance is passed in.
    LaunchedEffect(viewModel) { viewModel.effect.collect(RunningScreenRootCollector(onMessage)) }

    // The lambda passed as onTick is rebuilt on every recomposition; RunFrameClock absorbs that,
    // and only state.isRunning decides whether ticks flow at all.
    RunFrameClock(isRunning = state.isRunning, onTick = { viewModel.processIntent(RunningIntent.Tick(it)) })

    // The same processIntent reference handles taps, buttons and summary dismissal, so the view
    // model is the single place where run state changes.
    RunningScreenContent(
        state = state,
        onIntent = viewModel::processIntent,
        modifier = modifier,
    )
}

/**
 * Drives [onTick] once per frame with the delta in seconds while [isRunning].
 * Restarted on every run (re)start so the first delta is never a huge gap, and
 * cancelled the instant the run pauses. The tick dispatch is read through a
 * stable, always-current reference so a new [onTick] identity from the
 * ViewModel doesn't restart the clock mid-run — only [isRunning] does.
 */
@Composable
internal fun RunFrameClock(
    isRunning: Boolean,
    onTick: (Double) -> Unit,
) {
    // rememberUpdatedState keeps the latest callback in a State that the running loop reads on
    // each frame, instead of the value the loop captured when it started.
    val currentOnTick by rememberUpdatedState(onTick)
    // Keying on isRunning means that a false value cancels the loop coroutine, and a later true
    // value starts a fresh one with a new baseline.
    LaunchedEffect(isRunning) {
        // While paused the effect ends at once, so no frames are requested and no ticks are sent.
        if (!isRunning) return@LaunchedEffect
        // The first frame only sets the baseline. The first delta sent is therefore one frame
        // long, never the time spent paused.
        var previousNanos = withFrameNanos { it }
        while (true) {
            val nowNanos = withFrameNanos { it }
            // coerceAtLeast(0) keeps a non-increasing frame time from producing a negative step.
            // Example: 16,666,667 ns divided by 1e9 is about 0.0167 s.
            val deltaSeconds = ((nowNanos - previousNanos).coerceAtLeast(0L)) / NANOS_PER_SECOND
            // The baseline moves forward before the cap is applied, so a capped stall drops the
            // extra time rather than carrying it into later frames. A 0.3 s stall is sent as 0.05
            // s.
            previousNanos = nowNanos
            // Cap a single step so a long stall can't jump the run forward.
            currentOnTick(deltaSeconds.coerceAtMost(MAX_FRAME_DELTA_SECONDS))
        }
    }
}

// Main running screen layout: the background, the readout, the track with its tap
// handling, the event flash, the start prompt or run summary, and the controls.
@Composable
fun RunningScreenContent(
    state: RunningState,
    onIntent: (RunningIntent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Children are stacked 10 dp apart. RunControls adds two children here, a button row and a
    // hint line, because it emits both into this Column.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(SideGames.surface)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        RunReadout(state)

        // weight(1f) gives the track area all the height left over after the readout, the controls
        // and the footer are measured.
        Box(modifier = Modifier.weight(1f)) {
            val runningState = state.isRunning
            // The gesture block is remembered with state and onIntent as keys, so it is rebuilt
            // whenever the state changes and always hands handleRunningTap the current state
            // rather than a stale one.
            val tapHandler = remember<suspend PointerInputScope.() -> Unit>(state, onIntent) {
                {
                    // onPress runs as soon as a press is detected, not on release, so a jump is
                    // requested on touch-down.
                    detectTapGestures(
                        onPress = { offset -> handleRunningTap(offset, state, onIntent) },
                    )
                }
            }

            // pointerInput restarts its gesture detection whenever runningState or the handler
            // identity changes. The handler changes with every new state, so the detector never
            // keeps an old state.
            HurdleTrack(
                state = state,
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(12.dp))
                    .border(2.dp, trackBorder(state), RoundedCornerShape(12.dp))
                    .pointerInput(runningState, tapHandler),
            )

            // It is declared after the track, so the Box draws the flash on top of it, centred at
            // the top.
            EventFlash(state = state, modifier = Modifier.align(Alignment.TopCenter).padding(top = 18.dp))

            // A finished run's summary takes priority over the start prompt. During a run with no
            // summary, nothing is overlaid on the track.
            if (state.summary != null) {
                // Remembering the dismiss lambda by onIntent keeps its identity stable across the
                // frequent recompositions caused by ticks.
                val dismiss = remember(onIntent) { { onIntent(RunningIntent.DismissSummary) } }
                RunSummaryCard(
                    summary = state.summary,
                    onDismiss = dismiss,
                    modifier = Modifier.align(Alignment.Center).padding(12.dp),
                )
            } else if (!state.isRunning) {
                // The prompt shows only between runs when no summary is waiting to be dismissed.
                StartPrompt(state = state, modifier = Modifier.align(Alignment.Center).padding(12.dp))
            }
        }

        RunControls(state, onIntent)
        RunFooter(state)
    }
}

/**
 * Shows one button during a run, to retire and bank it, and two between runs, to start and to arm
 * stamina. It then emits a hint Text into the caller's Column below the row.
 */
@Composable
private fun RunControls(
    state: RunningState,
    onIntent: (RunningIntent) -> Unit,
) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Each onClick is remembered by onIntent, so frequent state updates do not hand the
        // buttons a new lambda identity.
        if (state.isRunning) {
            TrackButton(
                label = "BANK THIS RUN",
                accent = SideGames.runningAccent,
                enabled = true,
                modifier = Modifier.weight(1f),
                onClick = remember(onIntent) {{ onIntent(RunningIntent.Retire) }},
            )
        } else {
            TrackButton(
                label = if (state.boostArmed) "START (BOOSTED)" else "START RUN",
                accent = SideGames.runningAccent,
                enabled = state.canStart,
                modifier = Modifier.weight(1f),
                onClick = remember(onIntent) {{ onIntent(RunningIntent.StartRun) }},
            )
            // The stamina button stays enabled while the boost is armed even if it could not be
            // afforded again, so an armed boost can always be toggled back off.
            TrackButton(
                label = "STAMINA ${state.staminaHeld.format()}",
                accent = if (state.boostArmed) SideGames.perfect else SideGames.textDim,
                enabled = state.boostArmed || state.canAffordBoost,
                modifier = Modifier.weight(1f),
                onClick = remember(onIntent) {{ onIntent(RunningIntent.ToggleBoost) }},
            )
        }
    }
    // This Text sits outside the Row, so it spans the full width under the buttons.
    Text(
        text = if (state.isRunning) {
            "Banking keeps everything this run earned. Three stumbles in a row ends it either way."
        } else {
            "Stamina does not make the run easier — it multiplies what the same distance pays (x${1.5.format2()})."
        },
        color = SideGames.textDim,
        fontSize = 10.sp,
    )
}

@Composable
private fun TrackButton(
    label: String,
    accent: Color,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // When disabled, the border and label both drop to neutral colours and clickable ignores
    // presses. Role.Button gives accessibility services the button semantics.
    Box(
        modifier
            .background(SideGames.container, RoundedCornerShape(10.dp))
            .border(2.dp, if (enabled) accent else SideGames.border, RoundedCornerShape(10.dp))
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = 0.dp, vertical = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            label,
            color = if (enabled) accent else SideGames.textDim,
            fontSize = 12.sp,
            fontWeight = FontWeight.Black,
        )
    }
}

// Draws the distance, combo and speed readout for the running game.
@Composable
private fun RunReadout(state: RunningState) {
    // Until a run exists, every field falls back to a default: 0 m, x1.00, 0 cleared, 0 perfect
    // and 6.0 m/s.
    val run = state.run
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(SideGames.container, RoundedCornerShape(10.dp))
            .border(2.dp, SideGames.border, RoundedCornerShape(10.dp))
            .padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column {
            Text("DISTANCE", color = SideGames.textDim, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            Text("${CombatMath.formatNumber(run?.distance ?: 0.0)} m", color = SideGames.runningAccent, fontSize = 26.sp, fontWeight = FontWeight.Black)
        }
        Column(horizontalAlignment = Alignment.End) {
            // The combo text uses the highlight colour only when the multiplier is above 1.0; see
            // comboColor.
            Text("x${(run?.comboMultiplier ?: 1.0).format2()}", color = comboColor(run?.comboMultiplier ?: 1.0), fontSize = 20.sp, fontWeight = FontWeight.Black)
            Text("${run?.hurdlesCleared ?: 0} cleared  ${run?.perfectSteps ?: 0} perfect", color = SideGames.textDim, fontSize = 10.sp)
            Text("${(run?.speed ?: 6.0).format1()} m/s", color = SideGames.textDim, fontSize = 10.sp)
        }
    }
}

/**
 * The runner's side-view hurdle track.
 *
 * Everything is positioned by fraction of the real track size, hurdles are drawn only while they are
 * within the visible stretch ahead of the runner, and the aerial height is the sine arc of the jump progress.
 */
@Composable
private fun HurdleTrack(state: RunningState, modifier: Modifier = Modifier) {
    // The run may be null before the first start. Hurdles and the jump bar are then skipped, and
    // only the ground, stripes, shadow and a dimmed runner are drawn.
    val run = state.run
    BoxWithConstraints(
        modifier = modifier.background(SideGames.innerSurface),
    ) {
        // These come from the incoming constraints in dp. With fillMaxSize they equal the track's
        // own size.
        val trackW = maxWidth
        val trackH = maxHeight

        // The dp values here place the Icon and the jump bar. The Canvas recomputes the same
        // fractions in pixels, so both layers line up.
        val groundY = trackH * GROUND_Y_FRACTION
        // The runner stands forever at a fixed x; the league scrolls beneath and around it.
        val runnerX = trackW * RUNNER_X_FRACTION

        // Jump arc: 0 at the ground, up to 42% of the track height at the apex. No jump, no rise.
        val progress = state.jumpProgress
        // The height is sin(progress·π) times 42% of the track height. Example: on a 400 dp track,
        // progress 0.5 gives sin(π/2) = 1, so 168 dp; progress 0.25 gives about 0.707, so roughly
        // 119 dp. Progress 0 or 1 gives 0.
        val jumpHeight = if (progress == null) 0.dp
        else trackH * JUMP_ARC_FRACTION * sin(progress * PI).toFloat()

        // ---- Background league: one Canvas so the distance stripes cost a single draw, not one node
        // each. Distance travelled is felt in the stripe scroll. ----
        Canvas(modifier = Modifier.fillMaxSize()) {
            // The Canvas draws in pixels, so the ground line and runner position are worked out
            // again from size using the same fractions.
            val groundPx = size.height * GROUND_Y_FRACTION
            val runnerPx = size.width * RUNNER_X_FRACTION

            // Fills everything below the ground line with the gauge-track colour to form the lane.
            drawRect(
                color = SideGames.gaugeTrack,
                topLeft = Offset(0f, groundPx),
                size = Size(size.width, size.height - groundPx),
            )
            // A 3 px edge line straddles the ground boundary, starting 2 px above it.
            drawRect(
                color = SideGames.border,
                topLeft = Offset(0f, groundPx - 2f),
                size = Size(size.width, 3f),
            )

            // Distance stripes: their offset is driven by how far the runner has actually come (not by
            // wall-clock time), so THEY are the speedometer: faster running = faster scroll.
            val distanceM = run?.distance ?: 0.0
            // Example: a 900 px wide canvas gives 900 / 9 = 100 px between stripes.
            val stripeSpacing = size.width / STRIPES_ACROSS_LANE
            // The offset is the position within the current 6 m cycle, scaled to pixels. At 15 m,
            // 15 % 6 = 3, and 3 / 6 × 100 px gives 50 px. The pattern repeats every 6 m, which
            // keeps the float small however long the run gets.
            val offset = ((distanceM % STRIPE_METRES) / STRIPE_METRES * stripeSpacing).toFloat()
            // Stripes start at the right edge minus the offset, so a growing distance moves them
            // left. In the example the first stripe is at 850 px, then 750 px, and so on down to
            // 50 px.
            var stripeX = size.width - offset
            // The loop stops once a stripe would start at or left of zero, so the number of
            // stripes drawn is bounded by the width divided by the spacing.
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
                // The combo multiplier decides how many seconds apart consecutive hurdles are
                // placed behind the nearest one.
                val spacingSeconds = RunningMath.hurdleIntervalSeconds(run.comboMultiplier)
                val hurdleH = size.height * HURDLE_HEIGHT_FRACTION
                // Only the three NEAREST hurdles are ever meaningful on screen; bounding the loop keeps
                // the Canvas path O(1) no matter how deep into the run the lap is.
                for (i in 0 until HURDLES_DRAWN_AHEAD) {
                    // Arrival times are linear: the nearest hurdle is at secondsToHurdle, and each
                    // one after it adds one spacing.
                    val ahead = run.secondsToHurdle + i * spacingSeconds
                    // Example: with 0.5 s to the next hurdle and 1.2 s spacing, the arrivals are
                    // 0.5, 1.7 and 2.9 s. The third is beyond the 2.6 s window and is skipped.
                    if (ahead > LOOK_AHEAD_SECONDS) continue
                    // The clamp keeps a negative arrival time from placing the hurdle left of the
                    // runner.
                    val frac = (ahead / LOOK_AHEAD_SECONDS).coerceIn(0.0, 1.0)
                    // The fraction maps onto the stretch from the runner to the right edge.
                    // Example: 1000 px wide with the runner at 180 px, 0.5 / 2.6 ≈ 0.192, so x ≈
                    // 180 + 820 × 0.192 ≈ 338 px.
                    val x = runnerPx + (size.width - runnerPx) * frac.toFloat()
                    // Only the nearest hurdle is drawn in the warning colour; the ones behind it
                    // use the plain border colour.
                    val on = i == 0
                    drawRect(
                        color = if (on) SideGames.miss else SideGames.border,
                        topLeft = Offset(x - 5f, groundPx - hurdleH),
                        size = Size(HURDLE_WIDTH_PX, hurdleH),
                    )
                }
            }

            // Ground shadow of the runner — shrinks as the peak nears, reading as distance to the ground.
            val shadowScale = if (progress == null) 1f else (1f - 0.55f * sin(progress * PI).toFloat())
            // The oval's left edge is SHADOW_RADIUS_PX times the scale left of the runner, and its
            // width is 44 times the scale, so it stays centred. At the apex the scale is 0.45,
            // giving a width of 19.8 px.
            drawOval(
                color = SideGames.border,
                topLeft = Offset(runnerPx - SHADOW_RADIUS_PX * shadowScale, groundPx - 4f),
                size = Size(44f * shadowScale, 8f),
            )
        }

        // ---- The runner, riding the same arc as the jump-progress value. ----
        val runnerTint = runnerTint(run)
        // x centres the 44 dp icon on runnerX. y puts its bottom on the ground and then lifts it
        // by jumpHeight. Example: on a 400 dp track the top is at 296 − 44 = 252 dp at rest and 84
        // dp at the apex.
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
            // The bar is centred under the runner, 8 dp below the ground line, and is shown only
            // while a run exists.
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
    // Readiness is the complement of the recovery fraction, clamped to 0–1. Example: a recovery
    // fraction of 0.25 gives 0.75, which shows "LANDING".
    val ready = (1.0 - state.recoveryFraction).toFloat().coerceIn(0f, 1f)
    // A null run counts as not airborne.
    val airborne = state.run?.airborne == true
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // While airborne the gauge shows empty whatever the recovery value is. The ready colour
        // appears only when it is full and grounded.
        MmGauge(
            value = if (airborne) 0f else ready,
            modifier = Modifier.fillMaxWidth().height(6.dp),
            fillColor = if (ready >= 1f && !airborne) SideGames.hit else SideGames.gaugeFill,
        )
        // "AIRBORNE" is checked first, so a full bar during a jump still reads as airborne.
        Text(
            text = when { airborne -> "AIRBORNE"; ready >= 1f -> "JUMP READY"; else -> "LANDING" },
            color = SideGames.textDim,
            fontSize = 8.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/** Brief flash of the last hurdle event, fading out as its remaining time runs down. */
@Composable
private fun EventFlash(state: RunningState, modifier: Modifier = Modifier) {
    // Events with no label (NONE and JUMPED) return before anything is composed.
    val label = eventLabel(state.lastEvent) ?: return
    // Opacity follows the time left on the flash. Example: half of EVENT_FLASH_SECONDS remaining
    // gives alpha 0.5. Values out of range are clamped.
    val alpha = (state.eventFlashRemaining / RunningState.EVENT_FLASH_SECONDS)
        .coerceIn(0.0, 1.0).toFloat()
    // Once faded out, no Text node is left behind on the track.
    if (alpha <= 0f) return
    Text(
        text = label,
        modifier = modifier.alpha(alpha),
        color = eventColor(state.lastEvent),
        fontSize = 22.sp,
        fontWeight = FontWeight.Black,
    )
}

@Composable
private fun StartPrompt(state: RunningState, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .background(SideGames.container, RoundedCornerShape(12.dp))
            .border(2.dp, SideGames.border, RoundedCornerShape(12.dp))
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text("HURDLES", color = SideGames.runningAccent, fontSize = 16.sp, fontWeight = FontWeight.Black)
        Text(
            text = "Tap the lane to jump. A hurdle is cleared by being in the AIR when it " +
                "arrives — not by tapping as it passes.",
            color = SideGames.textDim, fontSize = 12.sp, textAlign = TextAlign.Center,
        )
        // The jump length comes from the state, but the post-landing wait in this sentence is a
        // fixed literal.
        Text(
            text = "Your jump lasts ${state.airTimeSeconds.format2()}s, and after landing " +
                "there is ${0.7.format2()}s before you can jump again.",
            color = SideGames.textDim, fontSize = 11.sp, textAlign = TextAlign.Center,
        )
        // Shows why starting is currently blocked, if it is.
        state.startBlockedReason?.let { reason ->
            Text(
                text = reason,
                color = SideGames.miss, fontSize = 11.sp, textAlign = TextAlign.Center,
            )
        }
    }
}

@Composable
private fun RunSummaryCard(
    summary: RunSummary,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier =
            modifier
                .background(SideGames.container, RoundedCornerShape(12.dp))
                .border(2.dp, SideGames.borderBright, RoundedCornerShape(12.dp))
                .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        // This when is used as an expression with no else branch, so it compiles only while these
        // two cases cover every RunEnding value.
        Text(
            text =
                when (summary.ending) {
                    RunEnding.RETIRED -> "BANKED"
                    RunEnding.STUMBLED_OUT -> "RUN OVER"
                },
            color = if (summary.ending == RunEnding.RETIRED) SideGames.hit else SideGames.miss,
            fontSize = 15.sp,
            fontWeight = FontWeight.Black
        )
        Text(
            text = "${CombatMath.formatNumber(summary.distance)} m",
            color = SideGames.runningAccent,
            fontSize = 28.sp,
            fontWeight = FontWeight.Black
        )
        if (summary.isRecord) {
            Text(
                text = "NEW RECORD",
                color = SideGames.perfect,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
        }
        // The " BOOSTED" tag is appended only for runs started with stamina armed.
        Text(
            text =
                "${summary.hurdlesCleared} cleared  ${summary.perfectSteps} perfect  x${summary.comboMultiplier.format2()}" +
                    if (summary.boosted) "  BOOSTED" else "",
            color = SideGames.textDim,
            fontSize = 11.sp
        )
        // Each SummaryLine puts the label on the left and the value, in bold, on the right across
        // the full width.
        SummaryLine("Milestones", "${summary.milestonesReached} reached, ${summary.freshMilestones} new")
        SummaryLine("Crystals", summary.crystals.format())
        // The mastery line appears only when at least one level was gained.
        if (summary.masteryLevelsGained > 0) {
            SummaryLine(
                "Mastery",
                "+${summary.masteryLevelsGained} level  ${summary.masteryCrystals.format()} crystals  " +
                    "${summary.masteryShards.format()} shards"
            )
        }
        // A weaker haste does not replace one that is still active
        Text(
            text =
                if (summary.hasteLanded) {
                    "Haste ${CombatMath.formatNumber(summary.hasteRating)} for " +
                        "${CombatMath.formatNumber(summary.hasteSeconds)}s."
                } else {
                    "Haste ${CombatMath.formatNumber(summary.hasteRating)}" +
                        " was not applied \u2014 a stronger one is still running."
                },
            color = SideGames.textDim,
            fontSize = 9.sp,
            textAlign = TextAlign.Center
        )
        // This warning appears only when banked is false.
        if (!summary.banked) {
            Text(
                text = "Nothing was saved: the account is open on another device.",
                color = SideGames.miss,
                fontSize = 10.sp,
                textAlign = TextAlign.Center
            )
        }
        Spacer(Modifier.height(4.dp))
        TrackButton(
            label = "BACK TO THE START LINE",
            accent = SideGames.runningAccent,
            enabled = true,
            onClick = onDismiss
        )
    }
}

@Composable
private fun SummaryLine(label: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(text = label, color = SideGames.textDim, fontSize = 11.sp)
        Text(text = value, color = starWhite, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun RunFooter(state: RunningState) {
    // Progress from the previous milestone toward the next one.
    val floor = RunningMath.distanceForMilestone(state.milestonesBanked)
    // coerceAtLeast(1.0) stops the division below from going by zero or a negative span when the
    // next milestone is not above the floor.
    val span = (state.nextMilestoneMetres - floor).coerceAtLeast(1.0)
    // Example: floor 100 m, next milestone 250 m and best 175 m give 75 / 150 = 0.5. A best below
    // the floor shows 0, and one beyond the next milestone shows 1.
    val toNext = ((state.bestDistance - floor) / span).coerceIn(0.0, 1.0).toFloat()

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(SideGames.container, RoundedCornerShape(10.dp))
            .border(2.dp, SideGames.border, RoundedCornerShape(10.dp))
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
            Text("BEST", color = SideGames.textDim, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            // A blank bestLabel falls back to the formatted best distance in metres.
            Text(
                if (state.bestLabel.isBlank()) "${CombatMath.formatNumber(state.bestDistance)} m" else state.bestLabel,
                color = starWhite,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        MmGauge(toNext, Modifier.fillMaxWidth().height(8.dp), fillColor = SideGames.runningAccent)
        // The next milestone's number is one more than the count already banked.
        Text(
            "Milestone ${state.milestonesBanked + 1} at " +
                "${CombatMath.formatNumber(state.nextMilestoneMetres)} m  ·  " +
                "${state.milestonesBanked} banked",
            color = SideGames.textDim, fontSize = 10.sp,
        )

        // This bar takes levelProgress as given and only converts it to Float.
        MmGauge(
            state.mastery.levelProgress.toFloat(),
            Modifier.fillMaxWidth().height(8.dp),
            fillColor = SideGames.masteryFill,
            trackColor = SideGames.masteryTrack,
        )
        Text(
            "Mastery level ${state.mastery.level}  ·  parked here this record earns " +
                "${state.idleCrystalsPerHour.format()} crystals an hour",
            color = SideGames.textDim, fontSize = 10.sp,
        )
    }
}

/**
 * String.format uses the default locale here, so the decimal separator can differ between devices.
 */
private fun Double.format1(): String = "%.1f".format(this)
private fun Double.format2(): String = "%.2f".format(this)

/** Short readback for the event line. Null means nothing worth shouting about. */
private fun eventLabel(event: HurdleRun.Event): String? = when (event) {
    // NONE and JUMPED map to null, which EventFlash treats as nothing to show.
    HurdleRun.Event.NONE, HurdleRun.Event.JUMPED -> null
    HurdleRun.Event.CLEARED -> "CLEAR"
    HurdleRun.Event.PERFECT_STEP -> "PERFECT STEP"
    HurdleRun.Event.DODGED -> "DODGED"
    HurdleRun.Event.STUMBLED -> "STUMBLE"
    HurdleRun.Event.RUN_ENDED -> "DOWN"
}

/**
 * Stumbles and the end of a run share the warning colour.
 */
private fun eventColor(event: HurdleRun.Event): Color = when (event) {
    HurdleRun.Event.NONE, HurdleRun.Event.JUMPED -> SideGames.textDim
    HurdleRun.Event.CLEARED -> SideGames.hit
    HurdleRun.Event.PERFECT_STEP -> SideGames.perfect
    HurdleRun.Event.DODGED -> SideGames.runningAccent
    HurdleRun.Event.STUMBLED, HurdleRun.Event.RUN_ENDED -> SideGames.miss
}

/** Stumble warnings shift the track border colour. */
private fun trackBorder(state: RunningState): Color {
    // A null run counts as zero stumbles. Zero shows the normal border, one shows the danger fill,
    // and two or more show the miss colour.
    val stumbles = state.run?.consecutiveStumbles ?: 0
    return when {
        stumbles <= 0 -> SideGames.border
        stumbles >= 2 -> SideGames.miss
        else -> SideGames.gaugeDangerFill
    }
}

/**
 * The order of the checks matters: stumble recovery outranks being airborne, so a runner who
 * stumbled is tinted as missed even in the air.
 */
private fun runnerTint(run: HurdleRun?): Color = when {
    run == null -> SideGames.textDim
    run.stumbleRecoveryRemaining > 0 -> SideGames.miss
    run.airborne -> SideGames.perfect
    else -> SideGames.runningAccent
}

/**
 * Exactly 1.0 or below shows dim; any bonus above 1.0 shows highlighted.
 */
private fun comboColor(combo: Double): Color =
    if (combo > 1.0) SideGames.perfect else SideGames.textDim

/**
 * Bounds the hurdle loop to three passes per frame.
 */
private const val HURDLES_DRAWN_AHEAD = 3
/** Seconds of league visible to the right of the runner. */
private const val LOOK_AHEAD_SECONDS = 2.6
/** Hurdle height as a fraction of the track height. */
private const val HURDLE_HEIGHT_FRACTION = 0.16f
/** Hurdle bar width in px. */
private const val HURDLE_WIDTH_PX = 10f

/** Vertical position of the ground line as a fraction of the canvas height. */
private const val GROUND_Y_FRACTION = 0.74f
/** The runner sits at this horizontal fraction. */
private const val RUNNER_X_FRACTION = 0.18f
/**
 * The apex of the jump rises by this fraction of the track height.
 */
private const val JUMP_ARC_FRACTION = 0.42f
private val RUNNER_SIZE = 44.dp
private val JUMP_BAR_WIDTH = 56.dp
/**
 * This is half the 44 px oval width, which keeps the unscaled shadow centred on the runner.
 */
private const val SHADOW_RADIUS_PX = 22f
/**
 * The lane width is divided into this many stripe gaps.
 */
private const val STRIPES_ACROSS_LANE = 9f
/**
 * The metres of distance that scroll the stripes by one full gap.
 */
private const val STRIPE_METRES = 6.0
/**
 * The longest single step, in seconds, passed to the view model per frame.
 */
private const val MAX_FRAME_DELTA_SECONDS = 0.05
/**
 * Converts frame nanoseconds to seconds as a Double.
 */
private const val NANOS_PER_SECOND = 1e9
