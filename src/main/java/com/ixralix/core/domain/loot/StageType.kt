package com.ixralix.core.domain.loot

/** Stage role derived from the stage level. */
enum class StageType { NORMAL, ELITE, BOSS, ELITE_BOSS }
