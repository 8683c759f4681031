package com.ixralix.feature.sidegames.running.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ixralix.feature.sidegames.running.RunningEffect
import com.ixralix.feature.sidegames.running.RunningIntent
import com.ixralix.feature.sidegames.running.RunningState
import com.ixralix.feature.sidegames.running.RunningViewModel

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
    // Collection follows the lifecycle and stops while the screen is below STARTED.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    LaunchedEffect(viewModel) {
        viewModel.effect.collect { effect ->
            when (effect) {
                is RunningEffect.ShowMessage -> onMessage(effect.message)
            }
        }
    }

    RunFrameClock(isRunning = state.isRunning, onTick = { viewModel.processIntent(RunningIntent.Tick(it)) })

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
private fun RunFrameClock(
    isRunning: Boolean,
    onTick: (Double) -> Unit,
) {
    val currentOnTick by rememberUpdatedState(onTick)
    LaunchedEffect(isRunning) {
        // Pausing ends here; the key change has already cancelled the running loop, so no ticks
        // are sent while paused.
        if (!isRunning) return@LaunchedEffect
        // The first frame only sets the baseline, so the first tick measures one frame gap rather
        // than time since the clock started.
        var previousNanos = withFrameNanos { it }
        while (true) {
            val nowNanos = withFrameNanos { it }
            // Negative gaps are clamped to zero. Dividing by a Double keeps fractions: 16,666,667
            // ns gives about 0.0167 s.
            val deltaSeconds = ((nowNanos - previousNanos).coerceAtLeast(0L)) / NANOS_PER_SECOND
            previousNanos = nowNanos
            // Cap a single step so a long stall can't jump the run forward.
            currentOnTick(deltaSeconds.coerceAtMost(MAX_FRAME_DELTA_SECONDS))
        }
    }
}

private const val HURDLES_DRAWN_AHEAD = 3
private const val LOOK_AHEAD_SECONDS = 2.6
/** Hurdle height as a fraction of the track height. */
private const val HURDLE_HEIGHT_FRACTION = 0.16f
/** Hurdle bar width in px. */
private const val HURDLE_WIDTH_PX = 10f

/** Vertical position of the ground line as a fraction of the canvas height. */
private const val GROUND_Y_FRACTION = 0.74f
/** The runner sits at this horizontal fraction. */
private const val RUNNER_X_FRACTION = 0.18f
private const val JUMP_ARC_FRACTION = 0.42f
private val RUNNER_SIZE = 44.dp
private val JUMP_BAR_WIDTH = 56.dp
private const val SHADOW_RADIUS_PX = 22f
private const val STRIPES_ACROSS_LANE = 9f
private const val STRIPE_METRES = 6.0
/**
 * A 200 ms stall advances the run by only 0.05 s.
 */
private const val MAX_FRAME_DELTA_SECONDS = 0.05
/**
 * This is a Double literal, so nanosecond deltas divide to fractional seconds instead of
 * truncating to whole seconds.
 */
private const val NANOS_PER_SECOND = 1e9
