/*
 * Renders the running screen from fixed RunningState snapshots, so it can be viewed without a live
 * game: one frame mid-jump after a perfect step, one mid-stumble. Each passes an empty onIntent
 * lambda, so input in the rendered screen triggers nothing.
 */
package com.ixralix.feature.sidegames.running.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.sidegames.running.HurdleRun
import com.ixralix.feature.sidegames.running.RunningState

@Composable
private fun RunningScreenMidJumpPreview() {
    // Mid-jump frame with input held, a perfect-step event, shake on and a bonus set; the rival is
    // 6 m ahead (1290 − 1284).
    RunningScreenContent(
        state = RunningState(
            isHeld = true,
            run = HurdleRun(
                distance = 1284.0,
                speed = 12.4,
                speedBank = 3.15,
                rivalDistance = 1290.0,
                anticipation = 0.26,
                jumpAnim = 0.52,
                hurdle = 43,
                air = 11,
            ),
            perfect = HurdleRun.Event.PERFECT_STEP,
            comboFill = 0.6,
            toast = InfinityValue.of(4.0),
            shake = true,
            recordDistance = 2050.0,
            recordLabel = "2,050 m at x4.10",
            bonus = InfinityValue.of(0.29),
        ),
        onIntent = {},
    )
}

@Preview(showSystemUi = true, showBackground = true)
@Composable
private fun RunningScreenMidStumblePreview() {
    // Stumble frame: state = 2 with hitKick and hitAnim set, and the rival 12 m ahead (918 − 906);
    // shake and bonus fall back to RunningState's defaults.
    RunningScreenContent(
        state = RunningState(
            isHeld = true,
            run = HurdleRun(
                distance = 906.0,
                speed = 8.1,
                speedBank = 1.0,
                rivalDistance = 918.0,
                hitKick = 0.34,
                hitAnim = 0.9,
                state = 2,
                hurdle = 27,
                air = 4,
            ),
            perfect = HurdleRun.Event.STUMBLED,
            comboFill = 0.42,
            toast = InfinityValue.ZERO,
            recordDistance = 2050.0,
            recordLabel = "2,050 m at x4.10",
        ),
        onIntent = {},
    )
}
