/*
 * Holds one immutable set of stance modifiers for the simulation. Every flag defaults to false and
 * every Double to 1.0 or 0.0, so a stance sets only the fields it changes and copy() can derive
 * variants.
 */
package com.ixralix.core.domain.model

/**
 * Stance-driven sim modifiers.
 */
data class StanceModifiers(
    val disablePlayerAutoAttack: Boolean = false,
    val playerAttackSpeedToEnemy: Boolean = false,
    val regenMult: Double = 1.0,
    val thornsMult: Double = 1.0,
    val thornsCapOverride: Double = 0.0,
    val recklessTakeMult: Double = 1.0,
    val reflectThroughShield: Boolean = false,
    val unchainAttackTimer: Boolean = false,
    val atkSpeedToMultistrike: Boolean = false,
    val overkillCarry: Boolean = false,
    val incomingDamageMult: Double = 1.0,
    val heatRampPerTick: Double = 0.0,
    val heatMaxBonus: Double = 0.0,
    val rewardGamble: Boolean = false,
    val houseEdge: Double = 1.0,

    // ── Archetype stances ──
    val assassinCritBoost: Boolean = false,
    val assassinDodgeHealMult: Double = 1.0,
    val assassinExecuteThreshold: Double = 0.0,
    val tacticianAuraBoost: Double = 1.0,
    val tacticianPartyProcShare: Boolean = false,
    val tacticianBonusLootShare: Double = 1.0,
    val spellweaverAetherBurst: Boolean = false,
    val spellweaverNovaDamageMult: Double = 1.0,
) {
    companion object {
        /**
         * NONE is built entirely from defaults, so data-class equality makes it equal to any plain
         * StanceModifiers(), which can act as the shared no-stance value.
         */
        val NONE = StanceModifiers()
    }
}
