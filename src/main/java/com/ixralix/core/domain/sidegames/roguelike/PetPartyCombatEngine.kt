/*
 * Simulates one enemy fighting a pet party as pure functions over an immutable state: tick
 * advances time, and castPetSkill applies a skill on demand. Each call returns a new state, so the
 * caller must pass the returned state into the next call. In tick, pets attack first. If the enemy
 * survives, it runs a telegraph-then-strike cycle against the first living pet. Each returned
 * event list holds at most the last ten earlier events plus the new ones.
 */
package com.ixralix.core.domain.sidegames.roguelike

import com.ixralix.core.domain.pets.PetElement
import com.ixralix.core.domain.pets.PetId
import com.ixralix.core.domain.pets.PetSkillDef
import kotlin.math.max
import kotlin.random.Random

/**
 * Pure combat engine that runs pet party combat in real time.
 */
object PetPartyCombatEngine {

    /**
     * Advances the combat state by [deltaSec].
     */
    fun tick(
        state: PetPartyCombatState,
        deltaSec: Double,
        random: Random = Random.Default
    ): PetPartyCombatState {
        // A finished fight is frozen: once a flag is set, no timer advances and no event is added.
        if (state.isVictory || state.isDefeat) return state

        // These are vars because later pets in the same map read the enemy as lowered by earlier
        // pets, and the enemy phase reads the updated party.
        var currentParty = state.party
        var currentEnemy = state.enemy
        val newEvents = mutableListOf<PetPartyCombatEvent>()
        var updatedHitStreak = state.hitStreak

        // 1. Process Your Pets' Attacks
        val updatedMembers = currentParty.members.map { member ->
            if (member.isFainted || member.currentHp <= 0.0) return@map member.copy(isFainted = true)

            // Advance timers
            var attackTimer = member.attackTimerSec + deltaSec
            // Cooldowns only count down here and stop at zero, e.g. 0.3s left with a 0.5s delta
            // gives 0.0.
            val skillCd = max(0.0, member.skillCooldownSec - deltaSec)
            val supportCd = max(0.0, member.supportCooldownSec - deltaSec)

            var energy = member.energy
            var currentHp = member.currentHp

            // Configurable attack speed (pet passive multiplier applies)
            val baseAttackInterval = 1.5 // seconds
            // A multiplier of 2.0 gives 0.75s. A multiplier of 3.0 gives 0.5s, clamped to 0.6. A
            // multiplier of 0.4 gives 3.75s, clamped to 3.0.
            val attackInterval = (baseAttackInterval / member.pet.passive.attackSpeedMultiplier).coerceIn(0.6, 3.0)

            // At most one attack per pet per tick. The timer resets to zero and drops any
            // overflow, so a large delta does not yield extra attacks. Pets processed after a kill
            // keep charging but do not strike.
            if (attackTimer >= attackInterval && !currentEnemy.isDead) {
                attackTimer = 0.0
                
                // Add combat energy when attacking
                energy = (energy + 20.0).coerceAtMost(100.0)
                
                // Roll critical strike chance
                val isCrit = random.nextDouble() < member.effectiveCritRate
                // nextDouble is in [0, 1), so a crit rate of 0 never crits and a rate of 1 or more
                // always crits.
                val critMult = if (isCrit) 1.8 else 1.0

                // Elemental damage bonus
                val elementMult = calculateElementMultiplier(member.pet.element, currentEnemy.isBoss)
                
                // Pet damage with +/-10% variance
                val baseDamage = member.effectiveAttackPower * critMult * elementMult * (1.0 + random.nextDouble(-0.1, 0.1))
                // For example, attack 100, crit 1.8, element 1.15 and variance +0.05 give 100 ×
                // 1.8 × 1.15 × 1.05 = 217.35. Every hit deals at least 1.
                val finalDamage = baseDamage.coerceAtLeast(1.0)

                // Deal damage to enemy
                val newEnemyHp = (currentEnemy.currentHp - finalDamage).coerceAtLeast(0.0)
                currentEnemy = currentEnemy.copy(currentHp = newEnemyHp)
                // The streak counts basic pet hits only; skill casts do not raise it.
                updatedHitStreak++

                // Record log
                newEvents.add(
                    PetPartyCombatEvent(
                        type = if (isCrit) PetCombatEventType.HERO_CRIT else PetCombatEventType.HERO_HIT,
                        damage = finalDamage,
                        text = "${member.pet.displayName}: ${finalDamage.toInt()}${if (isCrit) " CRIT!" else ""}"
                    )
                )

                // Lifesteal healing
                if (member.pet.passive.lifestealFraction > 0.0) {
                    val healAmt = finalDamage * member.pet.passive.lifestealFraction
                    // Lifesteal uses the full damage, including overkill, and is capped at maxHp.
                    // For example, 200 damage with fraction 0.1 heals 20.
                    currentHp = (currentHp + healAmt).coerceAtMost(member.maxHp)
                }
            }

            member.copy(
                currentHp = currentHp,
                energy = energy,
                attackTimerSec = attackTimer,
                skillCooldownSec = skillCd,
                supportCooldownSec = supportCd
            )
        }

        // The party is stored before the death check, so a victory state still carries the
        // advanced timers.
        currentParty = currentParty.copy(members = updatedMembers)

        // Check enemy death
        if (currentEnemy.isDead) {
            newEvents.add(
                PetPartyCombatEvent(
                    type = PetCombatEventType.KILL_CONFIRMED,
                    damage = 0.0,
                    text = "ENEMY SLAIN!"
                )
            )
            // Returning here skips the enemy phase, so an enemy killed this tick cannot strike
            // back.
            return state.copy(
                party = currentParty,
                enemy = currentEnemy,
                events = (state.events.takeLast(10) + newEvents),
                isVictory = true,
                hitStreak = updatedHitStreak
            )
        }

        // 2. Process Enemy State / Telegraph and attacks
        var enemyAttackTimer = currentEnemy.attackTimerSec + deltaSec
        var isTelegraphing = currentEnemy.isTelegraphing
        var telegraphElapsed = currentEnemy.telegraphElapsedSec

        // The attack timer keeps growing while the enemy telegraphs. With interval 3 and telegraph
        // 1, the telegraph starts at t=3 and the strike lands near t=4. The next telegraph starts
        // at t=6, so strikes come once per interval.
        if (!isTelegraphing && enemyAttackTimer >= currentEnemy.attackIntervalSec) {
            // Start telegraphing attack
            isTelegraphing = true
            telegraphElapsed = 0.0
            enemyAttackTimer = 0.0
        }

        if (isTelegraphing) {
            // The tick that starts a telegraph also counts toward it.
            telegraphElapsed += deltaSec
            if (telegraphElapsed >= currentEnemy.telegraphDurationSec) {
                // Execute enemy attack on target pet
                isTelegraphing = false
                telegraphElapsed = 0.0

                val targets = currentParty.livingMembers
                if (targets.isNotEmpty()) {
                    // The first entry of livingMembers always takes the hit, so member order
                    // decides who is struck.
                    val target = targets.first() // First living pet takes the hit
                    // Pet damage mitigation
                    val mitigation = 100.0 / (target.effectiveArmor + 100.0)
                    // Armor 50 gives 100/150 ≈ 0.667, so a 30-power attack deals 20. Every strike
                    // deals at least 1.
                    val mitigatedDamage = (currentEnemy.attackPower * mitigation).coerceAtLeast(1.0)

                    val newHp = (target.currentHp - mitigatedDamage).coerceAtLeast(0.0)
                    val isFainted = newHp <= 0.0

                    // The match is by pet id, so every member sharing that id gets the new HP.
                    val updatedLivingMembers = currentParty.members.map { m ->
                        if (m.pet.id == target.pet.id) {
                            m.copy(currentHp = newHp, isFainted = isFainted)
                        } else m
                    }

                    currentParty = currentParty.copy(members = updatedLivingMembers)

                    newEvents.add(
                        PetPartyCombatEvent(
                            type = PetCombatEventType.ENEMY_HIT,
                            damage = mitigatedDamage,
                            text = "${currentEnemy.name} struck ${target.pet.displayName} for ${mitigatedDamage.toInt()}!"
                        )
                    )
                }
            }
        }

        // The telegraph state is saved so the next tick can continue the wind-up.
        currentEnemy = currentEnemy.copy(
            isTelegraphing = isTelegraphing,
            telegraphElapsedSec = telegraphElapsed,
            attackTimerSec = enemyAttackTimer
        )

        // Defeat is judged after the enemy strike lands.
        val isDefeated = !currentParty.hasLivingMembers

        // Only this path adds deltaSec to the combat timer.
        return state.copy(
            party = currentParty,
            enemy = currentEnemy,
            combatTimerSec = state.combatTimerSec + deltaSec,
            events = (state.events.takeLast(10) + newEvents),
            isDefeat = isDefeated,
            hitStreak = updatedHitStreak
        )
    }

