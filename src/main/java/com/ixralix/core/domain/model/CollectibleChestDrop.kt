/*
 * Records one dropped chest with its rarity and stage, defaulting to a random UUID id and the
 * current millisecond time.
 */
package com.ixralix.core.domain.model

import java.util.UUID

data class CollectibleChestDrop(
    val id: String = UUID.randomUUID().toString(),
    val chestRarity: ChestRarity,
    val stageDropped: Int,
    val timestamp: Long = System.currentTimeMillis()
)
