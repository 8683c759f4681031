/*
 * Marketplace search criteria; a null slot, rarity or price cap leaves that criterion unset, and
 * sorting defaults to lowest price first.
 */
package com.ixralix.core.domain.model

import com.ixralix.core.domain.math.InfinityValue

data class MarketplaceFilter(
    val slot: EquipmentSlot? = null,
    val rarity: Rarity? = null,
    val maxPriceGold: InfinityValue? = null,
    val sortBy: ListingSortOption = ListingSortOption.PRICE_LOW_TO_HIGH
)
