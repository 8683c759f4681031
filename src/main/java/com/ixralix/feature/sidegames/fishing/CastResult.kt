package com.ixralix.feature.sidegames.fishing

import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.sidegames.fishing.CaughtFish

/**
 * Result of a cast.
 */
sealed interface CastResult {
    /**
     * The three failed outcomes carry no data; only Landed reports fish and rewards.
     */
    data object MissedHook : CastResult
    data object LineSnapped : CastResult
    data object FishRan : CastResult
    /**
     * Landed always holds one fish. bonusFish may be null, so allFish has one or two entries.
     */
    data class Landed(
        val fish: CaughtFish,
        val bonusFish: CaughtFish?,
        val masteryXp: Double,
        val levelsGained: Int,
        val crystals: InfinityValue,
        val shards: InfinityValue,
        val nutrients: Double,
        val beatRecord: Boolean,
        val banked: Boolean,
        // Fish salvaged on catch and the Gold they yielded; empty / zero by default.
        val salvaged: List<CaughtFish> = emptyList(),
        val salvageGold: InfinityValue = InfinityValue.ZERO,
    ) : CastResult {
        /** The caught fish plus the bonus fish, if any. */
        val allFish: List<CaughtFish> get() = listOfNotNull(fish, bonusFish)
    }
}
