package com.ixralix.feature.sidegames.zones

import com.ixralix.core.domain.mvi.MviIntent
import com.ixralix.core.domain.sidegames.ResourceKind
import com.ixralix.core.domain.sidegames.ResourceZone

/** Input for the resource zones screen. */
sealed interface ZoneIntent : MviIntent {
    /** Switch to another resource zone. */
    data class SetZone(val zone: ResourceZone) : ZoneIntent

    /** A tap in the Mine zone. */
    data object TapMine : ZoneIntent

    /** A tap in the Chop zone. */
    data object TapChop : ZoneIntent

    /** A tap on a forage bush. */
    data class ForageBushTap(val bushIndex: Int) : ZoneIntent

    /** Choose the seed crop. */
    data class SelectSeed(val crop: ResourceKind) : ZoneIntent

    /** Plant a crop in a plot. */
    data class PlantPlot(val plotIndex: Int, val crop: ResourceKind) : ZoneIntent

    /** Water a plot. */
    data class WaterPlot(val plotIndex: Int) : ZoneIntent

    /** Fertilize a plot. */
    data class FertilizePlot(val plotIndex: Int) : ZoneIntent

    /** Harvest a plot. */
    data class HarvestPlot(val plotIndex: Int) : ZoneIntent

    /** Seconds elapsed since the last tick. */
    data class Tick(val deltaSeconds: Double) : ZoneIntent
}
