/*
 * Simulates a real-time fight between one hero and one enemy as pure functions over
 * RiftCombatState. startCombat folds the hero's base stats, the summed boon percentages and any
 * school synergies reached into the starting state. processAction then applies one player input,
 * and tick advances time by deltaSec; each returns a new state and the events it produced as a
 * CombatStepResult. Damage to the enemy, apart from the execute, goes through applyDamageToEnemy,
 * which applies affixes, armor and shield. Rolls come from the Random passed in, so a seeded
 * instance repeats a fight given the same inputs.
 */
package com.ixralix.core.domain.sidegames.roguelike

import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random

object RiftCombatEngine {

    /**
     * Compiles base Hero stats and active Boon effects into a unified combat state.
     */
    fun startCombat(
        enemy: RiftEnemy,
        heroBaseHp: Double,
        heroBaseAtk: Double,
        heroBaseArmor: Double,
        activeBoons: List<RiftBoonDef>,
        activeSkills: List<RiftSkillDef>,
        startingEnergy: Double = 50.0
    ): RiftCombatState {
        // Apply Boon stat percentages
        val atkBonus = 1.0 + activeBoons.sumOf { it.statBonusAtkPct }
        // Boon percentages stack additively: two boons with statBonusHpPct 0.2 each give hpBonus
        // 1.4, not 1.44. The multipliers start from 1.0. The crit and start-shield sums stay raw,
        // because they are added to a base or used as a fraction of max HP further down.
        val hpBonus = 1.0 + activeBoons.sumOf { it.statBonusHpPct }
        val armorBonus = 1.0 + activeBoons.sumOf { it.statBonusArmorPct }
        val atkSpeedBonus = 1.0 + activeBoons.sumOf { it.statBonusAtkSpeedPct }
        val critChanceBonus = activeBoons.sumOf { it.statBonusCritChancePct }
        val critDmgBonus = activeBoons.sumOf { it.statBonusCritDmgPct }
        val shieldStartBonus = activeBoons.sumOf { it.chamberStartShieldPct }

        // Counts boons per school. A school with no boons is absent from the map, so the lookup
        // below falls back to 0.
        val schoolCounts = activeBoons.groupingBy { it.school }.eachCount()
        var extraAtkBonusPct = 0.0

        // Apply Synergy thresholds
        val activeSynergies = mutableListOf<RiftSynergy>()
        // A synergy turns on when its school holds at least requiredCount boons. Every qualifying
        // catalog entry is kept, so several can be active at once. Later code only asks whether
        // one of a given school is present.
        RiftBoonsCatalog.SYNERGIES.forEach { syn ->
            val count = schoolCounts.getOrDefault(syn.school, 0)
            if (count >= syn.requiredCount) {
                activeSynergies.add(syn)
            }
        }

        // Armor is computed before attack because the Vanguard bonus reads the boosted armor.
        val finalArmor = heroBaseArmor * armorBonus

        // Vanguard synergy: scales Hero Atk based on total armor
        if (activeSynergies.any { it.school == BoonSchool.VANGUARD }) {
            // Dividing by base attack and multiplying back in finalAtk makes this a flat gain of
            // half the final armor. Example: base atk 100, finalArmor 60 and atkBonus 1.2 give
            // extra 0.3, so finalAtk is 100 × 1.5 = 150. The 1.0 floor stops a zero base attack
            // from dividing by zero; below 1 the gain shrinks in proportion.
            extraAtkBonusPct += 0.5 * finalArmor / heroBaseAtk.coerceAtLeast(1.0)
        }

        // Compute final combat stats
        val finalHp = heroBaseHp * hpBonus
        val finalAtk = heroBaseAtk * (atkBonus + extraAtkBonusPct)
        // The starting shield is a fraction of the already boosted max HP. With finalHp 500 and a
        // summed chamberStartShieldPct of 0.2, the hero opens with 100 shield.
        val startShield = finalHp * shieldStartBonus

        // Every equipped skill begins off cooldown.
        val skillStates = activeSkills.map { ActiveRiftSkillState(it, 0.0) }
        val baseAtkSpeed = 1.0
        // Attack speed starts from a fixed 1.0, so the summed boon percentage is the whole
        // multiplier.
        val finalAtkSpeed = baseAtkSpeed * atkSpeedBonus

        // Crit chance is clamped to 0..2 rather than 0..1, so chance above 100% still counts for
        // the Starlight check in executeHeroStrike; the crit multiplier has no clamp. The first
        // enemy attack is one full interval away.
        return RiftCombatState(
            enemy = enemy,
            heroCurrentHp = finalHp,
            heroMaxHp = finalHp,
            heroShield = startShield,
            heroEnergy = startingEnergy.coerceIn(0.0, 100.0),
            heroAttackPower = finalAtk,
            heroCritChance = (0.15 + critChanceBonus).coerceIn(0.0, 2.0), // Base 15% crit chance
            heroCritMultiplier = 1.8 + critDmgBonus, // Base 180% crit damage
            heroAttackSpeed = finalAtkSpeed,
            heroArmor = finalArmor,
            activeBoons = activeBoons,
            activeSkills = skillStates,
            activeSynergies = activeSynergies,
            enemyAttackCooldownSec = enemyAttackInterval(enemy)
        )
    }

