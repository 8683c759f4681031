package com.ixralix.core.domain.pets

/**
 * PetCombatEvent — Events produced by a pet's combat actions.
 *
 * Returned by PetCombatEngine.tick().
 */
sealed interface PetCombatEvent {

    /** Pet performed a basic auto-attack. */
    data class PetAttack(
        val petName: String,
        val damage: Double,
        val isCrit: Boolean
    ) : PetCombatEvent

    /** Pet used its active skill. */
    data class PetSkillCast(
        val petName: String,
        val skillName: String,
        val damage: Double,
        val statusApplied: String?
    ) : PetCombatEvent

    /** Pet's support move triggered — healing, barrier, or attack buff. */
    data class PetSupportTriggered(
        val petName: String,
        val moveName: String,
        val healAmount: Double,
        val barrierAmount: Double,
        val attackBuffPct: Double
    ) : PetCombatEvent
}
