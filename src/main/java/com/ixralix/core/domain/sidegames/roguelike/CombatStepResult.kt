/*
 * Pairs a combat state with the list of combat events returned alongside it.
 */
package com.ixralix.core.domain.sidegames.roguelike

data class CombatStepResult(
    val state: RiftCombatState,
    val events: List<RiftCombatEvent>
)
