package com.ixralix.feature.sidegames.zones.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ixralix.core.designsystem.theme.SideGames
import com.ixralix.core.domain.sidegames.ResourceZone
import com.ixralix.feature.sidegames.zones.ZoneEffect
import com.ixralix.feature.sidegames.zones.ZoneIntent
import com.ixralix.feature.sidegames.zones.ZoneViewModel
import kotlinx.coroutines.delay

/** The resource zone the character works in: its mini-game, passive rate and depot stock. */
@Composable
fun ZoneScreenRoot(viewModel: ZoneViewModel, onMessage: (String) -> Unit) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    LaunchedEffect(viewModel) {
        viewModel.effect.collect { effect ->
            when (effect) {
                is ZoneEffect.ShowMessage -> onMessage(effect.message)
                is ZoneEffect.LootSparkle -> Unit
            }
        }
    }
    // Passive accrual, crop growth and bush regrowth advance once a second while shown.
    LaunchedEffect(viewModel) {
        while (true) {
            delay(1_000)
            viewModel.processIntent(ZoneIntent.Tick(1.0))
        }
    }
    val onIntent = viewModel::processIntent
    Column(
        modifier = Modifier.fillMaxSize().background(SideGames.surface).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(
            "Level ${state.level} · ${"%.2f".format(state.passiveRatePerSec)}/s",
            color = SideGames.zoneAccent(state.zone),
            modifier = Modifier.padding(horizontal = 12.dp),
        )
        when (state.zone) {
            ResourceZone.MINING -> MiningView(state) { onIntent(ZoneIntent.TapMine) }
            ResourceZone.WOODCHOPPING -> WoodchoppingView(state) { onIntent(ZoneIntent.TapChop) }
            ResourceZone.GATHERING -> GatheringView(state) { onIntent(ZoneIntent.ForageBushTap(it)) }
            ResourceZone.FARMING -> FarmingView(
                state = state,
                onPlantPlot = { plot, crop -> onIntent(ZoneIntent.PlantPlot(plot, crop)) },
                onWaterPlot = { onIntent(ZoneIntent.WaterPlot(it)) },
                onFertilizePlot = { onIntent(ZoneIntent.FertilizePlot(it)) },
                onHarvestPlot = { onIntent(ZoneIntent.HarvestPlot(it)) },
                onSelectSeed = { onIntent(ZoneIntent.SelectSeed(it)) },
            )
        }
        state.floatingLoots.forEach { Text(it.text, color = if (it.isCrit) SideGames.perfect else SideGames.textDim, modifier = Modifier.padding(horizontal = 12.dp)) }
        state.depotItems.forEach { item ->
            Text(
                "${item.resource.label}: ${item.amount.toInt()} / ${item.softCap.toInt()}",
                color = SideGames.textLight,
                modifier = Modifier.padding(horizontal = 12.dp),
            )
        }
    }
}
