package com.ixralix.core.domain.model

import com.ixralix.core.domain.math.InfinityValue

/**
 * Item listed for sale in the player-driven marketplace.
 */
data class PlayerListing(
    val id: String,
    val item: EquipmentItem,
    val priceGold: InfinityValue,
    val listedAtEpochMs: Long,
)
