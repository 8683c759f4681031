/*
 * Lists the combat sound effects as four fixed enum constants.
 */
package com.ixralix.feature.combat

/**
 * Combat sound effects.
 */
enum class CombatSound {
    PLAYER_ATTACK,
    ENEMY_HIT_PLAYER,
    ENEMY_DEFEATED,
    PLAYER_DIED,
}
