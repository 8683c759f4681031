package com.ixralix.feature.sidegames.running.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixralix.core.designsystem.theme.SideGames
import com.ixralix.feature.sidegames.running.RunningState

/** Brief flash of the last hurdle event, fading out as its remaining time runs down. */
@Composable
private fun EventFlash(state: RunningState, modifier: Modifier = Modifier) {
    // Events with no label show no flash.
    val label = eventLabel(state.lastEvent) ?: return
    // Fade over the last 0.6s only: 0.3s remaining gives alpha 0.5, and anything above 0.6s stays
    // fully opaque.
    val alpha = (state.eventFlashRemaining / 0.6)
        .coerceIn(0.0, 1.0).toFloat()
    // Once fully faded, emit no Text at all, so the flash takes no space in the layout.
    if (alpha <= 0f) return
    Text(
        text = label,
        modifier = modifier.alpha(alpha),
        color = eventColor(state.lastEvent),
        fontSize = 22.sp,
        fontWeight = FontWeight.Black,
    )
}

/**
 * Start card explaining the jump rule, with the reason starting is blocked when there is one.
 */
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
        // Air time is read from state, but the 0.7s cooldown figure is a literal in this text.
        Text(
            text = "Your jump lasts ${format2(state.airTimeSeconds)}s, and after landing " +
                "there is ${format2(0.7)}s before you can jump again.",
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
