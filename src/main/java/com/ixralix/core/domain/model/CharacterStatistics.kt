package com.ixralix.core.domain.model

import com.ixralix.core.domain.math.InfinityValue

/**
 * CharacterStatistics is an immutable snapshot container for lifetime gameplay analytics.
 */
data class CharacterStatistics(
    val lifetimeGoldEarned: InfinityValue = InfinityValue.ZERO,
    val lifetimeShardsEarned: InfinityValue = InfinityValue.ZERO,
    val lifetimeTransmuteGemsEarned: InfinityValue = InfinityValue.ZERO,
    val lifetimeAstralCrystalsEarned: InfinityValue = InfinityValue.ZERO,
    val totalLootDropsCount: Long = 0L,
    val lootDropsByRarity: Map<Rarity, Long> = Rarity.entries.associateWith { 0L }
) {
    /**
     * Returns a new CharacterStatistics with updated loot counters.
     */
    fun recordLootDrop(rarity: Rarity): CharacterStatistics {
        // A rarity missing from a caller-supplied map counts as zero, so its first drop stores 1.
        val currentCount = lootDropsByRarity[rarity] ?: 0L
        // Works on a copy so this instance's map stays unchanged and the snapshot stays immutable.
        val updatedMap = lootDropsByRarity.toMutableMap().apply {
            put(rarity, currentCount + 1L)
        }
        // The total and the per-rarity count each rise by one, so starting from the defaults,
        // totalLootDropsCount equals the sum of lootDropsByRarity values.
        return copy(
            totalLootDropsCount = totalLootDropsCount + 1L,
            lootDropsByRarity = updatedMap
        )
    }

    /**
     * Returns a new CharacterStatistics with the given amounts added to the lifetime currency tally.
     * Loot counters are kept unchanged.
     */
    fun recordCurrencyEarned(
        gold: InfinityValue = InfinityValue.ZERO,
        shards: InfinityValue = InfinityValue.ZERO,
        transmuteGems: InfinityValue = InfinityValue.ZERO,
        astralCrystals: InfinityValue = InfinityValue.ZERO
    ): CharacterStatistics {
        return copy(
            lifetimeGoldEarned = lifetimeGoldEarned + gold,
            lifetimeShardsEarned = lifetimeShardsEarned + shards,
            lifetimeTransmuteGemsEarned = lifetimeTransmuteGemsEarned + transmuteGems,
            lifetimeAstralCrystalsEarned = lifetimeAstralCrystalsEarned + astralCrystals
        )
    }
}
