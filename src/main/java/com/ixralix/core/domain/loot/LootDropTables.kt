/*
 * Classifies a stage level into a StageType and builds a LootDropRule from fixed per-type chances,
 * with exclusive items chosen by enemy id. A separate function turns a uniform roll into a
 * set-piece count. getDropRule classifies the stage first, so both chance tables use the same
 * StageType.
 */
package com.ixralix.core.domain.loot

import kotlin.random.Random

/** Pure stage-source routing for the loot domain. */
object LootDropTables {

    /**
     * The 100 check must come first because every multiple of 100 is also a multiple of 10: 200
     * gives ELITE_BOSS, 30 gives BOSS, 15 gives ELITE and 7 gives NORMAL; since % keeps the sign,
     * -5 gives NORMAL.
     */
    fun determineStageType(stageLevel: Int): StageType = when {
        stageLevel % 100 == 0 -> StageType.ELITE_BOSS
        stageLevel % 10 == 0 -> StageType.BOSS
        stageLevel % 10 == 5 -> StageType.ELITE
        else -> StageType.NORMAL
    }

    /**
     * Builds the drop rule for a stage level and drop source, adding
     * enemy-exclusive loot where the enemy has any.
     */
    fun getDropRule(stageLevel: Int, dropSource: EnemyDropSource, enemyId: String? = null): LootDropRule {
        val stageType = determineStageType(stageLevel)

        val baseEquipmentChance = when (stageType) {
            StageType.NORMAL -> 0.15
            StageType.ELITE -> 0.35
            StageType.BOSS -> 0.85
            StageType.ELITE_BOSS -> 1.0
        }

        val moddedItemChance = when (stageType) {
            StageType.NORMAL -> 0.05
            StageType.ELITE -> 0.15
            StageType.BOSS -> 0.40
            StageType.ELITE_BOSS -> 0.80
        }

        // A null or unlisted enemyId falls to else and gives an empty list.
        val exclusiveItems = when (enemyId) {
            "toast_ghost" -> listOf("butter_knife")
            "dragon_lord" -> listOf("dragon_slayer_blade")
            else -> emptyList()
        }

        return LootDropRule(
            stageType = stageType,
            dropSource = dropSource,
            baseEquipmentChance = baseEquipmentChance,
            moddedItemChance = moddedItemChance,
            multiModChance = 0.15,
            extraBagSlotProtection = true,
            targetEnemyIdFilter = enemyId,
            exclusiveLootItemIds = exclusiveItems
        )
    }

    /**
     * Rolls how many set pieces drop: 1 (45%), 2 (35%), 3 (15%) or 4 (5%).
     */
    fun rollSetPieceCount(randomRoll: Double = Random.nextDouble()): Int = when {
        // The thresholds add up the odds (0.45, +0.35, +0.15), so a roll of 0.9 gives 3 and
        // anything from 0.95 up, or NaN, gives 4.
        randomRoll < 0.45 -> 1
        randomRoll < 0.80 -> 2
        randomRoll < 0.95 -> 3
        else -> 4
    }
}
