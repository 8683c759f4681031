package com.ixralix.feature.sidegames.running.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixralix.core.designsystem.theme.SideGames
import com.ixralix.feature.sidegames.running.RunningIntent
import com.ixralix.feature.sidegames.running.RunningState

@Composable
private fun RunControls(
    state: RunningState,
    onIntent: (RunningIntent) -> Unit,
) {
    // Buttons share the row by equal weight: one full-width button while running, two halves
    // otherwise.
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        if (state.isRunning) {
            // Each click lambda is remembered per onIntent, so recomposition reuses the same
            // instance and a new onIntent yields a new one.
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
            // Stays enabled while armed even when the boost is no longer affordable, so an armed
            // boost can always be toggled off.
            TrackButton(
                label = "STAMINA ${state.staminaHeld.format()}",
                accent = if (state.boostArmed) SideGames.perfect else SideGames.textDim,
                enabled = state.boostArmed || state.canAffordBoost,
                modifier = Modifier.weight(1f),
                onClick = remember(onIntent) {{ onIntent(RunningIntent.ToggleBoost) }},
            )
        }
    }
    // Emitted beside the Row rather than inside it, so where this hint lands depends on the
    // caller's layout.
    Text(
        text = if (state.isRunning) {
            "Banking keeps everything this run earned. Three stumbles in a row ends it either way."
        } else {
            "Stamina does not make the run easier — it multiplies what the same distance pays (x${format2(1.5)})."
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
