package com.ixralix.core.domain.math

import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.Rarity
import com.ixralix.core.domain.model.StarlightCoreRarity

/**
 * Leveling helpers for symbiotic gear.
 *
 * - [availablePendingLevels]: how many levels are available right now, capped by the
 *   player's current max stage, minus the levels already unlocked.
 * - [levelUpCost]: ether cost for unlocking levels from a given unlocked level.
 */
object SymbioticLeveling {
    /** Symbiotic gear always uses the top gem tier, whatever the rarity. */
    fun gemTier(rarity: Rarity = Rarity.PRISMATIC): StarlightCoreRarity =
        StarlightCoreRarity.PRISMATIC

    /**
     * How many levels are available now: the gap between the cap (the player's max
     * stage, but never below the item's base level) and the item's effective level.
     * Returns 0 for anything that is not symbiotic.
     *
     * @param item the item (non-symbiotics return 0).
     * @param playerMaxStage the player's current max stage.
     */
    fun availablePendingLevels(item: EquipmentItem, playerMaxStage: Int): Int {
        if (!item.isSymbiotic) return 0
        // The cap never drops below the item's base level.
        val playerMax = maxOf(item.baseLevel, playerMaxStage)
        // The effective level is the base level plus every level already unlocked.
        val currentTotal = item.baseLevel + item.symbioticUnlockedLevel
        // Clamped at 0 when the unlocked levels already reach or pass the cap. Example: base 10,
        // unlocked 5 and max stage 30 give 30 − 15 = 15; max stage 12 gives 0.
        return maxOf(0, playerMax - currentTotal)
    }

    /**
     * Ether cost for unlocking [levelsToUnlock] levels starting at [currentUnlockedLevel]:
     * the sum over each level u of (u / 25 + 1), using integer division, rounded up.
     * For example u=0 → 1, u=25 → 2, u=99 → 4.
     *
     * @param currentUnlockedLevel the unlocked level before this unlock.
     * @param levelsToUnlock how many levels to unlock at once. Defaults to 1.
     */
    fun levelUpCost(currentUnlockedLevel: Int, levelsToUnlock: Int = 1): Double {
        var total = 0.0
        for (i in 0 until levelsToUnlock) {
            val u = currentUnlockedLevel + i
            // u / 25 is Int division, so the per-level cost steps up once every 25 levels.
            // Example: starting at 24 and unlocking 2 costs 1 + 2 = 3.
            total += (u / 25) + 1.0
        }
        // The sum is already whole, so ceil leaves it unchanged. Zero or negative levelsToUnlock
        // returns 0.
        return kotlin.math.ceil(total)
    }
}
