package com.ixralix.feature.sidegames.running.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixralix.core.designsystem.theme.SideGames
import com.ixralix.core.domain.math.CombatMath
import com.ixralix.feature.sidegames.running.RunningState

// Draws the distance, combo and speed readout for the running game.
@Composable
private fun RunReadout(state: RunningState) {
    // run may be null, and every field below falls back to a default so the readout still renders
    // without a run.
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
        // End alignment keeps this stack flush right, opposite the distance column under
        // SpaceBetween.
        Column(horizontalAlignment = Alignment.End) {
            // The same 1.0 fallback feeds both the label and comboColor, so the text and its color
            // always describe the same multiplier when no run exists.
            Text("x${format2(run?.comboMultiplier ?: 1.0)}", color = comboColor(run?.comboMultiplier ?: 1.0), fontSize = 20.sp, fontWeight = FontWeight.Black)
            Text("${run?.hurdlesCleared ?: 0} cleared  ${run?.perfectSteps ?: 0} perfect", color = SideGames.textDim, fontSize = 10.sp)
            // With no run the readout shows 6.0 m/s rather than zero, unlike the other fields.
            Text("${format1(run?.speed ?: 6.0)} m/s", color = SideGames.textDim, fontSize = 10.sp)
        }
    }
}
