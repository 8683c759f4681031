package com.ixralix.core.domain.model

/**
 * Names mirror the AstralBonuses fields, one entry per field.
 */
enum class AstralEffectType {
    CRIT_DMG_MULTIPLIER,        // Increments Crit Damage
    LUCK_MULTIPLIER,            // Increments Luck
    OVERSHIELD_CAP_BONUS,       // Increases max cap for Overshield
    STARLIGHT_SOCKET_BONUS,
    FLAT_REGEN_BONUS,
    IDLE_EFFICIENCY_BONUS
}
