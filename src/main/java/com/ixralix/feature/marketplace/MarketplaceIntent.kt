/*
 * Defines each marketplace action as an MviIntent in a sealed interface, so a when expression over
 * MarketplaceIntent can be exhaustive without an else branch. Selection and filter intents take
 * nullable values, so one intent type can carry either a choice or no choice.
 */
package com.ixralix.feature.marketplace

import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.EquipmentSlot
import com.ixralix.core.domain.model.ListingSortOption
import com.ixralix.core.domain.model.MarketplaceListing
import com.ixralix.core.domain.model.Rarity
import com.ixralix.core.domain.mvi.MviIntent

sealed interface MarketplaceIntent : MviIntent {
    data class SelectTab(val tab: MarketplaceTab) : MarketplaceIntent
    data class SelectListing(val listing: MarketplaceListing?) : MarketplaceIntent
    data class SelectSellItem(val item: EquipmentItem?) : MarketplaceIntent
    /**
     * The price arrives here as raw text, unlike ListItemForSale, which carries a Double.
     */
    data class UpdateSellPrice(val price: String) : MarketplaceIntent
    data class BuyItem(val listing: MarketplaceListing) : MarketplaceIntent
    data class ListItemForSale(
        val item: EquipmentItem,
        val priceGold: Double,
    ) : MarketplaceIntent
    data class CancelListing(val listingId: String) : MarketplaceIntent
    data class SetSortOption(val sort: ListingSortOption) : MarketplaceIntent
    /**
     * A null slot is allowed here, unlike the non-null sort option.
     */
    data class SetFilterSlot(val slot: EquipmentSlot?) : MarketplaceIntent
    data class SetFilterRarity(val rarity: Rarity?) : MarketplaceIntent
}
