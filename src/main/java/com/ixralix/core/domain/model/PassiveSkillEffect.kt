/*
 * Lists the passive skill effect kinds, with the tap skills declared last.
 */
package com.ixralix.core.domain.model

enum class PassiveSkillEffect {
    EXECUTE,
    GOLD_BURST,
    SHARD_DUPLICATOR,
    CLEAVE_DAMAGE,
    LETHAL_DODGE,
    OVERCHARGE_NOVA,
    SOUL_DRAIN,
    TIME_WARP,
    VANGUARD_SHIELD,
    BERSERKER_FRENZY,
    CRYSTAL_HARVEST,
    TITAN_SLAYER,
    // Tap-skills; must stay last, isTap relies on their order
    TAP_POWER,
    TAP_CRIT,
    TAP_MULTISTRIKE,
    TAP_SIPHON,
    TAP_GOLD,
    TAP_SURGE;

    /**
     * True for TAP_POWER and every constant after it, so any new non-tap constant must go above
     * TAP_POWER.
     */
    val isTap: Boolean get() = this.ordinal >= TAP_POWER.ordinal
}