    /**
     * Processes a player input action during combat.
     */
    fun processAction(
        current: RiftCombatState,
        action: RiftCombatAction,
        random: Random = Random.Default
    ): CombatStepResult {
        // A finished fight is frozen: the same state comes back with no events, so callers may
        // keep sending input after the end.
        if (current.isFinished) return CombatStepResult(current, emptyList())

        val events = mutableListOf<RiftCombatEvent>()
        // nextState starts as the input. Each branch replaces it with a copy, and a branch that
        // changes nothing returns the input as it was.
        var nextState = current

        when (action) {
            is RiftCombatAction.BasicStrike -> {
                // executeHeroStrike already handles the kill check and isFinished, so this branch
                // only adopts its state and events.
                val strikeRes = executeHeroStrike(nextState, random)
                nextState = strikeRes.first
                events.addAll(strikeRes.second)
            }
            is RiftCombatAction.EvadeOrParry -> {
                val enemyState = current.enemy
                // A parry only succeeds while the enemy is winding up. tick sets isTelegraphing
                // during the last telegraphTimeSec of the enemy cooldown.
                if (enemyState.isTelegraphing) {
                    // Parry damage always carries the crit multiplier without a roll: atk 150 and
                    // multiplier 1.8 give 150 × 2.5 × 1.8 = 675 before enemy armor and shield.
                    // Passing skillOrSpell true keeps Titan Fortitude from cutting it.
                    val parryDmg = current.heroAttackPower * 2.5 * current.heroCritMultiplier
                    val hitRes = applyDamageToEnemy(enemyState, parryDmg, skillOrSpell = true)
                    var refinedEnemyState = hitRes.first
                    
                    events.add(RiftCombatEvent.SuccessfulParry(parryDmg))

                    // Add Hero Energy from perfect timing
                    var newHeroEnergy = minOf(current.heroMaxEnergy, current.heroEnergy + 30.0)
                    var newSkills = current.activeSkills

                    // Chrono synergy: Parry resets all skill cooldowns
                    if (current.activeSynergies.any { it.school == BoonSchool.CHRONO }) {
                        // This clears the cooldown of every skill, not only the last one cast.
                        newSkills = newSkills.map { it.copy(currentCooldownSec = 0.0) }
                    }
                    
                    // Duo Boon "duo_temporal_fortress": Parry casts Temporal Fortress barrier
                    var newHeroShield = current.heroShield
                    if (current.activeBoons.any { it.id == "duo_temporal_fortress" }) {
                        // The barrier is 30% of max HP. It is added to whatever shield is already
                        // there, with no cap.
                        val shieldGain = current.heroMaxHp * 0.3
                        newHeroShield += shieldGain
                        events.add(RiftCombatEvent.StatusApplied("TEMPORAL FORTRESS BARRIER!"))
                    }

                    // Duo Boon "duo_decaying_paradox": Stun is much prolonged
                    val stunDuration = if (current.activeBoons.any { it.id == "duo_decaying_paradox" }) 3.0 else 1.5
                    // Clearing the telegraph matters here. While stunned, tick carries the old
                    // telegraph flags forward, so a leftover true flag would let the next
                    // EvadeOrParry count as another successful parry.
                    refinedEnemyState = refinedEnemyState.copy(
                        isTelegraphing = false,
                        telegraphProgress = 0f,
                        stunTimeRemainingSec = stunDuration
                    )

                    // Stop enemy from attacking during stun & reset enemy attack cooldown
                    nextState = current.copy(
                        enemy = refinedEnemyState,
                        heroShield = newHeroShield,
                        heroEnergy = newHeroEnergy,
                        activeSkills = newSkills,
                        enemyAttackCooldownSec = enemyAttackInterval(enemyState)
                    )

                    // isDefeated true marks the enemy's defeat. tick sets it to false when the
                    // hero dies instead.
                    if (refinedEnemyState.isDead) {
                        // Calculate Embers bonus from Void Boons
                        val voidEmberMult = 1.0 + current.activeBoons.sumOf { it.bonusVoidEmbersPct }
                        // Embers scale with the summed bonusVoidEmbersPct and are truncated: with
                        // 0.25 in total, 30 × 1.25 = 37.5 becomes 37. A parry kill pays a base of
                        // 30, while strike, skill and bleed kills pay 25.
                        val emberDrop = (30 * voidEmberMult).toInt()
                        // The overkill from the parry hit travels with the event.
                        events.add(RiftCombatEvent.EnemyDefeated(hitRes.second, emberDrop))
                        nextState = nextState.copy(isFinished = true, isDefeated = true)
                    }
                } else {
                    // A missed parry changes no state; it only reports the miss.
                    events.add(RiftCombatEvent.ParryMissed)
                }
            }
            is RiftCombatAction.CastSkill -> {
                // An unknown id, a skill still cooling down or too little energy makes the cast a
                // silent no-op, with no state change and no event.
                val skillState = current.activeSkills.firstOrNull { it.def.id == action.skillId }
                if (skillState != null && skillState.isReady && current.heroEnergy >= skillState.def.energyCost) {
                    val skillDef = skillState.def
                    // The energy check above keeps this result at zero or more.
                    val costEnergy = current.heroEnergy - skillDef.energyCost

                    // Put skill on cooldown
                    val nextSkills = current.activeSkills.map {
                        // Only the cast skill goes on cooldown; tick counts it back down by
                        // deltaSec.
                        if (it.def.id == skillDef.id) it.copy(currentCooldownSec = skillDef.cooldownSec) else it
                    }

                    var dealtDmg = 0.0
                    var healedAmt = 0.0
                    var shieldedAmt = 0.0

                    // Apply skill effects
                    var currentEnemy = current.enemy

                    // 1. Damage
                    if (skillDef.damageMultiplier > 0.0) {
                        val rawDmg = current.heroAttackPower * skillDef.damageMultiplier
                        // Skills can critical strike
                        val isCrit = random.nextDouble() < current.heroCritChance
                        dealtDmg = if (isCrit) rawDmg * current.heroCritMultiplier else rawDmg
                        // dealtDmg keeps the value from before armor; the event and the heal below
                        // use it. The enemy loses only what survives armor and shield, and the
                        // overkill half of the pair is dropped.
                        currentEnemy = applyDamageToEnemy(currentEnemy, dealtDmg, skillOrSpell = true).first
                    }

                    // 2. Shield
                    if (skillDef.shieldMultiplier > 0.0) {
                        // Shield scales with the hero's max HP: a 0.25 multiplier on 400 max HP
                        // gives 100.
                        shieldedAmt = current.heroMaxHp * skillDef.shieldMultiplier
                    }

                    // 3. Heal
                    if (skillDef.healMultiplier > 0.0 && dealtDmg > 0.0) {
                        // Lifesteal style heal
                        healedAmt = dealtDmg * skillDef.healMultiplier
                    }

                    // 4. Void Bleed stacks
                    if (skillDef.voidBleedStacks > 0) {
                        // Stacks add to the enemy's count, and tick turns them into damage over
                        // time.
                        currentEnemy = currentEnemy.copy(voidBleedStacks = currentEnemy.voidBleedStacks + skillDef.voidBleedStacks)
                    }

                    // 5. Stun
                    if (skillDef.stunDurationSec > 0.0) {
                        // Duo Boon "duo_decaying_paradox" increases stun duration
                        val finalStun = if (current.activeBoons.any { it.id == "duo_decaying_paradox" }) {
                            skillDef.stunDurationSec + 1.5
                        } else {
                            skillDef.stunDurationSec
                        }
                        // The stun replaces the remaining time instead of adding to it. A 1 s
                        // skill stun on an enemy with 3 s left leaves 1 s, or 2.5 s with
                        // duo_decaying_paradox.
                        currentEnemy = currentEnemy.copy(stunTimeRemainingSec = finalStun)
                    }

                    // The heal is capped at max HP. lastCastSkillId is the skill that
                    // duo_photon_warp in executeHeroStrike can reset.
                    nextState = current.copy(
                        enemy = currentEnemy,
                        heroCurrentHp = minOf(current.heroMaxHp, current.heroCurrentHp + healedAmt),
                        heroShield = current.heroShield + shieldedAmt,
                        heroEnergy = costEnergy,
                        activeSkills = nextSkills,
                        lastCastSkillId = skillDef.id
                    )

                    events.add(RiftCombatEvent.SkillExecuted(skillDef, dealtDmg, healedAmt, shieldedAmt))

                    // Skill kills report zero overkill, because only the enemy half of the damage
                    // result was kept above.
                    if (currentEnemy.isDead) {
                        val voidEmberMult = 1.0 + current.activeBoons.sumOf { it.bonusVoidEmbersPct }
                        val emberDrop = (25 * voidEmberMult).toInt()
                        events.add(RiftCombatEvent.EnemyDefeated(0.0, emberDrop))
                        nextState = nextState.copy(isFinished = true, isDefeated = true)
                    }
                }
            }
            is RiftCombatAction.UseConsumable -> {
                // Each consumable type applies its effect at once; whether the hero holds one is
                // not checked here.
                when (action.type) {
                    RiftConsumableType.HEALTH_POTION -> {
                        // Heals 45% of max HP, capped at max HP. At 400 max and 300 current, the
                        // hero returns to 400, not 480; the event still reports the full 180.
                        val healVal = current.heroMaxHp * 0.45
                        nextState = nextState.copy(heroCurrentHp = minOf(current.heroMaxHp, current.heroCurrentHp + healVal))
                        events.add(RiftCombatEvent.StatusApplied("Restored ${healVal.toInt()} HP"))
                    }
                    RiftConsumableType.GREATER_HEALTH_POTION -> {
                        // Heals 85% of max HP, capped at max HP like the lesser potion.
                        val healVal = current.heroMaxHp * 0.85
                        nextState = nextState.copy(heroCurrentHp = minOf(current.heroMaxHp, current.heroCurrentHp + healVal))
                        events.add(RiftCombatEvent.StatusApplied("Fully Restored Health"))
                    }
                    RiftConsumableType.AETHER_WARD_SCROLL -> {
                        // Adds half of max HP to the current shield, with no cap.
                        val shieldVal = current.heroMaxHp * 0.5
                        nextState = nextState.copy(heroShield = nextState.heroShield + shieldVal)
                        events.add(RiftCombatEvent.StatusApplied("Gained Celestial Ward"))
                    }
                    RiftConsumableType.VOID_BOMB -> {
                        // Bomb damage scales with the enemy's own max HP, but armor and enemy
                        // shield still reduce it. The event reports the raw figure flagged as a
                        // crit. A kill pays a flat 30 embers, with no Void boon scaling.
                        val bombDmg = current.enemy.maxHp * 0.35
                        val hitRes = applyDamageToEnemy(current.enemy, bombDmg, skillOrSpell = true)
                        events.add(RiftCombatEvent.PlayerDealtDamage(bombDmg, isCrit = true))
                        nextState = nextState.copy(enemy = hitRes.first)
                        if (hitRes.first.isDead) {
                            events.add(RiftCombatEvent.EnemyDefeated(0.0, 30))
                            nextState = nextState.copy(isFinished = true, isDefeated = true)
                        }
                    }
                    RiftConsumableType.CHRONO_HOURGLASS -> {
                        // Resets all active skills cooldowns & stun enemy briefly
                        val resetSkills = nextState.activeSkills.map { it.copy(currentCooldownSec = 0.0) }
                        // Sets the stun to 3.5 s, replacing any stun time left.
                        val stunnedEnemy = nextState.enemy.copy(stunTimeRemainingSec = 3.5)
                        nextState = nextState.copy(activeSkills = resetSkills, enemy = stunnedEnemy)
                        events.add(RiftCombatEvent.StatusApplied("Temporal Freeze & Skills Reset"))
                    }
                    RiftConsumableType.BERSERK_DRAUGHT -> {
                        // Boost attack power by 40% for the rest of combat
                        nextState = nextState.copy(heroAttackPower = current.heroAttackPower * 1.4)
                        events.add(RiftCombatEvent.StatusApplied("Berserk Might +40% ATK"))
                    }
                }
            }
        }

        return CombatStepResult(nextState, events)
    }

