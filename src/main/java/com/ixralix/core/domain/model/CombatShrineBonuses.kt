package com.ixralix.core.domain.model

/**
 * Combat shrine bonuses.
 * Merges either additively or via max, depending on the value.
 */
data class CombatShrineBonuses(
    val executeThreshold: Double = 0.0,           // HP fraction below which auto-execute
    val executeChance: Double = 0.0,              // chance to proc execute

    val goldBurstChance: Double = 0.0,            // chance to trigger gold burst
    val goldBurstPct: Double = 0.0,               // gold burst fraction

    val shardDupChance: Double = 0.0,             // chance to duplicate shards
    val shardDupMult: Double = 1.0,               // multiplier on duplicated shards

    val cleaveChance: Double = 0.0,               // chance to trigger cleave
    val cleavePct: Double = 0.0,                  // cleave fraction

    val novaChance: Double = 0.0,                 // chance to trigger nova
    val novaPct: Double = 0.0,                    // nova fraction

    val dodgeHealChance: Double = 0.0,            // chance to trigger dodge heal
    val dodgeHealPct: Double = 0.0,               // heal fraction of max HP

    val soulDrainPct: Double = 0.0,               // % extra shards per kill (additive)

    val timeWarpChance: Double = 0.0,             // chance to trigger time warp
    val timeWarpBonus: Double = 0.0,              // time warp speed bonus

    val vanguardReduction: Double = 0.0,          // temp damage reduction (additive)

    val berserkerBonus: Double = 0.0,             // attackRating bonus per stack (additive)

    val crystalChance: Double = 0.0,              // chance to capture a kill

    val titanBonus: Double = 0.0                  // titan multiplier (additive)
) {
    /** Merge two bonus sets: chances and some multipliers take the max, the rest add together. */
    fun mergeWith(other: CombatShrineBonuses): CombatShrineBonuses {
        // Data class equality is structural, so any all-default instance matches NONE. Returning
        // the other side unchanged keeps values below the defaults, such as shardDupMult 0.5,
        // which the max path would raise to 1.0.
        if (other == NONE) return this
        if (this == NONE) return other
        // Chances, executeThreshold, shardDupMult and timeWarpBonus take the larger value, so
        // stacking sources never raises them. The other fields sum: cleaveChance 0.1 and 0.25
        // gives 0.25, while cleavePct 0.2 and 0.3 gives 0.5. Nothing here clamps a sum above 1.0.
        return CombatShrineBonuses(
            executeThreshold = maxOf(executeThreshold, other.executeThreshold),
            executeChance = maxOf(executeChance, other.executeChance),
            goldBurstChance = maxOf(goldBurstChance, other.goldBurstChance),
            goldBurstPct = goldBurstPct + other.goldBurstPct,
            shardDupChance = maxOf(shardDupChance, other.shardDupChance),
            shardDupMult = maxOf(shardDupMult, other.shardDupMult),
            cleaveChance = maxOf(cleaveChance, other.cleaveChance),
            cleavePct = cleavePct + other.cleavePct,
            novaChance = maxOf(novaChance, other.novaChance),
            novaPct = novaPct + other.novaPct,
            dodgeHealChance = maxOf(dodgeHealChance, other.dodgeHealChance),
            dodgeHealPct = dodgeHealPct + other.dodgeHealPct,
            soulDrainPct = soulDrainPct + other.soulDrainPct,
            timeWarpChance = maxOf(timeWarpChance, other.timeWarpChance),
            timeWarpBonus = maxOf(timeWarpBonus, other.timeWarpBonus),
            vanguardReduction = vanguardReduction + other.vanguardReduction,
            berserkerBonus = berserkerBonus + other.berserkerBonus,
            crystalChance = maxOf(crystalChance, other.crystalChance),
            titanBonus = titanBonus + other.titanBonus
        )
    }

    companion object {
        /**
         * This is the identity for mergeWith. Max and sum are both order-independent, so folding
         * any list of bonuses from NONE gives the same result.
         */
        val NONE = CombatShrineBonuses()
    }
}
