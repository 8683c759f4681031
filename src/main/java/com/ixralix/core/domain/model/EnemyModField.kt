/*
 * Defines eight enum keys that carry no data beyond each constant's name and ordinal.
 */
package com.ixralix.core.domain.model

enum class EnemyModField {
    ELITE_CHANCE,
    ELITE_STAT_MULT,
    ELITE_REWARD_MULT,
    EXTRA_ENEMY_CHANCE,
    EXTRA_ENEMY_REWARD_MULT,
    GLOBAL_REWARD_MULT,
    ENEMY_ATK_MULT,
    ENEMY_HP_MULT
}
