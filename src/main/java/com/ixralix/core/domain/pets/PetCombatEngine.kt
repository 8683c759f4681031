/*
 * Advances an equipped pet's combat in time steps and folds its passive bonuses into the hero's
 * stats. All timers live in ActivePetCombatState, so callers pass the state returned by each tick
 * into the next one. Within a tick, cooldowns count down first, then the support move, active
 * skill and basic attack are checked in that order, each adding a PetCombatEvent for the caller to
 * apply.
 */
package com.ixralix.core.domain.pets

import com.ixralix.core.domain.model.CharacterStats

/**
 * PetCombatEngine — Tick function for pet combat actions.
 */
object PetCombatEngine {

    /**
     * Applies passive stat bonuses from the pet to the hero's CharacterStats.
     */
    fun applyPassiveBonuses(baseStats: CharacterStats, pet: PetDefinition?): CharacterStats {
        if (pet == null) return baseStats
        val passive = pet.passive
        // Percentage bonuses scale existing values, while fractional crit, lifesteal and thorns
        // bonuses are multiplied by 1000 to become rating points; a critRateBonus of 0.05 adds 50
        // crit rating, and with maxHp 1000 an hpRegenPerSecFraction of 0.01 adds 10 regen.
        return baseStats.copy(
            attackPower    = baseStats.attackPower * (1.0 + passive.bonusAttackPowerPct),
            critRating     = baseStats.critRating + passive.critRateBonus * 1000.0,
            armorRating    = baseStats.armorRating * (1.0 + passive.armorBonusPct),
            vampRating     = baseStats.vampRating + passive.lifestealFraction * 1000.0,
            hpRegen        = baseStats.hpRegen + baseStats.maxHp * passive.hpRegenPerSecFraction,
            thornsRating   = baseStats.thornsRating + passive.thornsFraction * 1000.0,
            attackSpeedRating = baseStats.attackSpeedRating * passive.attackSpeedMultiplier
        )
    }

    /**
     * Tick the pet combat simulation forward by dtSeconds.
     * Returns the updated state and a list of combat events that occurred.
     *
     * @param currentState Current runtime state of the pet
     * @param dtSeconds Delta time in seconds
     * @param heroAttackPower Current hero's effective attack power
     * @param randomSupplier Random number provider
     */
    fun tick(
        currentState: ActivePetCombatState,
        dtSeconds: Double,
        heroAttackPower: Double,
        heroCritRate: Double,
        heroMaxHp: Double,
        randomSupplier: () -> Double = { Math.random() }
    ): Pair<ActivePetCombatState, List<PetCombatEvent>> {

        val pet = currentState.pet
        val events = mutableListOf<PetCombatEvent>()

        // Decrement timers
        var newSkillCooldown = (currentState.skillCooldownRemainingSec - dtSeconds).coerceAtLeast(0.0)
        // Readiness is recomputed from the cooldown rather than carried over from the stored flag.
        var isSkillReady = newSkillCooldown <= 0.0

        var newBuffDuration = (currentState.activeBuffDurationRemainingSec - dtSeconds).coerceAtLeast(0.0)

        // Support move tick
        var newSupportTimer = currentState.supportMoveTimerSec + dtSeconds
        // At most one support trigger happens per tick, and resetting to zero drops any overshoot:
        // with a 5-second interval, 4.8 plus a 0.5 step fires and restarts at 0, losing the extra
        // 0.3.
        if (newSupportTimer >= pet.supportMove.triggerIntervalSec) {
            newSupportTimer = 0.0
            val support = pet.supportMove
            val healAmt = heroMaxHp * support.healFraction
            val barrierAmt = heroMaxHp * support.barrierFraction
            events.add(
                PetCombatEvent.PetSupportTriggered(
                    petName          = pet.name,
                    moveName         = support.displayName,
                    healAmount       = healAmt,
                    barrierAmount    = barrierAmt,
                    attackBuffPct    = support.attackBuffPct
                )
            )
        }

        // Basic attack tick
        var newAttackTimer = currentState.attackTimerSec + dtSeconds

        // Active skill cast (checked before the basic attack)
        if (isSkillReady && newAttackTimer >= pet.attackIntervalSec * 0.5) {
            // The cast needs only half an attack interval and leaves the attack timer alone, so a
            // basic attack can follow in the same tick. With hero attack 100, pet base 20 and
            // multiplier 1.5, damage is (50 + 20) × 1.5 = 105, or 210 on a crit.
            val skill = pet.activeSkill
            // heroCritRate is compared as a probability against the supplier's draw, and the skill
            // and basic attack each take their own draw.
            val isCrit = randomSupplier() < heroCritRate
            val critMult = if (isCrit) 2.0 else 1.0
            val skillDmg = (heroAttackPower * 0.5 + pet.baseAttackPower) * skill.damageMultiplier * critMult
            // Setting the full cooldown after this tick's decrement makes the skill wait
            // cooldownSec of later ticks.
            newSkillCooldown = skill.cooldownSec
            isSkillReady = false
            events.add(
                PetCombatEvent.PetSkillCast(
                    petName       = pet.name,
                    skillName     = skill.displayName,
                    damage        = skillDmg,
                    statusApplied = skill.statusEffectName
                )
            )
        }

        // Basic attack if timer fires
        if (newAttackTimer >= pet.attackIntervalSec) {
            newAttackTimer = 0.0
            val isCrit = randomSupplier() < heroCritRate
            val critMult = if (isCrit) 1.75 else 1.0
            // With the same numbers, a basic attack deals 100 × 0.35 + 20 = 55, or 96.25 on a
            // crit.
            val atkDmg = (heroAttackPower * 0.35 + pet.baseAttackPower) * critMult
            events.add(
                PetCombatEvent.PetAttack(
                    petName    = pet.name,
                    damage     = atkDmg,
                    isCrit     = isCrit
                )
            )
        }

        // The pet definition carries over unchanged; only timers and readiness change.
        val nextState = currentState.copy(
            attackTimerSec                   = newAttackTimer,
            skillCooldownRemainingSec        = newSkillCooldown,
            supportMoveTimerSec              = newSupportTimer,
            activeBuffDurationRemainingSec   = newBuffDuration,
            isSkillReady                     = isSkillReady
        )

        return Pair(nextState, events)
    }
}
