/*
 * Holds one shop offer with its cost, effect and purchase flag, which defaults to false.
 */
package com.ixralix.core.domain.sidegames.roguelike

data class ShopItem(
    val id: String,
    val name: String,
    val description: String,
    val cost: Int,
    val type: ShopItemType,
    val isPurchased: Boolean = false
)
