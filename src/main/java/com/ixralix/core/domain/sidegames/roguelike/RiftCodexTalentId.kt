/*
 * Lists the permanent talents, each with its upgrade cap and a fixed Void Ember price per rank,
 * which RiftCodexState uses when ranking up.
 */
package com.ixralix.core.domain.sidegames.roguelike

/**
 * maxRank stops upgradeTalent from going higher. The full cost of a talent is therefore maxRank
 * times costPerRankVoidEmbers, for example 5 × 100 = 500 for ASTRAL_RESERVOIR.
 */
enum class RiftCodexTalentId(
    val displayName: String,
    val description: String,
    val maxRank: Int,
    val costPerRankVoidEmbers: Int
) {
    ASTRAL_RESERVOIR(
        displayName = "Astral Reservoir",
        description = "+10 Starting Hero Energy at the beginning of each run.",
        maxRank = 5,
        costPerRankVoidEmbers = 100
    ),
    POTION_BANDOLIER(
        displayName = "Potion Bandolier",
        description = "Begin every run with an extra Health Potion in your pouch.",
        maxRank = 3,
        costPerRankVoidEmbers = 150
    ),
    FATED_STARS(
        displayName = "Fated Stars",
        description = "+6% higher chance to draft Epic, Legendary, or Prismatic Boons.",
        maxRank = 5,
        costPerRankVoidEmbers = 200
    ),
    /**
     * At its cap of 4 ranks, merchantDiscountPct reaches 0.20.
     */
    VOID_MERCHANT_PACT(
        displayName = "Void Merchant Pact",
        description = "Permanently discounts all Void Trader shop items by 5% per rank.",
        maxRank = 4,
        costPerRankVoidEmbers = 120
    ),
    EMBER_HARVESTER(
        displayName = "Ember Harvester",
        description = "Start every descent with +25 bonus Void Embers.",
        maxRank = 5,
        costPerRankVoidEmbers = 80
    ),
    /**
     * This talent has a single rank, which is all isDuoBoonsUnlocked checks for.
     */
    CELESTIAL_DESTINY(
        displayName = "Celestial Destiny",
        description = "Unlocks the ability to discover transcendent DUO BOONS (Dual-School Fusions).",
        maxRank = 1,
        costPerRankVoidEmbers = 500
    )
}
