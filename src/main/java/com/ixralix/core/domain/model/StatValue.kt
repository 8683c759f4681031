/*
 * Holds a stat's raw rating with its derived power, damage, mitigation and yield figures and roll
 * variance.
 */
package com.ixralix.core.domain.model

import com.ixralix.core.domain.math.StatScaling

data class StatValue(
    val statId: GameStatId,
    val rawRating: Double,
    val powerPoints: Double = 0.0,
    val dpsContribution: Double = 0.0,
    val dpsMitigatedContribution: Double = 0.0,
    val yieldPercentageBonus: Double = 0.0,
    val variance: Double = 1.0,
    /**
     * Secondary stat ID, or null if there is none.
     */
    val extraStatId: GameStatId? = null,
) {
    /**
     * Recomputed from variance via StatScaling on every read, never stored.
     */
    val isMaxRoll: Boolean get() = StatScaling.isMaxRoll(variance)
}
