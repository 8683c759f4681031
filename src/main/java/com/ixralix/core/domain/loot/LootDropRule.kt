package com.ixralix.core.domain.loot

/**
 * Loot drop chances and item restrictions for a stage and enemy drop source.
 */
data class LootDropRule(
    val stageType: StageType,
    val dropSource: EnemyDropSource,
    val baseEquipmentChance: Double,
    val moddedItemChance: Double,
    val multiModChance: Double,
    val extraBagSlotProtection: Boolean = true,
    val targetEnemyIdFilter: String? = null,
    val allowedEnemyIds: List<String> = emptyList(),
    val exclusiveLootItemIds: List<String> = emptyList()
)
