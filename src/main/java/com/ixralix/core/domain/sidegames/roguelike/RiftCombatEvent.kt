/*
 * Sealed set of combat outcomes a rift fight reports, each carrying the numbers for that outcome,
 * so a `when` over them can be exhaustive.
 */
package com.ixralix.core.domain.sidegames.roguelike

sealed interface RiftCombatEvent {
    /**
     * isEcho defaults to false, so only hits marked as echoes pass it.
     */
    data class PlayerDealtDamage(val damage: Double, val isCrit: Boolean, val isEcho: Boolean = false) : RiftCombatEvent
    data class EnemyDealtDamage(val damage: Double, val absorbedByShield: Double) : RiftCombatEvent
    data class EnemyDefeated(val overkillDamage: Double, val embersAwarded: Int) : RiftCombatEvent
    /**
     * Being a data object, it has one instance and prints by name.
     */
    data object PlayerDefeated : RiftCombatEvent
    data class StatusApplied(val statusName: String) : RiftCombatEvent
    data class VoidBleedTick(val damage: Double, val hasSolarFlare: Boolean = false) : RiftCombatEvent
    data class SkillExecuted(val skill: RiftSkillDef, val damageDealt: Double, val healed: Double, val shieldGained: Double) : RiftCombatEvent
    
    // Parry System Events
    data class SuccessfulParry(val counterDamage: Double) : RiftCombatEvent
    data object ParryMissed : RiftCombatEvent
}
