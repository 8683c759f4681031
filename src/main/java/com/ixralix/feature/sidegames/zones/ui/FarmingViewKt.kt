/*
 * Builds a farming zone's seed-selection row and small helpers that turn a plot into callback
 * calls. The row reads the selected crop only to highlight one chip, and the caller changes it
 * through onSelectSeed. Helpers pass the plot's index, not the plot, to each callback.
 */
package com.ixralix.feature.sidegames.zones.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import com.ixralix.core.domain.sidegames.ResourceKind
import com.ixralix.feature.sidegames.zones.FarmPlot
import com.ixralix.feature.sidegames.zones.ZoneState

/**
 * Must be called inside a lazy list's content block; it emits one item per crop.
 */
internal fun LazyListScope.seedRow(
    state: ZoneState,
    onSelectSeed: (ResourceKind) -> Unit
) {
    // A chip is selected only when its crop equals state.selectedCrop, so a null selection
    // highlights no chip.
    items(availableCrops) { crop ->
        SeedChip(
            kind = crop,
            selected = state.selectedCrop == crop,
            onClick = { onSelectSeed(crop) }
        )
    }
}

/**
 * The selection may be null; for plot index 3 with no crop chosen this calls onPlantPlot(3, null).
 */
private fun plantAction1(
    onPlantPlot: (Int, ResourceKind?) -> Unit,
    plot: FarmPlot,
    state: ZoneState
) = onPlantPlot(plot.index, state.selectedCrop)

private fun waterAction1(
    onWaterPlot: (Int) -> Unit,
    plot: FarmPlot
) = onWaterPlot(plot.index)

private fun fertilizeAction1(
    onFertilizePlot: (Int) -> Unit,
    plot: FarmPlot
) = onFertilizePlot(plot.index)

private fun harvestAction1(
    onHarvestPlot: (Int) -> Unit,
    plot: FarmPlot
) = onHarvestPlot(plot.index)

/**
 * Same forwarding as the first group: plot index plus current selection.
 */
private fun plantAction2(
    onPlantPlot: (Int, ResourceKind?) -> Unit,
    plot: FarmPlot,
    state: ZoneState
) = onPlantPlot(plot.index, state.selectedCrop)

private fun waterAction2(
    onWaterPlot: (Int) -> Unit,
    plot: FarmPlot
) = onWaterPlot(plot.index)

private fun fertilizeAction2(
    onFertilizePlot: (Int) -> Unit,
    plot: FarmPlot
) = onFertilizePlot(plot.index)

private fun harvestAction2(
    onHarvestPlot: (Int) -> Unit,
    plot: FarmPlot
) = onHarvestPlot(plot.index)

private fun plantAction3(
    onPlantPlot: (Int, ResourceKind?) -> Unit,
    plot: FarmPlot,
    state: ZoneState
) = onPlantPlot(plot.index, state.selectedCrop)

private fun waterAction3(
    onWaterPlot: (Int) -> Unit,
    plot: FarmPlot
) = onWaterPlot(plot.index)

private fun fertilizeAction3(
    onFertilizePlot: (Int) -> Unit,
    plot: FarmPlot
) = onFertilizePlot(plot.index)

private fun harvestAction3(
    onHarvestPlot: (Int) -> Unit,
    plot: FarmPlot
) = onHarvestPlot(plot.index)

private fun plantAction4(
    onPlantPlot: (Int, ResourceKind?) -> Unit,
    plot: FarmPlot,
    state: ZoneState
) = onPlantPlot(plot.index, state.selectedCrop)

private fun waterAction4(
    onWaterPlot: (Int) -> Unit,
    plot: FarmPlot
) = onWaterPlot(plot.index)

private fun fertilizeAction4(
    onFertilizePlot: (Int) -> Unit,
    plot: FarmPlot
) = onFertilizePlot(plot.index)

/**
 * Only the index is sent, so onHarvestPlot decides what the harvest yields.
 */
private fun harvestAction4(
    onHarvestPlot: (Int) -> Unit,
    plot: FarmPlot
) = onHarvestPlot(plot.index)
