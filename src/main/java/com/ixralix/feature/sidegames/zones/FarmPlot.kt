/*
 * Immutable state of one farm plot: its crop, tier, growth stage, progress and care flags.
 */
package com.ixralix.feature.sidegames.zones

import com.ixralix.core.domain.sidegames.ResourceKind

/**
 * By default a plot is empty, has no crop and is at tier 1.
 */
public data class FarmPlot(
    val index: Int,
    val crop: ResourceKind? = null,
    val cropTier: Int = 1,
    val stage: FarmStage = FarmStage.EMPTY,
    val progress: Float = 0f,
    val isWatered: Boolean = false,
    val isFertilized: Boolean = false
)
