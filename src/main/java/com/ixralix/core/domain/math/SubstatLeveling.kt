package com.ixralix.core.domain.math

import com.ixralix.core.domain.model.Rarity
import com.ixralix.core.domain.model.StarlightCoreRarity
import kotlin.math.pow

/**
 * Leveling and gem-tier helpers for substats.
 *
 * - [levelUpCost]: 3 Ether × (1.002 ^ level) × the per-rarity substat multiplier from
 *   [StatScaling.substatRarityMultiplier], rounded up to a whole Ether cost.
 * - [gemTier] maps the rolled substat [Rarity] to the star-gem tier.
 */
object SubstatLeveling {

    /**
     * Base Ether cost at level 0, before growth and rarity scaling.
     */
    private const val BASE_COST = 3.0

    /**
     * Maps a rolled substat [Rarity] to the gem tier a level-up consumes.
     *
     * COMMON/UNCOMMON/RARE → Rare, EPIC → Epic, LEGENDARY → Legendary,
     * PRISMATIC → Prismatic.
     */
    fun gemTier(rarity: Rarity): StarlightCoreRarity = when (rarity) {
        // The three lowest rarities all share the Rare gem tier.
        Rarity.COMMON, Rarity.UNCOMMON, Rarity.RARE -> StarlightCoreRarity.RARE
        Rarity.EPIC -> StarlightCoreRarity.EPIC
        Rarity.LEGENDARY -> StarlightCoreRarity.LEGENDARY
        Rarity.PRISMATIC -> StarlightCoreRarity.PRISMATIC
    }

    /**
     * Ether cost for the substat's next level: ceil(1.002 ^ level × 3 × rarityMultiplier).
     *
     * @param rarity the rolled substat rarity (selects the per-rarity cost multiplier).
     * @param currentLevel the substat's current level.
     * @return the Ether cost for the next level (always a whole number).
     */
    fun levelUpCost(rarity: Rarity, currentLevel: Int): Double {
        val rarityMult = StatScaling.substatRarityMultiplier(rarity)
        // Rounding up keeps every cost a whole Ether amount. With a multiplier of 1, level 100
        // gives 1.002^100 ≈ 1.221, × 3 ≈ 3.66, which is charged as 4.
        return kotlin.math.ceil(
            1.002.pow(currentLevel) *
                BASE_COST *
                rarityMult,
        )
    }
}
