/*
 * Describes one inventory entry with a Long count and a sprite key that may be null.
 */
package com.ixralix.feature.inventory.ui

import com.ixralix.core.domain.model.Rarity

data class InventoryItemSlot(
    val id: String,
    val name: String,
    val spriteKey: String?,
    val count: Long,
    val rarity: Rarity,
    val description: String,
)
