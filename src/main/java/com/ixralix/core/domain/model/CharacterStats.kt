/*
 * Holds one character's level, HP pool, combat and utility ratings and two currencies as a single
 * value, with one derived check for whether the overshield cooldown is still running.
 */
package com.ixralix.core.domain.model

import com.ixralix.core.domain.math.InfinityValue

/**
 * Every parameter has a default, so a no-argument call yields a level-1 character at 1000 of 1000
 * HP with 20 regen and zero exp and gold.
 */
data class CharacterStats(
    val level: Int = 1,
    // HP
    val currentHp: Double = 1000.0,
    val maxHp: Double = 1000.0,
    val hpRegen: Double = 20.0,
    val overshield: Double = 0.0,
    val overshieldCooldownRemaining: Double = 0.0,
    val regenBank: Double = 0.0,
    val attackPower: Double = 40.0,
    val armorRating: Double = 80.0,
    val critRating: Double = 150.0,
    val luckRating: Double = 0.0,
    val attackSpeedRating: Double = 100.0,
    val critDamageRating: Double = 0.0,
    val dodgeRating: Double = 0.0,
    val penetrationRating: Double = 0.0,
    val accuracyRating: Double = 0.0,
    val critDefenceRating: Double = 0.0,
    val vampRating: Double = 0.0,
    val thornsRating: Double = 0.0,
    val resistanceRating: Double = 0.0,
    // Utility
    val expBoostRating: Double = 0.0,
    val idleEfficiencyRating: Double = 0.0,
    val dropRateRating: Double = 0.0,
    // Currencies
    val exp: InfinityValue = InfinityValue.ZERO,
    val gold: InfinityValue = InfinityValue.ZERO
) {
    /**
     * True only for a strictly positive remaining cooldown, so zero or a negative value counts as
     * ready.
     */
    val isOvershieldOnCooldown: Boolean get() = overshieldCooldownRemaining > 0.0
}
