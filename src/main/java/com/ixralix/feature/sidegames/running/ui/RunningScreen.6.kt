package com.ixralix.feature.sidegames.running.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixralix.core.designsystem.component.MmGauge
import com.ixralix.core.designsystem.theme.SideGames
import com.ixralix.core.designsystem.theme.starWhite
import com.ixralix.core.domain.math.CombatMath
import com.ixralix.core.domain.sidegames.running.HurdleRun
import com.ixralix.core.domain.sidegames.running.RunningMath
import com.ixralix.feature.sidegames.running.RunningState

@Composable
private fun RunFooter(state: RunningState) {
    // Progress from the previous milestone toward the next one.
    val floor = RunningMath.distanceForMilestone(state.milestonesBanked)
    // Floored at 1.0 so a next milestone at or below the previous one never divides by zero or
    // flips the sign; with both at 500 m the span becomes 1.
    val span = (state.nextMilestoneMetres - floor).coerceAtLeast(1.0)
    // Clamped so the gauge stays in 0..1. Example: floor 100 m, next 300 m, best 250 m gives 150 /
    // 200 = 0.75.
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
            // A blank label falls back to the best distance in metres.
            Text(
                if (state.bestLabel.isBlank()) "${CombatMath.formatNumber(state.bestDistance)} m" else state.bestLabel,
                color = starWhite,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        MmGauge(toNext, Modifier.fillMaxWidth().height(8.dp), fill = SideGames.runningAccent)
        // Milestones are numbered from 1, so the next one is the banked count plus one.
        Text(
            "Milestone ${state.milestonesBanked + 1} at " +
                "${CombatMath.formatNumber(state.nextMilestoneMetres)} m  ·  " +
                "${state.milestonesBanked} banked",
            color = SideGames.textDim, fontSize = 10.sp,
        )

        MmGauge(
            state.mastery.levelProgress.toFloat(),
            Modifier.fillMaxWidth().height(8.dp),
            fill = SideGames.masteryFill,
            track = SideGames.masteryTrack,
        )
        Text(
            "Mastery level ${state.mastery.level}  ·  parked here this record earns " +
                "${state.idleCrystalsPerHour.format()} crystals an hour",
            color = SideGames.textDim, fontSize = 10.sp,
        )
    }
}

private fun Double.format1(): String = "%.1f".format(this)
private fun Double.format2(): String = "%.2f".format(this)

/** Short readback for the event line. Null means nothing worth shouting about. */
private fun eventLabel(event: HurdleRun.Event): String? = when (event) {
    // Plain jumps and idle ticks show no label.
    HurdleRun.Event.NONE, HurdleRun.Event.JUMPED -> null
    HurdleRun.Event.CLEARED -> "CLEAR"
    HurdleRun.Event.PERFECT_STEP -> "PERFECT STEP"
    HurdleRun.Event.DODGED -> "DODGED"
    HurdleRun.Event.STUMBLED -> "STUMBLE"
    HurdleRun.Event.RUN_ENDED -> "DOWN"
}

private fun eventColor(event: HurdleRun.Event): Color = when (event) {
    HurdleRun.Event.NONE, HurdleRun.Event.JUMPED -> SideGames.textDim
    HurdleRun.Event.CLEARED -> SideGames.hit
    HurdleRun.Event.PERFECT_STEP -> SideGames.perfect
    HurdleRun.Event.DODGED -> SideGames.runningAccent
    HurdleRun.Event.STUMBLED, HurdleRun.Event.RUN_ENDED -> SideGames.miss
}

/** Stumble warnings shift the track border colour. */
private fun trackBorder(state: RunningState): Color {
    // With no active run the count is 0, so the border stays neutral.
    val stumbles = state.run?.consecutiveStumbles ?: 0
    // 0 stumbles keeps the normal border, exactly 1 uses the danger fill, and 2 or more uses the
    // miss colour.
    return when {
        stumbles <= 0 -> SideGames.border
        stumbles >= 2 -> SideGames.miss
        else -> SideGames.gaugeDangerFill
    }
}

private fun runnerTint(run: HurdleRun?): Color = when {
    run == null -> SideGames.textDim
    // Recovery is checked before airborne, so a stumbling runner shows the miss tint even while in
    // the air.
    run.stumbleRecoveryRemaining > 0 -> SideGames.miss
    run.airborne -> SideGames.perfect
    else -> SideGames.runningAccent
}

/**
 * Only a combo above 1.0 is highlighted; exactly 1.0 stays dim.
 */
private fun comboColor(combo: Double): Color =
    if (combo > 1.0) SideGames.perfect else SideGames.textDim