    /**
     * Casts a pet's active skill.
     */
    fun castPetSkill(
        state: PetPartyCombatState,
        petId: PetId,
        random: Random = Random.Default
    ): PetPartyCombatState {
        val member = state.party.members.find { it.pet.id == petId } ?: return state
        // An unknown id, a skill that is not ready, a fainted caster or a dead enemy each return
        // the state unchanged.
        if (!member.isSkillReady || member.isFainted || state.enemy.isDead) return state

        val skill: PetSkillDef = member.pet.activeSkill
        // Skill damage has no crit, element or variance, e.g. 100 × 2.5 = 250.
        val initialDamage = member.effectiveAttackPower * skill.damageMultiplier
        
        // Strike target
        val newEnemyHp = (state.enemy.currentHp - initialDamage).coerceAtLeast(0.0)
        val updatedEnemy = state.enemy.copy(currentHp = newEnemyHp)

        // Spend energy and start cooldown on the casting pet
        val updatedMembers = state.party.members.map { m ->
            if (m.pet.id == petId) {
                // Casting clears all energy and sets the full cooldown, which tick then counts
                // down.
                m.copy(energy = 0.0, skillCooldownSec = skill.cooldownSec)
            } else m
        }

        // Skill casts are logged with the crit event type.
        val events = listOf(
            PetPartyCombatEvent(
                type = PetCombatEventType.HERO_CRIT,
                damage = initialDamage,
                text = "${member.pet.displayName} cast [${skill.displayName}]! (${initialDamage.toInt()} DMG)"
            )
        )

        // A killing skill sets victory directly and adds no kill event.
        return state.copy(
            party = state.party.copy(members = updatedMembers),
            enemy = updatedEnemy,
            events = state.events.takeLast(10) + events,
            isVictory = updatedEnemy.isDead
        )
    }

    /**
     * The default 1.1 stays for CHRONO and GLACIAL, and for SOLAR or RADIANT against a non-boss;
     * SOLAR against a boss gives 1.3. Elements not listed get 1.0.
     */
    private fun calculateElementMultiplier(petElement: PetElement, isBoss: Boolean): Double {
        var multiplier = 1.1
        when (petElement) {
            PetElement.CYBER, PetElement.THUNDER -> multiplier = 1.15
            // Solar and Radiant only gain their bonus against bosses
            PetElement.SOLAR, PetElement.RADIANT -> if (isBoss) multiplier = 1.3
            PetElement.COSMIC, PetElement.VOID -> multiplier = 1.25
            PetElement.CHRONO, PetElement.GLACIAL -> {}
            else -> multiplier = 1.0
        }
        return multiplier
    }
}
