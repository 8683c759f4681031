package com.ixralix.core.domain.math

import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.Substat
import kotlin.math.abs

/**
 * What the player wants from a reroll crusade: which stats count, how good they have to be, and
 * how much they will spend before giving up.
 *
 * It holds stat ids, never substat slots. The budget is in shards, not attempts.
 */
data class RollPlan(
    val wantedStats: Set<GameStatId>,
    val thresholdStep: Int,
    val budgetShards: Double,
) {
    /**
     * A safety belt, not a validator. Nothing here ever throws: the threshold is clamped to the
     * variance steps and a non-finite or negative budget becomes a usable one.
     */
    fun normalised(): RollPlan = copy(
        thresholdStep = thresholdStep.coerceIn(0, StatScaling.VARIANCE_STEPS),
        budgetShards = if (budgetShards.isFinite()) budgetShards.coerceAtLeast(0.0) else 0.0,
    )

    /**
     * Whether one substat is the stat the player is hunting: one of the wanted stats, rolled at or
     * above the threshold step.
     */
    fun isWanted(substat: Substat): Boolean =
        substat.statId in wantedStats &&
            // A roll with a non-finite variance cannot be read, so it never counts as wanted.
            abs(substat.rollVariance) <= Double.MAX_VALUE &&
            StatScaling.meetsStep(substat.rollVariance, thresholdStep.coerceIn(0, StatScaling.VARIANCE_STEPS))
}
