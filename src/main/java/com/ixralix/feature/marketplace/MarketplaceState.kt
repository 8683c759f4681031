package com.ixralix.feature.marketplace

import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.EquipmentSlot
import com.ixralix.core.domain.model.ListingSortOption
import com.ixralix.core.domain.model.MarketplaceListing
import com.ixralix.core.domain.model.PlayerListing
import com.ixralix.core.domain.model.Rarity
import com.ixralix.core.domain.mvi.MviState

/**
 * UI state for the Marketplace feature.
 */
data class MarketplaceState(
    val selectedTab: MarketplaceTab = MarketplaceTab.BROWSE_GEAR,

    /** Player-to-player listings */
    val listings: List<MarketplaceListing> = emptyList(),

    /** Player's own active listings */
    val myListings: List<PlayerListing> = emptyList(),

    /** NPC merchant's current stock */
    val npcStock: List<MarketplaceListing> = emptyList(),

    /** Player's inventory for selling */
    val userInventory: List<EquipmentItem> = emptyList(),

    /** Currently selected listing for buy confirmation */
    val selectedListing: MarketplaceListing? = null,

    /** Currently selected item for sell dialog */
    val selectedSellItem: EquipmentItem? = null,

    /** User-entered sell price */
    val sellPriceInput: String = "",

    /** Player's gold */
    val playerGold: InfinityValue = InfinityValue.ZERO,

    /** Player's crystals */
    val playerCrystals: InfinityValue = InfinityValue.ZERO,

    /** Active slot filter */
    val filterSlot: EquipmentSlot? = null,

    /** Active rarity filter */
    val filterRarity: Rarity? = null,

    /** Sort order */
    val sortBy: ListingSortOption = ListingSortOption.PRICE_LOW_TO_HIGH,

    val isLoading: Boolean = false
) : MviState
