/*
 * Holds one marketplace offer: an equipment item, its seller and its gold and crystal prices.
 */
package com.ixralix.core.domain.model

import com.ixralix.core.domain.math.InfinityValue

/**
 * listedTimestampMs defaults to the construction time, and copy() keeps the original value.
 */
data class MarketplaceListing(
    val id: String,
    val sellerId: String,
    val sellerName: String,
    val item: EquipmentItem,
    val priceGold: InfinityValue,
    val priceCrystals: InfinityValue = InfinityValue.ZERO,
    val listedTimestampMs: Long = System.currentTimeMillis(),
    val isFeatured: Boolean = false,
    val isNpcVendor: Boolean = false
)
