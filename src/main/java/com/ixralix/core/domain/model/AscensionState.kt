/*
 * Holds the ascension tier, lifetime crystal total and per-stat perk levels, with every stat
 * starting at level zero by default.
 */
package com.ixralix.core.domain.model

import com.ixralix.core.domain.math.InfinityValue

data class AscensionState(
    val ascensionTier: Int = 0,
    val totalCrystalsEarned: InfinityValue = InfinityValue.ZERO,
    val perkLevels: Map<GameStatId, Int> = GameStatId.entries.associateWith { 0 }
) {
    // Returns 0 for a stat missing from perkLevels, such as in a map built without it.
    fun getPerkLevel(statId: GameStatId): Int {
        return perkLevels[statId] ?: 0
    }
    // Sum of all perk levels; for example, levels 2 and 3 give 5 purchases.
    val totalPurchases: Int get() = perkLevels.values.sum()
}
