package com.ixralix.feature.sidegames.running

import com.ixralix.core.domain.math.InfinityValue

/**
 * Everything the end-of-run card shows. Pure data, no UI.
 */
data class RunSummary(
    val ending: RunEnding,
    val distance: Double,
    val hurdlesCleared: Int,
    val perfectSteps: Int,
    val comboMultiplier: Double,
    val boosted: Boolean,
    /** Milestones owned coming in, and after the run. */
    val previousMilestones: Int,
    val milestonesReached: Int,
    /** Milestones earned during this run alone. */
    val freshMilestones: Int,
    /** Crystals earned from the run. */
    val crystals: InfinityValue,
    /** Mastery levels gained this run. */
    val masteryLevelsGained: Int,
    val masteryCrystals: InfinityValue,
    val masteryShards: InfinityValue,
    /** The run's Haste rating and the resulting cooldown in seconds. */
    val hasteRating: Double,
    val hasteSeconds: Double,
    /** Whether [hasteSeconds] actually landed. */
    val hasteLanded: Boolean = true,
    /** True when [distance] is a new record. */
    val isRecord: Boolean,
    val banked: Boolean,
)
