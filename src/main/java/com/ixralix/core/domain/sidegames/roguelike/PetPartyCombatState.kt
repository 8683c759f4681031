package com.ixralix.core.domain.sidegames.roguelike

/**
 * Represents the full, immutable real-time combat state of a multi-pet team vs Enemy.
 */
 data class PetPartyCombatState(
    val party: PetParty,
    val enemy: RiftEnemy,
    val combatTimerSec: Double = 0.0,
    val events: List<PetPartyCombatEvent> = emptyList(),
    val isVictory: Boolean = false,
    val isDefeat: Boolean = false,
    val hitStreak: Int = 0
)
