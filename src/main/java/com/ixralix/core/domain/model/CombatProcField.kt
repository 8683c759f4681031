/*
 * Names combat proc parameters, mostly as chance-and-magnitude pairs; soul drain, vanguard,
 * berserker, crystal and titan have a single entry each.
 */
package com.ixralix.core.domain.model

enum class CombatProcField {
    EXECUTE_CHANCE, EXECUTE_THRESHOLD,
    GOLD_BURST_CHANCE, GOLD_BURST_PCT,
    SHARD_DUP_CHANCE, SHARD_DUP_MULT,
    CLEAVE_CHANCE, CLEAVE_PCT,
    NOVA_CHANCE, NOVA_PCT,
    DODGE_HEAL_CHANCE, DODGE_HEAL_PCT,
    SOUL_DRAIN_PCT,
    TIME_WARP_CHANCE, TIME_WARP_BONUS,
    VANGUARD_REDUCTION,
    BERSERKER_BONUS,
    CRYSTAL_CHANCE,
    TITAN_BONUS
}
