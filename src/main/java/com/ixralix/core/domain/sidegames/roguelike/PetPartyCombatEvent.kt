package com.ixralix.core.domain.sidegames.roguelike

/**
 * Immutable reporting object for combat events.
 */
 data class PetPartyCombatEvent(
    val type: PetCombatEventType,
    val damage: Double,
    val text: String
)
