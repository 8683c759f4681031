package com.ixralix.feature.sidegames.fishing.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.ixralix.feature.sidegames.running.ui.RunFrameClock
import com.ixralix.core.designsystem.component.MmGauge
import com.ixralix.core.designsystem.theme.SideGames
import com.ixralix.core.domain.sidegames.fishing.FishingCast
import com.ixralix.feature.sidegames.fishing.CastResult
import com.ixralix.feature.sidegames.fishing.FishingIntent
import com.ixralix.feature.sidegames.fishing.FishingState
import com.ixralix.feature.sidegames.fishing.FishingViewModel

/** The fishing pond: collects [FishingState], forwards messages, ticks the line while it is out. */
@Composable
fun FishingScreenRoot(viewModel: FishingViewModel, onMessage: (String) -> Unit) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    LaunchedEffect(viewModel) { viewModel.effect.collect(FishingEffectCollector(onMessage)) }
    DisposableEffect(viewModel) { EndSessionOnDispose(viewModel) }
    RunFrameClock(state.isCasting) { viewModel.processIntent(FishingIntent.Tick(it)) }
    FishingScreenContent(state = state, onIntent = viewModel::processIntent)
}

@Composable
fun FishingScreenContent(state: FishingState, onIntent: (FishingIntent) -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().background(SideGames.surface).verticalScroll(rememberScrollState()).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            "Fishing mastery ${state.masteryLevel}  ·  Best: ${state.record.label.ifBlank { "none yet" }}",
            color = SideGames.textDim, fontSize = 11.sp,
        )
        // Press and release on the water: cast, set the hook, and hold to reel.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(140.dp)
                .background(SideGames.WaterDeep)
                .pointerInput(Unit) {
                    detectTapGestures(onPress = { offset ->
                        pressFishingPond({ onIntent(FishingIntent.PressWater) }, { onIntent(FishingIntent.ReleaseWater) }, offset)
                    })
                },
            contentAlignment = Alignment.Center,
        ) {
            Text(pondLabel(state), color = SideGames.WaterFoam, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
        if (state.cast.phase == FishingCast.Phase.REELING) {
            Text("TENSION", color = SideGames.textDim, fontSize = 10.sp)
            MmGauge(state.tension, Modifier.fillMaxWidth().height(12.dp), fillColor = SideGames.fishingAccent)
            Text("HAUL", color = SideGames.textDim, fontSize = 10.sp)
            MmGauge(state.haulProgress, Modifier.fillMaxWidth().height(12.dp), fillColor = SideGames.hit)
        }
        state.result?.let { result ->
            Text(resultLabel(result), color = SideGames.fishingAccent, fontWeight = FontWeight.Bold)
            TextButton(onClick = { onIntent(FishingIntent.DismissResult) }) { Text("OK") }
        }
        if (state.showsTackle) {
            Text("RODS", color = SideGames.textDim, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            state.rodOptions.forEach { option ->
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        option.rod.displayName + if (option.rod == state.rod) " (in hand)" else "",
                        color = if (option.rod == state.rod) SideGames.fishingAccent else SideGames.textLight,
                        fontSize = 13.sp,
                        modifier = Modifier.weight(1f).clickable(enabled = option.isAvailable) { onIntent(FishingIntent.SelectRod(option.rod)) },
                    )
                    when {
                        !option.isUnlocked -> Text("Mastery ${option.unlocksAtMasteryLevel}", color = SideGames.textDim, fontSize = 11.sp)
                        option.claimedBy != null ->
                            TextButton(onClick = { onIntent(FishingIntent.TakeRod(option.rod)) }) { Text("Take from ${option.claimedBy}") }
                    }
                    if (option.isUnlocked) TextButton(onClick = { onIntent(FishingIntent.CraftRod(option.rod)) }) { Text("Craft ${option.rod.displayName}") }
                }
            }
            Text("BAIT", color = SideGames.textDim, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            Text(
                "No bait" + if (state.bait == null) " (chosen)" else "",
                color = SideGames.textLight, fontSize = 13.sp,
                modifier = Modifier.clickable { onIntent(FishingIntent.SelectBait(null)) }.padding(vertical = 4.dp),
            )
            state.baitOptions.forEach { option ->
                Text(
                    "${option.bait.label} (${option.held.format()})" + if (state.bait == option.bait) " (chosen)" else "",
                    color = SideGames.textLight, fontSize = 13.sp,
                    modifier = Modifier.clickable { onIntent(FishingIntent.SelectBait(option.bait)) }.padding(vertical = 4.dp),
                )
            }
        }
        if (state.creel.isNotEmpty()) {
            Text("Creel: ${state.creel.joinToString { it.recordLabel }}", color = SideGames.textDim, fontSize = 11.sp)
        }
        TextButton(onClick = { onIntent(FishingIntent.EndSession) }) { Text("End session") }
    }
    state.pendingRodTake?.let { pending ->
        AlertDialog(
            onDismissRequest = { onIntent(FishingIntent.CancelRodTake) },
            title = { Text("Take the ${pending.rod.displayName}?") },
            text = {
                Text(
                    "${pending.holderName} holds it" + if (pending.isStationedAtIt) " and is fishing with it right now." else ".",
                )
            },
            confirmButton = { TextButton(onClick = { onIntent(FishingIntent.ConfirmRodTake) }) { Text("Take it") } },
            dismissButton = { TextButton(onClick = { onIntent(FishingIntent.CancelRodTake) }) { Text("Cancel") } },
        )
    }
}

private fun pondLabel(state: FishingState): String = when (state.cast.phase) {
    FishingCast.Phase.IDLE -> if (state.canCast) "Tap the water to cast" else "Waiting for your account"
    FishingCast.Phase.CASTING, FishingCast.Phase.WAITING -> "Waiting for a bite..."
    FishingCast.Phase.BITING -> "A bite! Tap to hook"
    FishingCast.Phase.REELING -> "Hold to reel, let go to ease"
    FishingCast.Phase.LANDED -> "Landed!"
}

private fun resultLabel(result: CastResult): String = when (result) {
    CastResult.MissedHook -> "Missed the hook."
    CastResult.LineSnapped -> "The line snapped."
    CastResult.FishRan -> "The fish got away."
    is CastResult.Landed -> "Landed " + result.allFish.joinToString { it.recordLabel } +
        (if (result.beatRecord) "  NEW RECORD" else "") +
        (if (result.banked) "" else "  (not banked)")
}
