/*
 * Passive stat bonuses of one pet; every bonus defaults to 0.0 and the attack speed multiplier to
 * 1.0.
 */
package com.ixralix.core.domain.pets

data class PetPassiveDef(
    val name: String,
    val description: String,
    val critRateBonus: Double = 0.0,
    val lifestealFraction: Double = 0.0,
    val attackSpeedMultiplier: Double = 1.0,
    val armorBonusPct: Double = 0.0,
    val hpRegenPerSecFraction: Double = 0.0,
    val thornsFraction: Double = 0.0,
    val bonusAttackPowerPct: Double = 0.0,
)
