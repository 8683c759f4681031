/*
 * One loot item whose secondary stat is optional, defaulting to a null type and zero bonus.
 */
package com.ixralix.core.domain.model

data class LootItem(
    val id: String,
    val name: String,
    val rarity: Rarity,
    val itemLevel: Int,
    val primaryStatBonus: Double,
    val secondaryStatType: String? = null,
    val secondaryStatBonus: Double = 0.0,
    val spriteName: String? = null
)