    /**
     * Ticks the combat simulation by a delta time step.
     */
    fun tick(
        current: RiftCombatState,
        deltaSec: Double,
        random: Random = Random.Default
    ): CombatStepResult {
        // The same frozen rule as processAction: after the fight ends, no value moves,
        // combatTimerSec included.
        if (current.isFinished) return CombatStepResult(current, emptyList())

        val events = mutableListOf<RiftCombatEvent>()
        var enemy = current.enemy
        var heroHp = current.heroCurrentHp
        var heroShield = current.heroShield
        // Energy refills at 5 per second scaled by the step. A 0.1 s tick adds 0.5, capped at
        // heroMaxEnergy.
        var heroEnergy = minOf(current.heroMaxEnergy, current.heroEnergy + 5.0 * deltaSec) // Energy regen 5.0/sec

        // 1. Tick Hero Skill Cooldowns
        val updatedSkills = current.activeSkills.map { skill ->
            if (skill.currentCooldownSec > 0.0) {
                // Cooldowns floor at zero, so a long step cannot leave a negative value.
                skill.copy(currentCooldownSec = maxOf(0.0, skill.currentCooldownSec - deltaSec))
            } else skill
        }

        // 2. Tick Enemy Stun Duration
        if (enemy.stunTimeRemainingSec > 0.0) {
            // Stun drains by the step and floors at zero. The cooldown and telegraph logic below
            // reads this updated enemy.
            enemy = enemy.copy(stunTimeRemainingSec = maxOf(0.0, enemy.stunTimeRemainingSec - deltaSec))
        }

        // 3. Process Void Bleed damage proportional to deltaSec
        if (enemy.voidBleedStacks > 0) {
            // Apply Duo Boon "duo_decaying_paradox" tick speed double
            val doubleTick = if (current.activeBoons.any { it.id == "duo_decaying_paradox" }) 2.0 else 1.0
            // Damage per sec per stack = 12% of atk
            var bleedDmg = current.heroAttackPower * 0.12 * enemy.voidBleedStacks * deltaSec * doubleTick
            
            // Void synergy bonus: bleeding stacks deal 50% more damage
            if (current.activeSynergies.any { it.school == BoonSchool.VOID }) {
                // Example: atk 150, 3 stacks and a 0.5 s step give 150 × 0.12 × 3 × 0.5 = 27, or
                // 54 with duo_decaying_paradox. The Void synergy then raises 27 to 40.5.
                bleedDmg *= 1.5
            }

            // Duo Boon "duo_event_horizon" — Void bleed triggers Explosion
            var explosionActive = false
            if (current.activeBoons.any { it.id == "duo_event_horizon" }) {
                // The explosion adds 40% of attack per second on top, but only while at least one
                // stack exists. With atk 150 and a 0.5 s step, that is 30 more.
                bleedDmg += current.heroAttackPower * 0.4 * deltaSec
                explosionActive = true
            }

            // Enemy armor subtracts a flat amount on each call, down to the 20% floor. So the same
            // bleed split into smaller steps loses more to armor.
            val hitRes = applyDamageToEnemy(enemy, bleedDmg, skillOrSpell = true)
            enemy = hitRes.first
            // The event reports the damage before armor and shield.
            events.add(RiftCombatEvent.VoidBleedTick(bleedDmg, explosionActive))
        }

        // Check if dead by bleed
        if (enemy.isDead) {
            val voidEmberMult = 1.0 + current.activeBoons.sumOf { it.bonusVoidEmbersPct }
            val emberDrop = (25 * voidEmberMult).toInt()
            events.add(RiftCombatEvent.EnemyDefeated(0.0, emberDrop))
            // A bleed kill ends the fight before the enemy can attack in this tick.
            return CombatStepResult(current.copy(enemy = enemy, isFinished = true, isDefeated = true), events)
        }

        // 4. Update Enemy Telegraph & Attack logic
        val enemyCd = if (enemy.isStunned) current.enemyAttackCooldownSec else current.enemyAttackCooldownSec - deltaSec
        var isTelegraphing = enemy.isTelegraphing
        var telegraphProgress = enemy.telegraphProgress

        if (!enemy.isStunned) {
            // Telegraph progress runs from 0 to 1 over the last telegraphTimeSec before the
            // strike. With telegraphTimeSec 1.0 and 0.25 s left, it is 0.75. Outside this window
            // and the strike branch, the previous telegraph values carry over.
            if (enemyCd <= enemy.telegraphTimeSec && enemyCd > 0.0) {
                isTelegraphing = true
                telegraphProgress = (1.0 - enemyCd / enemy.telegraphTimeSec).toFloat().coerceIn(0f, 1f)
            } else if (enemyCd <= 0.0) {
                // Enemy executes a strike
                isTelegraphing = false
                // The enemy strikes once the cooldown reaches zero, even when one step jumps past
                // the whole telegraph window. A large deltaSec can therefore skip the chance to
                // parry.
                telegraphProgress = 0f

                // Apply delay to next attack
                val effectiveCd = enemyAttackInterval(enemy)
                
                // Apply attack logic
                val enemyAtk = enemy.attackPower
                
                // Hero Armor reduction, never below 25% of the enemy attack
                val incomingDmg = (enemyAtk - current.heroArmor * 0.2).coerceAtLeast(enemyAtk * 0.25)

                // Hero Shield takes damage first
                var remainDmg = incomingDmg
                // With enemy attack 50 and hero armor 60, incoming damage is 50 − 12 = 38. Against
                // armor 300, the −10 rises to the 12.5 floor. The shield soaks as much of that as
                // it holds before HP is touched.
                var absorbedByShield = 0.0
                if (heroShield > 0.0) {
                    absorbedByShield = min(heroShield, remainDmg)
                    heroShield -= absorbedByShield
                    remainDmg -= absorbedByShield

                    // Duo Boon "duo_abyssal_carapace": Shield absorbed damage heals Hero
                    if (current.activeBoons.any { it.id == "duo_abyssal_carapace" }) {
                        // Heals 35% of what the shield soaked, capped at max HP.
                        heroHp = minOf(current.heroMaxHp, heroHp + absorbedByShield * 0.35)
                    }

                    // Duo Boon "duo_supernova_bastion": Shield break triggers explosion
                    if (heroShield <= 0.0 && current.activeBoons.any { it.id == "duo_supernova_bastion" }) {
                        // This fires only on the hit that takes a positive shield to zero, because
                        // the check sits inside the shield branch. The burst deals 3× attack and
                        // stuns for 2 s, which freezes the enemy cooldown in the ticks that
                        // follow.
                        val explDmg = current.heroAttackPower * 3.0
                        val explHit = applyDamageToEnemy(enemy, explDmg, skillOrSpell = true)
                        enemy = explHit.first.copy(stunTimeRemainingSec = 2.0)
                        events.add(RiftCombatEvent.StatusApplied("SUPERNOVA BASTION SHIELD BURST!"))
                    }
                }

                // Apply remaining damage to HP
                heroHp = max(0.0, heroHp - remainDmg)

                // incomingDmg is the total after armor; absorbedByShield is the part the shield
                // took.
                events.add(RiftCombatEvent.EnemyDealtDamage(incomingDmg, absorbedByShield))

                // Handle special enemy affixes on hit
                if (enemy.affixes.contains(RiftAffix.VAMPIRIC) && remainDmg > 0.0) {
                    // The enemy heals a quarter of the HP damage it dealt, not counting what the
                    // shield absorbed, capped at its max HP.
                    val healSelf = remainDmg * 0.25
                    enemy = enemy.copy(currentHp = minOf(enemy.maxHp, enemy.currentHp + healSelf))
                }

                // Apply Thorns damage reflection from Hero Boons
                val hasThorns = current.activeBoons.sumOf { it.thornsReflectPct }
                if (hasThorns > 0.0) {
                    val reflDmg = incomingDmg * hasThorns
                    val reflHit = applyDamageToEnemy(enemy, reflDmg, skillOrSpell = true)
                    enemy = reflHit.first
                    if (current.activeBoons.any { it.id == "duo_abyssal_carapace" }) {
                        // The carapace heal uses the raw reflect amount, before enemy armor.
                        heroHp = minOf(current.heroMaxHp, heroHp + reflDmg * 0.35)
                    }
                }

                // The enemy check comes before the hero check. If thorns or a shield burst kill
                // the enemy on the same strike that drops the hero to zero, the hero wins.
                if (enemy.isDead) {
                    val voidEmberMult = 1.0 + current.activeBoons.sumOf { it.bonusVoidEmbersPct }
                    val emberDrop = (25 * voidEmberMult).toInt()
                    events.add(RiftCombatEvent.EnemyDefeated(0.0, emberDrop))
                    return CombatStepResult(
                        current.copy(
                            enemy = enemy,
                            heroCurrentHp = heroHp,
                            heroShield = heroShield,
                            heroEnergy = heroEnergy,
                            activeSkills = updatedSkills,
                            isFinished = true,
                            isDefeated = true
                        ),
                        events
                    )
                }

                // Check Hero Death
                var activeBoons = current.activeBoons
                if (heroHp <= 0.0) {
                    // Any boon with a cheat-death value revives the hero
                    val cheatDeathBoon = current.activeBoons.find { it.cheatDeathHpPct > 0.0 }
                    // The first boon in list order wins. It is used up, so it revives the hero
                    // once in this fight.
                    if (cheatDeathBoon != null) {
                        // Removing the boon also drops its other summed stats, such as thorns or
                        // lifesteal, for the rest of the fight. Stats that startCombat already
                        // built in stay. A second boon with a cheat-death value can still revive
                        // the hero later.
                        activeBoons = activeBoons - cheatDeathBoon
                        // The hero returns at that fraction of max HP and keeps whatever shield
                        // remained.
                        heroHp = current.heroMaxHp * cheatDeathBoon.cheatDeathHpPct
                        events.add(RiftCombatEvent.StatusApplied("CHRONOBREAK! Rewound time from fatal blow!"))
                    } else {
                        // A hero defeat sets isDefeated to false and clears HP and shield.
                        events.add(RiftCombatEvent.PlayerDefeated)
                        return CombatStepResult(
                            current.copy(
                                enemy = enemy,
                                heroCurrentHp = 0.0,
                                heroShield = 0.0,
                                isFinished = true,
                                isDefeated = false
                            ),
                            events
                        )
                    }
                }
                
                // Sync enemy telegraph state
                enemy = enemy.copy(
                    isTelegraphing = isTelegraphing,
                    telegraphProgress = telegraphProgress
                )
                // After a strike, the cooldown restarts from the interval, scaled by Chrono Haste,
                // and the telegraph is cleared.
                return CombatStepResult(
                    current.copy(
                        enemy = enemy,
                        heroCurrentHp = heroHp,
                        heroShield = heroShield,
                        heroEnergy = heroEnergy,
                        activeBoons = activeBoons,
                        activeSkills = updatedSkills,
                        combatTimerSec = current.combatTimerSec + deltaSec,
                        enemyAttackCooldownSec = effectiveCd // reset cooldown
                    ),
                    events
                )
            }
        }

        // No strike this tick: the cooldown keeps its decremented value, or its frozen value while
        // stunned.
        return CombatStepResult(
            current.copy(
                enemy = enemy.copy(
                    isTelegraphing = isTelegraphing,
                    telegraphProgress = telegraphProgress
                ),
                heroCurrentHp = heroHp,
                heroShield = heroShield,
                heroEnergy = heroEnergy,
                activeSkills = updatedSkills,
                combatTimerSec = current.combatTimerSec + deltaSec,
                enemyAttackCooldownSec = enemyCd
            ),
            events
        )
    }

