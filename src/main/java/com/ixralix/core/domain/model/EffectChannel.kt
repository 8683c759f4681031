package com.ixralix.core.domain.model

/**
 * Special non-stat effect channels — bonuses that don't map to a single
 * CharacterStats rating.
 */
enum class EffectChannel {
    /**
     * Each entry is only a key with no amount attached. The grouping comments are for reading, and
     * nothing in the enum enforces them.
     */
    CRIT_DAMAGE_MULT,        // amplifies crit damage
    PENETRATION_MULT,        // scales weapon penetration contribution
    ATTACK_SPEED_BONUS,      // adds attack speed
    EXECUTE_BONUS,           // scales low-HP bonus damage vs bosses
    LUCK_MULT,               // scales chest+merchant luck
    OVERSHIELD_SIPHON,       // fraction of overkill banked into overshield
    // Economy channels.
    EXP_MULT,                // amplifies XP rewards
    GOLD_MULT,               // amplifies gold drops
    SHARD_MULT,              // amplifies shard drops
    DROP_RATE_MULT,          // amplifies chest roll luck
    STORAGE_CAPACITY,        // adds inventory stack capacity
    // Node-economy channels.
    GATHERING_YIELD,         // amplifies gathering-node output
    CRAFTING_DISCOUNT,       // shrinks crafting material cost
    OFFLINE_EFFICIENCY,      // boosts offline training rate
    AUTO_SPEED,              // scales automatic run speed
    SMELTING_YIELD,          // boosts smelting output
    // Side-game XP channel.
    SIDE_GAME_EXP,
    // Cooperative channels.
    TAP_DAMAGE_MULT,         // amplifies manual tap damage
    TAP_COMBO_EFFICIENCY,    // scales combo charges per tap
    TAP_HEAL_SIPHON,         // fraction of tap damage healed
    GUILD_CONTRIBUTION_MULT, // scales guild contributions
    COOP_AURA_MULT,          // amplifies guild coop aura buffs
    SYMBIOTIC_SHARE_MULT     // fraction of fellow combat reward shared
}
