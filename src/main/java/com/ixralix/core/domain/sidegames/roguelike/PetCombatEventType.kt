package com.ixralix.core.domain.sidegames.roguelike

/** Type of pet combat event to display. */
enum class PetCombatEventType {
    /**
     * Declaration order sets each ordinal and values() order; reordering changes both.
     */
    HERO_HIT, HERO_CRIT, ENEMY_HIT, KILL_CONFIRMED,
}