    /**
     * The countdown to the enemy's next attack, for the first one and after a parry or a strike.
     */
    private fun enemyAttackInterval(enemy: RiftEnemy): Double =
        if (enemy.affixes.contains(RiftAffix.CHRONO_HASTE)) {
            // Example: a 2.0 s interval becomes 1.4 s; telegraphTimeSec itself is not scaled.
            enemy.attackIntervalSec * 0.7 // Chrono Haste makes enemies act 30% faster
        } else {
            enemy.attackIntervalSec
        }

    /**
     * Resolves one basic strike in this order: crit roll, Starlight bonus, damage through armor,
     * photon warp, bleed, echo, lifesteal, energy, execute, then the kill check. Random draws come
     * in a fixed order: crit, photon warp only on a qualifying crit, then echo.
     */
    private fun executeHeroStrike(state: RiftCombatState, rng: Random): Pair<RiftCombatState, List<RiftCombatEvent>> {
        val events = mutableListOf<RiftCombatEvent>()
        
        // Calculate base damage
        var dealtDmg = state.heroAttackPower
        // nextDouble lies in [0, 1), so any crit chance above 1.0 crits every time.
        val isCrit = rng.nextDouble() < state.heroCritChance
        var critMult = if (isCrit) state.heroCritMultiplier else 1.0

        // Starlight Synergy: Critical hits deal 50% more damage when crit chance exceeds 100%
        if (isCrit && state.heroCritChance > 1.0) {
            // Starlight needs crit chance above 100%, which the 2.0 clamp in startCombat allows.
            // Example: atk 150, multiplier 1.8 and Starlight give 150 × 1.8 × 1.5 = 405.
            if (state.activeSynergies.any { it.school == BoonSchool.STARLIGHT }) {
                critMult *= 1.5
            }
        }

        dealtDmg *= critMult

        // Execute hit against enemy
        val hitRes = applyDamageToEnemy(state.enemy, dealtDmg, skillOrSpell = false)
        var nextEnemy = hitRes.first
        // The event reports damage before enemy armor and shield.
        events.add(RiftCombatEvent.PlayerDealtDamage(dealtDmg, isCrit))

        // Duo Boon "duo_photon_warp": Crit may reset the last cast skill's cooldown
        var nextSkills = state.activeSkills
        // Only the last cast skill is reset, and only when a skill has been cast in this state.
        if (isCrit && state.lastCastSkillId != null) {
            if (state.activeBoons.any { it.id == "duo_photon_warp" }) {
                // 25% chance on crit
                if (rng.nextDouble() < 0.25) {
                    nextSkills = nextSkills.map { skill ->
                        if (skill.def.id == state.lastCastSkillId) skill.copy(currentCooldownSec = 0.0)
                        else skill
                    }
                    events.add(RiftCombatEvent.StatusApplied("PHOTON WARP: Skill Cooldown Reset!"))
                }
            }
        }

        // Apply stacking bleed if any boon has voidBleedDmgPct > 0
        val hasBleedBonus = state.activeBoons.sumOf { it.voidBleedDmgPct } > 0.0
        // The summed voidBleedDmgPct only gates stacking here; its size does not change the stack
        // count. The count is 1 per hit, or 3 on a crit with the Void synergy.
        if (hasBleedBonus) {
            // Void synergy adds 3 stacks per crit
            val stackCount = if (isCrit && state.activeSynergies.any { it.school == BoonSchool.VOID }) 3 else 1
            nextEnemy = nextEnemy.copy(voidBleedStacks = nextEnemy.voidBleedStacks + stackCount)
        }

        // Check Echo Strike
        val echoChance = state.activeBoons.sumOf { it.echoStrikeChancePct }
        // The random draw happens before the isDead check, so it is used up even when the first
        // hit already killed. The echo deals 80% of the post-crit damage, is not flagged as a
        // crit, and also passes through armor.
        if (rng.nextDouble() < echoChance && !nextEnemy.isDead) {
            val echoDmg = dealtDmg * 0.8
            val echoHit = applyDamageToEnemy(nextEnemy, echoDmg, skillOrSpell = false)
            nextEnemy = echoHit.first
            events.add(RiftCombatEvent.PlayerDealtDamage(echoDmg, isCrit = false, isEcho = true))
        }

        // Apply lifesteal if any
        val totalLifesteal = state.activeBoons.sumOf { it.lifestealPct }
        var nextHeroHp = state.heroCurrentHp
        if (totalLifesteal > 0.0) {
            // Lifesteal uses the main hit before armor and leaves out the echo. A total of 0.1 on
            // 405 damage heals 40.5, capped at max HP.
            val stolenHp = dealtDmg * totalLifesteal
            nextHeroHp = minOf(state.heroMaxHp, state.heroCurrentHp + stolenHp)
        }

        // Grant small energy per hit
        val nextEnergy = minOf(state.heroMaxEnergy, state.heroEnergy + 8.0)

        // Check Execute threshold
        val execPct = state.activeBoons.sumOf { it.executeThresholdPct }
        // Bosses are never executed. Thresholds sum across boons: at 0.15 total, an enemy whose
        // hpFraction is 0.12 is set to 0 HP. Any enemy shield stays as it was.
        if (execPct > 0.0 && !nextEnemy.isBoss) {
            if (nextEnemy.hpFraction <= execPct && !nextEnemy.isDead) {
                // Instantly finish enemy below threshold
                nextEnemy = nextEnemy.copy(currentHp = 0.0)
                events.add(RiftCombatEvent.StatusApplied("REAPER'S EXECUTE!"))
            }
        }

        // Construct updated state
        var newState = state.copy(
            enemy = nextEnemy,
            heroCurrentHp = nextHeroHp,
            heroEnergy = nextEnergy,
            activeSkills = nextSkills
        )

        // The overkill comes from the first hit only, so it is 0 when the echo or the execute
        // makes the kill.
        if (nextEnemy.isDead) {
            val voidEmberMult = 1.0 + state.activeBoons.sumOf { it.bonusVoidEmbersPct }
            val emberDrop = (25 * voidEmberMult).toInt()
            events.add(RiftCombatEvent.EnemyDefeated(hitRes.second, emberDrop))
            newState = newState.copy(isFinished = true, isDefeated = true)
        }

        // The events list is in the order the effects happened.
        return Pair(newState, events)
    }

