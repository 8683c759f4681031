package com.ixralix.feature.sidegames.zones.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixralix.core.designsystem.theme.SideGames
import com.ixralix.core.domain.sidegames.ResourceKind
import com.ixralix.core.domain.sidegames.ResourceNaming
import com.ixralix.feature.sidegames.zones.ZoneState

// This file holds the farming panel of the zone screen: a seed selector strip
// and up to four plot cards, each wired to the callbacks it is given.

private val availableCrops = listOf(
    ResourceKind.CROP_WHEAT,
    ResourceKind.CROP_CORN,
    ResourceKind.CROP_RICE,
    ResourceKind.CROP_BARLEY,
    ResourceKind.CROP_OAT,
    ResourceKind.CROP_RYE
)

/**
 * Stateless farming panel: every tap goes out through a callback, and nothing here changes state.
 * Only plots at list positions 0 to 3 are shown. Any further plots are never rendered.
 */
@Composable
fun FarmingView(
    state: ZoneState,
    onPlantPlot: (Int, ResourceKind) -> Unit,
    onWaterPlot: (Int) -> Unit,
    onFertilizePlot: (Int) -> Unit,
    onHarvestPlot: (Int) -> Unit,
    onSelectSeed: (ResourceKind) -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(SideGames.container)
                .border(2.dp, SideGames.border, RoundedCornerShape(10.dp))
                .padding(10.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "Select Crop Seed",
                    color = Color.White,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
                // Uses the same count argument of 1 as the chip labels, so the header text matches
                // the highlighted chip.
                Text(
                    text = "Active: ${ResourceNaming.displayName(state.selectedCrop, 1)}",
                    color = SideGames.farmingAccent,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }

            Spacer(Modifier.height(8.dp))

            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Chip order follows availableCrops. A selectedCrop outside that list still
                // appears in the header, but no chip is highlighted.
                items(availableCrops) { crop ->
                    val active = state.selectedCrop == crop
                    val activeShape = RoundedCornerShape(999.dp)
                    val activeContainer = SideGames.farmingAccent.copy(alpha = 0.16f)
                    val activeBorder = SideGames.farmingAccent.copy(alpha = 0.65f)
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .background(activeContainer, activeShape)
                            .border(1.dp, activeBorder, activeShape)
                            .clickable { onSelectSeed(crop) }
                            .padding(horizontal = 10.dp, vertical = 7.dp)
                    ) {
                        Text(
                            text = ResourceNaming.displayName(crop, 1),
                            color = if (active) SideGames.farmingAccent else SideGames.textLight,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
            }
        }

        // Fixed two-by-two grid. Each slot uses getOrNull, so a short plot list leaves slots empty
        // instead of throwing.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Cards carry weight(1f), so a lone card in a row takes the full width. With three
                // plots, the card at position 2 spans the whole second row.
                state.plots.getOrNull(0)?.let { plot ->
                    PlotCard(
                        plot = plot,
                        selectedCrop = state.selectedCrop,
                        modifier = Modifier.weight(1f),
                        onPlant = { onPlantPlot(plot.index, state.selectedCrop) },
                        onWater = { onWaterPlot(plot.index) },
                        onFertilize = { onFertilizePlot(plot.index) },
                        onHarvest = { onHarvestPlot(plot.index) }
                    )
                }
                // Same wiring as position 0. Keep all four blocks in step when the callback set
                // changes.
                state.plots.getOrNull(1)?.let { plot ->
                    PlotCard(
                        plot = plot,
                        selectedCrop = state.selectedCrop,
                        modifier = Modifier.weight(1f),
                        onPlant = { onPlantPlot(plot.index, state.selectedCrop) },
                        onWater = { onWaterPlot(plot.index) },
                        onFertilize = { onFertilizePlot(plot.index) },
                        onHarvest = { onHarvestPlot(plot.index) }
                    )
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                state.plots.getOrNull(2)?.let { plot ->
                    PlotCard(
                        plot = plot,
                        selectedCrop = state.selectedCrop,
                        modifier = Modifier.weight(1f),
                        onPlant = { onPlantPlot(plot.index, state.selectedCrop) },
                        onWater = { onWaterPlot(plot.index) },
                        onFertilize = { onFertilizePlot(plot.index) },
                        onHarvest = { onHarvestPlot(plot.index) }
                    )
                }
                // With fewer than four plots this row holds at most one card, or nothing at all.
                state.plots.getOrNull(3)?.let { plot ->
                    PlotCard(
                        plot = plot,
                        selectedCrop = state.selectedCrop,
                        modifier = Modifier.weight(1f),
                        onPlant = { onPlantPlot(plot.index, state.selectedCrop) },
                        onWater = { onWaterPlot(plot.index) },
                        onFertilize = { onFertilizePlot(plot.index) },
                        onHarvest = { onHarvestPlot(plot.index) }
                    )
                }
            }
        }
    }
}
