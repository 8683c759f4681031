/*
 * Renders the farming panel from one ZoneState snapshot and turns taps into calls on the callbacks
 * passed in, holding no state of its own. FarmingView draws the seed strip and arranges the first
 * four entries of state.plots in a two-by-two grid. It hands each plot to PlotCard with callbacks
 * already bound to that plot's index and the selected crop. PlotCard picks its body from the
 * plot's stage, and SeedChip draws one selectable crop. Any change to planting, watering or growth
 * has to come back as a new ZoneState before the panel redraws.
 */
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
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.ui.graphics.Brush
import com.ixralix.core.designsystem.icon.MmIcons
import com.ixralix.core.designsystem.theme.accentGreen
import com.ixralix.core.designsystem.theme.primaryGold
import com.ixralix.core.designsystem.theme.textMuted
import com.ixralix.feature.sidegames.zones.FarmPlot
import com.ixralix.feature.sidegames.zones.FarmStage

// This file holds the farming panel of the zone screen: a seed selector strip
// and up to four plot cards, each wired to the callbacks it is given.

internal val availableCrops = listOf(
    ResourceKind.CROP_WHEAT,
    ResourceKind.CROP_CORN,
    ResourceKind.CROP_RICE,
    ResourceKind.CROP_BARLEY,
    ResourceKind.CROP_OAT,
    ResourceKind.CROP_RYE
)