    /**
     * Applies raw damage with armor, shield interaction, special affixes.
     */
    private fun applyDamageToEnemy(
        enemy: RiftEnemy,
        rawDamage: Double,
        skillOrSpell: Boolean
    ): Pair<RiftEnemy, Double> {
        // Returns the updated enemy and the overkill; only currentHp and shield change, and stun
        // and telegraph fields pass through.
        var remainingShield = enemy.shield
        var remainingHp = enemy.currentHp
        var dmg = rawDamage

        // 1. Titan Fortitude affix: 20% damage reduction from basic attacks
        if (enemy.affixes.contains(RiftAffix.TITAN_FORTITUDE) && !skillOrSpell) {
            // The cut applies only to basic strikes and echoes, which pass skillOrSpell false.
            // Parries, skills, bleed, bombs, thorns and shield bursts all pass true.
            dmg *= 0.8
        }

        // 2. Enemy Armor
        val armorReduct = enemy.armor * 0.15 // 0.15 flat damage reduction per armor point
        // Example: 100 damage against armor 40 loses 6 and lands 94. Against armor 600, the 90
        // reduction would leave 10, so the floor of 20 applies.
        dmg = max(dmg - armorReduct, dmg * 0.20) // Damage never drops below 20%

        // 3. Shield Hits
        if (remainingShield > 0.0) {
            // The shield absorbs after armor, so armor reduces the whole hit rather than only the
            // part that reaches HP.
            val shieldAbsorb = min(remainingShield, dmg)
            remainingShield -= shieldAbsorb
            dmg -= shieldAbsorb
        }

        // 4. Hull Hits
        remainingHp = max(0.0, remainingHp - dmg)

        var overkill = 0.0
        if (remainingHp <= 0.0) {
            // Overkill is the damage past the shield beyond the HP the enemy had. Example: 74
            // reaching an enemy with 50 HP gives 24.
            overkill = max(dmg - enemy.currentHp, 0.0)
        }

        return Pair(
            enemy.copy(
                currentHp = remainingHp,
                shield = remainingShield
            ),
            overkill
        )
    }
}
