package com.ixralix.core.domain.loot

/** Where an item drop originates. */
enum class EnemyDropSource { STANDARD_MOB, SUB_BOSS, MAIN_BOSS, SUPER_BOSS, PLAYER_KILL }