/**
 * Every value shown comes from state, and every user action goes out through one of the five
 * callbacks, so the caller is responsible for updating ZoneState. Plot callbacks receive
 * plot.index, the index stored on the FarmPlot, not the plot's position in the list.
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
        // The seed selector card has a header row that shows the current choice, with a
        // horizontally scrolling strip of chips below it.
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
                // This reads state.selectedCrop on each recomposition. Once onSelectSeed leads to
                // a new state, this label and the Plant button of every EMPTY plot show the new
                // crop together.
                Text(
                    text = "Active: ${ResourceNaming.displayName(state.selectedCrop, 1)}",
                    color = SideGames.farmingAccent,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }

            Spacer(Modifier.height(8.dp))

            // LazyRow scrolls sideways when the chips are wider than the card. Its items come from
            // seedRow, which receives the state and the selection callback unchanged.
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                seedRow(state, onSelectSeed)
            }
        }

        // Plots sit in two rows of two with fixed slots 0 to 3, so entries past index 3 in
        // state.plots are not drawn.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // getOrNull skips a missing slot instead of throwing. Each card that is present
                // takes weight(1f), so a card alone in its row fills the row: with three plots,
                // the card for slot 2 spans the whole second row.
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
                // The wiring is the same as for slot 0. The four slot blocks differ only in the
                // list position they read, so a change to one card's callbacks has to be repeated
                // in all four.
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
            // The second row holds slots 2 and 3 and is also top-aligned, so cards of unequal
            // height line up along their top edges.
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

/** One crop in the seed selection row; only the label colour marks the [selected] chip. */
@Composable
internal fun SeedChip(kind: ResourceKind, selected: Boolean, onClick: () -> Unit) {
    // The 999dp corner radius is more than half of any chip's height, so the shape draws as a full
    // pill.
    val activeShape = RoundedCornerShape(999.dp)
    val activeContainer = SideGames.farmingAccent.copy(alpha = 0.16f)
    val activeBorder = SideGames.farmingAccent.copy(alpha = 0.65f)
    // The background and border use the pill shape inside an 8dp rounded clip. Because clickable
    // comes after clip, that clip also bounds the click ripple.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(activeContainer, activeShape)
            .border(1.dp, activeBorder, activeShape)
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 7.dp)
    ) {
        Text(
            text = ResourceNaming.displayName(kind, 1),
            color = if (selected) SideGames.farmingAccent else SideGames.textLight,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}

// The composable card that draws one farm plot,
// with its stage-specific contents and the plant, water, fertilize and harvest actions.
@Composable
private fun PlotCard(
    plot: FarmPlot,
    selectedCrop: ResourceKind,
    modifier: Modifier = Modifier,
    onPlant: () -> Unit,
    onWater: () -> Unit,
    onFertilize: () -> Unit,
    onHarvest: () -> Unit,
) {
    // The caller's modifier is applied first, so the grid row's weight sizes the card before the
    // clip, background and border are added. The border depends on stage: a MATURE plot gets
    // primaryGold and every other stage gets the standard border.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(SideGames.container)
            .border(
                2.dp,
                if (plot.stage == FarmStage.MATURE) primaryGold else SideGames.border,
                RoundedCornerShape(12.dp),
            )
            .padding(10.dp),
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Header
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // plot.index is zero-based, so index 0 shows as "Plot #1".
                Text(
                    text = "Plot #${plot.index + 1}",
                    color = textMuted,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Both badges can appear side by side. When neither flag is set the row stays
                    // empty and the header shows only the plot number.
                    if (plot.isWatered) {
                        Text("Watered", color = Color(0xFF60A5FA), fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    }
                    if (plot.isFertilized) {
                        Text("Boosted", color = accentGreen, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }

            // Each stage body is fixed at 110dp tall, so cards that share a row keep the same
            // height whatever stage each plot is in.
            when (plot.stage) {
                FarmStage.EMPTY -> {
                    Column(
                        modifier = Modifier.fillMaxWidth().height(110.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center,
                    ) {
                        Icon(MmIcons.Sprout, null, modifier = Modifier.size(32.dp), tint = textMuted)
                        Spacer(modifier = Modifier.height(6.dp))
                        // The Plant button names selectedCrop and calls onPlant. The crop named on
                        // the button is the one passed to onPlantPlot, because both come from the
                        // same state.selectedCrop.
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(6.dp))
                                .background(SideGames.farmingAccent)
                                .clickable(onClick = onPlant)
                                .padding(horizontal = 12.dp, vertical = 6.dp),
                        ) {
                            Text("Plant ${ResourceNaming.displayName(selectedCrop, 1)}", color = Color.Black, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }

                // SEEDLING and GROWING share one layout, and only the icon and the stage word in
                // the title differ.
                FarmStage.SEEDLING, FarmStage.GROWING -> {
                    Column(
                        modifier = Modifier.fillMaxWidth().height(110.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.SpaceBetween,
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(
                                if (plot.stage == FarmStage.SEEDLING) MmIcons.Sprout else MmIcons.WheatSheaf,
                                null,
                                modifier = Modifier.size(22.dp),
                                tint = SideGames.farmingAccent,
                            )
                            // A null crop falls back to the word "Crop", so a seedling with no
                            // crop set reads "Crop (Sprout)". When a crop is set, its name comes
                            // from ResourceNaming.displayName.
                            Text(
                                "${plot.crop?.let { ResourceNaming.displayName(it, 1) } ?: "Crop"} (${if (plot.stage == FarmStage.SEEDLING) "Sprout" else "Growing"})",
                                color = Color.White,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                        }

                        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(8.dp)
                                    .clip(RoundedCornerShape(4.dp))
                                    .background(SideGames.gaugeTrack),
                            ) {
                                // The bar's width is plot.progress times the track width, so
                                // progress is expected to lie between 0 and 1. For example, 0.4 on
                                // a 150dp track draws a 60dp bar, and 0 leaves only the track
                                // visible.
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth(plot.progress)
                                        .height(8.dp)
                                        .clip(RoundedCornerShape(4.dp))
                                        .background(Brush.horizontalGradient(listOf(accentGreen, SideGames.farmingAccent))),
                                )
                            }
                        }

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Once the plot is watered, the button switches to innerSurface and
                            // clickable is disabled, so onWater can only fire while isWatered is
                            // false. The label then reads "2x Speed".
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .clip(RoundedCornerShape(6.dp))
                                    .background(if (plot.isWatered) SideGames.innerSurface else Color(0xFF2563EB))
                                    .clickable(enabled = !plot.isWatered, onClick = onWater)
                                    .padding(vertical = 4.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(
                                    if (plot.isWatered) "2x Speed" else "Water",
                                    color = Color.White,
                                    fontSize = 11.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                            }
                            // This mirrors the water button, using isFertilized and onFertilize.
                            // Its "Boosted" label matches the header badge for the same flag.
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .clip(RoundedCornerShape(6.dp))
                                    .background(if (plot.isFertilized) SideGames.innerSurface else Color(0xFF059669))
                                    .clickable(enabled = !plot.isFertilized, onClick = onFertilize)
                                    .padding(vertical = 4.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(
                                    if (plot.isFertilized) "Boosted" else "Fertilize",
                                    color = Color.White,
                                    fontSize = 11.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                            }
                        }
                    }
                }

                // A MATURE plot offers only the harvest action, and the watering and fertilizing
                // controls are not drawn at this stage.
                FarmStage.MATURE -> {
                    Column(
                        modifier = Modifier.fillMaxWidth().height(110.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center,
                    ) {
                        Icon(MmIcons.WheatSheaf, null, modifier = Modifier.size(34.dp), tint = primaryGold)
                        Spacer(modifier = Modifier.height(6.dp))
                        // A tap calls onHarvest, which FarmingView routes to onHarvestPlot with
                        // this plot's index, with no confirmation step in between.
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .background(primaryGold)
                                .clickable(onClick = onHarvest)
                                .padding(horizontal = 14.dp, vertical = 6.dp),
                        ) {
                            Text("HARVEST!", color = Color.Black, fontSize = 12.sp, fontWeight = FontWeight.Black)
                        }
                    }
                }
            }
        }
    }
}
