package com.ixralix.feature.sidegames.smithing.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ixralix.feature.sidegames.running.ui.RunFrameClock
import com.ixralix.core.designsystem.component.MmSweepBar
import com.ixralix.core.designsystem.theme.SideGames
import com.ixralix.feature.sidegames.smithing.CraftResult
import com.ixralix.feature.sidegames.smithing.SmithingEffect
import com.ixralix.feature.sidegames.smithing.SmithingIntent
import com.ixralix.feature.sidegames.smithing.SmithingState
import com.ixralix.feature.sidegames.smithing.SmithingViewModel

/** The forge: pick ore and fuel, begin, strike the sweep, read the result. */
@Composable
fun SmithingScreenRoot(viewModel: SmithingViewModel, onMessage: (String) -> Unit) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    LaunchedEffect(viewModel) {
        viewModel.effect.collect { effect ->
            when (effect) {
                is SmithingEffect.ShowMessage -> onMessage(effect.message)
            }
        }
    }
    // The sweep advances once per frame while a craft runs.
    RunFrameClock(state.isForging) { viewModel.processIntent(SmithingIntent.Tick(it)) }
    SmithingScreenContent(state, viewModel::processIntent)
}

@Composable
private fun SmithingScreenContent(state: SmithingState, onIntent: (SmithingIntent) -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().background(SideGames.surface)
            .verticalScroll(rememberScrollState()).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text("Smithing · mastery ${state.masteryLevel}", color = SideGames.SmithingAccent)
        if (state.bestLabel.isNotEmpty()) Text("Best: ${state.bestLabel}", color = SideGames.textDim)
        if (!state.isReady) Text("Loading…", color = SideGames.textDim)
        Text("Ore", color = SideGames.textLight)
        if (state.oreStacks.isEmpty()) Text("No ore in the depot", color = SideGames.textDim)
        state.oreStacks.forEach { stock ->
            FilterChip(
                selected = stock.resource == state.selectedOre,
                onClick = { onIntent(SmithingIntent.SelectOre(stock.resource)) },
                label = { Text("${stock.resource.label} (${stock.heldLabel})") },
            )
        }
        Text("Fuel", color = SideGames.textLight)
        if (state.fuelStacks.isEmpty()) Text("No fuel in the depot", color = SideGames.textDim)
        state.fuelStacks.forEach { stock ->
            FilterChip(
                selected = stock.resource == state.selectedFuel,
                onClick = { onIntent(SmithingIntent.SelectFuel(stock.resource)) },
                label = { Text("${stock.resource.label} (${stock.heldLabel})") },
            )
        }
        state.recipe?.let { recipe ->
            recipe.lines.forEach { line ->
                Text(
                    "${line.resource.label}: ${line.heldLabel} / ${"%.1f".format(line.required)}",
                    color = if (line.affordable && !line.blockedByPolicy) SideGames.hit else SideGames.miss,
                )
            }
            Text(
                "Up to ${recipe.rarityCap.displayName} · ${(recipe.successChance * 100).toInt()}% success",
                color = SideGames.textDim,
            )
        }
        Button(onClick = { onIntent(SmithingIntent.BeginCraft) }, enabled = state.forge == null) {
            Text("Begin craft")
        }
        state.forge?.let { forge ->
            MmSweepBar(
                markerPosition = forge.markerPosition,
                sweetSpotCentre = forge.sweetSpotCentre,
                sweetSpotHalfWidth = forge.sweetSpotHalfWidth,
                sweepDirection = forge.sweepDirection,
                onBeat = forge.onBeat,
                modifier = Modifier.fillMaxWidth().height(28.dp),
            )
            Text(
                "Heat ${(forge.heat * 100).toInt()}% · strikes left ${forge.strikesRemaining}",
                color = SideGames.textLight,
            )
            state.lastStrike?.let { Text(it.outcome.name, color = SideGames.sweepOnBeat) }
            Button(onClick = { onIntent(SmithingIntent.Strike) }, enabled = state.isForging) { Text("Strike") }
        }
        when (val result = state.result) {
            is CraftResult.Forged -> Text(
                "Forged ${result.rarity.displayName}: ${"%.1f".format(result.bars)} bars" +
                    (if (result.newRecord) " · new record" else "") +
                    " · mastery +${result.masteryLevelsGained}",
                color = SideGames.hit,
            )
            is CraftResult.Ruined -> Text(
                "Ruined: ${(result.materialReturned * 100).toInt()}% returned · mastery +${result.masteryLevelsGained}",
                color = SideGames.miss,
            )
            null -> Unit
        }
        Button(onClick = { onIntent(SmithingIntent.Reset) }) { Text("Reset") }
    }
}
