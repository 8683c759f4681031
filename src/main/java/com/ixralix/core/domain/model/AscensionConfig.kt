package com.ixralix.core.domain.model

/**
 * Every field except LIFETIME_MULTIPLIER_STATS is a var, so any code can retune it at runtime and
 * all readers see the change. Example: 400 lifetime Crystals times the default 0.0025 is 1.0.
 */
object AscensionConfig {

    /** Whether lifetime Crystal bonuses are enabled. */
    var ENABLE_LIFETIME_CRYSTAL_BONUSES: Boolean = true

    /** Stat bonus per perk level (e.g., 0.01 = 1%). */
    var PERK_STAT_BONUS_PER_LEVEL: Double = 0.01

    /** Base cost when no perk has been purchased yet. */
    var PERK_BASE_COST: Double = 1.0

    /** Cost multiplies by this for each perk purchase (e.g., 1.10). */
    var GLOBAL_COST_MULTIPLIER_PER_PURCHASE: Double = 1.1

    /** Cost multiplies by this for each level in the specific stat (e.g., 1.10). */
    var SPECIFIC_STAT_COST_MULTIPLIER_PER_LEVEL: Double = 1.1

    /** Ascension power per Crystal. */
    var ASCENSION_POWER_PER_CRYSTAL: Double = 0.01

    /** Multiplier bonus per total Crystal ever earned (e.g., 0.01 = +1% per lifetime Crystal). */
    var LIFETIME_CRYSTAL_MULTIPLIER_PER_CRYSTAL: Double = 0.0025

    /** Base addition per total Crystal ever earned. */
    var LIFETIME_CRYSTAL_BASE_ADDITION_PER_CRYSTAL: Double = 0.0025

    /** Stats that get a bonus for lifetime ascension. */
    val LIFETIME_MULTIPLIER_STATS: Set<GameStatId> = setOf(
        GameStatId.GOLD_BOOST,
        GameStatId.EXP_BOOST,
        GameStatId.SHARD_BOOST,
        GameStatId.IDLE_EFF,
        GameStatId.ATTACK,
        GameStatId.DEFENCE,
        GameStatId.VITALITY,
    )
}
