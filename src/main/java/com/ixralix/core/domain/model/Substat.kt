/*
 * Describes one substat roll by rarity, level, lock state and separate power and quality
 * variances, from which max-roll flags derive.
 */
package com.ixralix.core.domain.model

import com.ixralix.core.domain.math.StatScaling

data class Substat(
    val statId: GameStatId,
    val rarity: Rarity,
    val rollVariance: Double = 1.0,
    val qualityVariance: Double = 1.0,
    val substatLevel: Int = 0,
    val locked: Boolean = false,
    /**
     * Secondary stat ID, or null if there is none.
     */
    val extraStatId: GameStatId? = null,
) {
    val isMaxPower: Boolean get() = StatScaling.isMaxRoll(rollVariance)
    val isMaxQuality: Boolean get() = StatScaling.isMaxRoll(qualityVariance)
    val isMaxRoll: Boolean get() = isMaxPower || isMaxQuality
    /**
     * Counts 0 to 2: e.g., max quality but not max power gives 1; both give 2.
     */
    val starCount: Int get() = (if (isMaxQuality) 1 else 0) + (if (isMaxPower) 1 else 0)
}
