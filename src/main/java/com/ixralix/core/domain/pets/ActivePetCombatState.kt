package com.ixralix.core.domain.pets

/**
 * ActivePetCombatState — Runtime state of an equipped pet during active combat.
 *
 * Tracks timers, cooldowns, and buff states.
 */
data class ActivePetCombatState(
    val pet: PetDefinition,
    /** Seconds elapsed since the last basic attack. */
    val attackTimerSec: Double = 0.0,
    /** Seconds remaining on the active skill cooldown. */
    val skillCooldownRemainingSec: Double = 0.0,
    /** Seconds elapsed since the last support move trigger. */
    val supportMoveTimerSec: Double = 0.0,
    /** Active buff duration remaining (0 = no active buff). */
    val activeBuffDurationRemainingSec: Double = 0.0,
    /** Whether the skill is off cooldown and ready to fire. */
    val isSkillReady: Boolean = true
) {
    /**
     * A zero or negative cooldown reads as fully ready (1.0) and avoids dividing by zero. Example:
     * cooldown 10 s with 2.5 s left gives 0.75.
     */
    val skillCooldownProgress: Float
        get() = if (pet.activeSkill.cooldownSec <= 0.0) 1.0f
        else (1.0f - (skillCooldownRemainingSec / pet.activeSkill.cooldownSec).toFloat()).coerceIn(0f, 1f)
}
