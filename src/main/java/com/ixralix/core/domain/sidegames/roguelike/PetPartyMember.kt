/*
 * Holds one party pet's HP, energy, cooldowns and equipped boons as an immutable value, and
 * derives display fractions, readiness flags and boon-adjusted stats from them on each read;
 * fromDefinition creates a fresh member at full HP with 25 energy.
 */
package com.ixralix.core.domain.sidegames.roguelike

import com.ixralix.core.domain.pets.PetDefinition
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

data class PetPartyMember(
    val pet: PetDefinition,
    val currentHp: Double,
    val maxHp: Double,
    val energy: Double = 0.0,
    val equippedBoons: List<RiftBoonDef> = emptyList(),
    val isFainted: Boolean = false,
    val attackTimerSec: Double = 0.0,
    val skillCooldownSec: Double = 0.0,
    val supportCooldownSec: Double = 0.0
) {
    /**
     * A non-positive or NaN max gives 0, and NaN needs its own check because it fails the <= test;
     * other ratios are clamped, so 150/100 reads as 1 and negative HP reads as 0.
     */
    val hpFraction: Float get() {
        if (maxHp <= 0.0 || currentHp.isNaN() || maxHp.isNaN()) return 0f
        val fraction = (currentHp / maxHp).toFloat()
        return if (fraction.isNaN() || fraction.isInfinite()) 0f else fraction.coerceIn(0f, 1f)
    }
    val energyFraction: Float get() = (energy / 100.0).toFloat().coerceIn(0f, 1f)

    /**
     * The skill is ready only when both its cooldown has run out and energy covers the skill's
     * cost.
     */
    val isSkillReady: Boolean get() = skillCooldownSec <= 0.0 && energy >= pet.activeSkill.energyCost
    val isSupportReady: Boolean get() = supportCooldownSec <= 0.0
    /**
     * Reports true while fewer than two boons are equipped, but the constructor accepts a list of
     * any length.
     */
    val canEquipBoon: Boolean get() = equippedBoons.size < 2

    /**
     * The passive and each boon multiply, so base 100 with a 0.2 passive and two 0.1 boons gives
     * 100×1.2×1.1×1.1 = 145.2.
     */
    val effectiveAttackPower: Double
        get() {
            var power = pet.baseAttackPower * (1.0 + pet.passive.bonusAttackPowerPct)
            for (boon in equippedBoons) {
                power *= (1.0 + boon.statBonusAtkPct)
            }
            return power
        }

    val effectiveArmor: Double
        get() {
            var armor = pet.baseArmor * (1.0 + pet.passive.armorBonusPct)
            for (boon in equippedBoons) {
                armor *= (1.0 + boon.statBonusArmorPct)
            }
            return armor
        }

    val effectiveCritRate: Double
        get() {
            var crit = 0.05 + pet.passive.critRateBonus
            for (boon in equippedBoons) {
                // Boon crit is in percent points, unlike the fractional passive: a 0.05 base plus
                // a 0.1 passive plus a boon of 10 gives 0.25.
                crit += (boon.statBonusCritChancePct / 100.0)
            }
            return crit.coerceIn(0.0, 1.0)
        }

    companion object {
        fun fromDefinition(pet: PetDefinition, heroLevel: Int = 1): PetPartyMember {
            // Each level past 1 adds 8% to HP only: level 11 turns base 200 into 360, and any
            // result below 100 is raised to 100.
            val lvlPower = 1.0 + (heroLevel - 1) * 0.08
            val finalMaxHp = (pet.baseMaxHp * lvlPower).coerceAtLeast(100.0)
            return PetPartyMember(
                pet = pet,
                currentHp = finalMaxHp,
                maxHp = finalMaxHp,
                energy = 25.0
            )
        }
    }
}
