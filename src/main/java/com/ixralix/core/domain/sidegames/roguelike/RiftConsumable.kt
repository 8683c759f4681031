/*
 * Pairs an identified consumable item with its type and remaining uses.
 */
package com.ixralix.core.domain.sidegames.roguelike

data class RiftConsumable(
    val id: String,
    val type: RiftConsumableType,
    val usesRemaining: Int = 1
)
