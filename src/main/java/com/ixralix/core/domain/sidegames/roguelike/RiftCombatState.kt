/*
 * Holds an immutable snapshot of one rift fight: the enemy, hero health, shield, energy and combat
 * stats, active boons, skills and synergies, timers and end flags.
 */
package com.ixralix.core.domain.sidegames.roguelike

data class RiftCombatState(
    val enemy: RiftEnemy,
    val heroCurrentHp: Double,
    val heroMaxHp: Double,
    val heroShield: Double = 0.0,
    val heroEnergy: Double = 50.0,
    val heroMaxEnergy: Double = 100.0,
    val heroAttackPower: Double,
    val heroCritChance: Double = 0.15,
    val heroCritMultiplier: Double = 1.8,
    val heroAttackSpeed: Double = 1.0,
    val heroArmor: Double = 0.0,
    val activeBoons: List<RiftBoonDef> = emptyList(),
    val activeSkills: List<ActiveRiftSkillState> = emptyList(),
    val activeSynergies: List<RiftSynergy> = emptyList(),
    val combatTimerSec: Double = 0.0,
    val enemyAttackCooldownSec: Double = 2.0,
    val isFinished: Boolean = false,
    val isDefeated: Boolean = false,
    val lastCastSkillId: RiftSkillId? = null
) {
    /**
     * Max HP is floored at 1 to avoid dividing by zero, and the ratio is clamped to 0..1, so 150
     * HP of 100 max gives 1.0.
     */
    val heroHpFraction: Float
        get() = (heroCurrentHp / heroMaxHp.coerceAtLeast(1.0)).toFloat().coerceIn(0f, 1f)

    val heroEnergyFraction: Float
        get() = (heroEnergy / heroMaxEnergy.coerceAtLeast(1.0)).toFloat().coerceIn(0f, 1f)
}
