/*
 * Drives the marketplace screen in MVI style. Intents arrive through processIntent and become
 * state updates or repository calls, and each outcome is reported as a toast effect. Sample
 * listings held in rawListings are filtered and sorted into the listings state whenever a slot,
 * rarity or sort intent arrives. A collector on the repository's game state keeps the player's
 * listings, inventory, balances and vendor stock current. Effects raised during construction are
 * buffered in a channel and merged ahead of later effects for the screen to collect.
 */
package com.ixralix.feature.marketplace

import androidx.lifecycle.viewModelScope
import com.ixralix.core.data.repository.GameRepository
import com.ixralix.core.designsystem.mvi.AndroidBaseViewModel
import com.ixralix.core.domain.engine.ItemGenerationEngine
import com.ixralix.core.domain.engine.MarketplaceEngine
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.EquipmentSlot
import com.ixralix.core.domain.model.MarketplaceFilter
import com.ixralix.core.domain.model.MarketplaceListing
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class MarketplaceViewModel(
    private val gameRepository: GameRepository
) : AndroidBaseViewModel<MarketplaceState, MarketplaceIntent, MarketplaceEffect>(MarketplaceState()) {

    /**
     * This holds the sample listings that listings is built from. It is separate from
     * profile.activeListings, and a successful purchase removes the bought entry from it.
     */
    private var rawListings = listOf<MarketplaceListing>()

    /** Effects raised before the screen collects, kept until it does. */
    private val pendingEffects = Channel<MarketplaceEffect>(Channel.UNLIMITED)

    /** What the screen collects: the kept effects, then every later [effect]. */
    val screenEffects: Flow<MarketplaceEffect> = merge(pendingEffects.receiveAsFlow(), effect)

    /**
     * The order matters: the samples must exist before updateListingsView reads them, and sales
     * are settled before the live collector starts.
     */
    init {
        // Initialize with some sample listings
        val item1 = ItemGenerationEngine.generateItem(15, forcedSlot = EquipmentSlot.WEAPON)
        val item2 = ItemGenerationEngine.generateItem(25, forcedSlot = EquipmentSlot.BODY_ARMOR)
        val item3 = ItemGenerationEngine.generateItem(30, forcedSlot = EquipmentSlot.RING)

        // The timestamps put the listings one hour, two hours and thirty minutes before the view
        // model was created.
        rawListings = listOf(
            MarketplaceListing(
                id = "list_1",
                sellerId = "player_dragon_slayer",
                sellerName = "DragonSlayer99",
                item = item1,
                priceGold = InfinityValue.of(2500.0),
                listedTimestampMs = System.currentTimeMillis() - 3600000L
            ),
            MarketplaceListing(
                id = "list_2",
                sellerId = "player_shadow_blade",
                sellerName = "ShadowBlade",
                item = item2,
                priceGold = InfinityValue.of(8000.0),
                listedTimestampMs = System.currentTimeMillis() - 7200000L
            ),
            MarketplaceListing(
                id = "list_3",
                sellerId = "player_archmage",
                sellerName = "ArchmageVex",
                item = item3,
                priceGold = InfinityValue.of(15000.0),
                listedTimestampMs = System.currentTimeMillis() - 1800000L
            )
        )

        // This builds listings once from the default filter, before any intent arrives.
        updateListingsView()

        // Check for sold items on open
        val sold = gameRepository.settleMarketplaceSales()
        // A toast is queued only when at least one sale settled, so an empty result raises no
        // effect.
        if (sold.isNotEmpty()) {
            // Sums calculateNetProceeds of each sold listing's price, starting from ZERO, so the
            // toast reports net proceeds rather than list prices.
            val totalGain = sold.fold(InfinityValue.ZERO) { acc, listing ->
                acc + MarketplaceEngine.calculateNetProceeds(listing.priceGold)
            }
            // Nothing collects [effect] yet while init runs, so this toast waits in [pendingEffects]
            // until the screen collects [screenEffects].
            pendingEffects.trySend(
                MarketplaceEffect.ShowToast(
                    "${sold.size} item(s) sold while you were away: +${totalGain.format()} Gold!"
                )
            )
        }

        // Live updates from GameRepository
        viewModelScope.launch {
            // collectLatest cancels the block for an older profile once a newer one arrives.
            // Vendor stock is regenerated from playerMaxStage only when that stage changes.
            var stockStage: Int? = null
            // Each emitted profile overwrites only the profile-backed fields, so filters,
            // selections and listings survive profile updates.
            gameRepository.gameState.collectLatest { profile ->
                val restock = profile.playerMaxStage != stockStage
                stockStage = profile.playerMaxStage
                val npcItems = if (restock) {
                    MarketplaceEngine.generateDailyVendorItems(profile.playerMaxStage)
                } else {
                    // Reusing the current npcStock keeps items removed by a vendor purchase gone
                    // until playerMaxStage changes and stock is regenerated.
                    currentState.npcStock
                }
                updateState {
                    it.copy(
                        myListings = profile.activeListings,
                        npcStock = npcItems,
                        userInventory = profile.inventoryItems,
                        playerGold = profile.goldBalance,
                        playerCrystals = profile.crystalBalance
                    )
                }
            }
        }
    }

    /**
     * Selection and form intents only store their value. Filter and sort intents also rebuild
     * listings, and trade intents go to the handlers below.
     */
    override fun processIntent(intent: MarketplaceIntent) {
        when (intent) {
            is MarketplaceIntent.SelectTab -> updateState { it.copy(selectedTab = intent.tab) }
            is MarketplaceIntent.SelectListing -> updateState { it.copy(selectedListing = intent.listing) }
            is MarketplaceIntent.SelectSellItem -> updateState { it.copy(selectedSellItem = intent.item) }
            is MarketplaceIntent.UpdateSellPrice -> updateState { it.copy(sellPriceInput = intent.price) }
            is MarketplaceIntent.SetFilterSlot -> {
                // updateListingsView reads the filter from currentState, so the new slot must be
                // stored before it runs, or the view would use the previous filter.
                updateState { it.copy(filterSlot = intent.slot) }
                updateListingsView()
            }
            is MarketplaceIntent.SetFilterRarity -> {
                updateState { it.copy(filterRarity = intent.rarity) }
                updateListingsView()
            }
            is MarketplaceIntent.SetSortOption -> {
                updateState { it.copy(sortBy = intent.sort) }
                updateListingsView()
            }
            is MarketplaceIntent.BuyItem -> {
                handleBuyItem(intent.listing)
            }
            is MarketplaceIntent.ListItemForSale -> {
                handleListItem(intent.item, intent.priceGold)
            }
            is MarketplaceIntent.CancelListing -> {
                handleCancelListing(intent.listingId)
            }
        }
    }

    /**
     * Only rawListings is filtered here. myListings and npcStock come from the profile collector
     * and are never run through the filter or sort.
     */
    private fun updateListingsView() {
        val filter = MarketplaceFilter(
            slot = currentState.filterSlot,
            rarity = currentState.filterRarity,
            sortBy = currentState.sortBy
        )
        val filtered = MarketplaceEngine.filterAndSortListings(rawListings, filter)
        updateState { it.copy(listings = filtered) }
    }

    private fun handleBuyItem(listing: MarketplaceListing) {
        // Uses the balance last copied from the profile, so it is only as fresh as the latest
        // gameState emission.
        val playerGold = currentState.playerGold
        val price = listing.priceGold
        
        // A balance exactly equal to the price passes this check and goes on to the purchase.
        if (playerGold < price) {
            viewModelScope.launch {
                emitEffect(MarketplaceEffect.ShowToast("Insufficient Gold to purchase this item!"))
            }
            return
        }
        
        // Let's buy it!
        val success = gameRepository.buyMarketplaceItem(listing.item, price.toDouble())
        if (success) {
            // NPC stock and player listings are held separately. Only the list the item came from
            // is pruned, and player listings are re-filtered so listings drops the bought
            // entry.
            if (listing.isNpcVendor) {
                // Vendor items are removed by id from npcStock only, and rawListings is left
                // untouched.
                updateState { state -> state.copy(npcStock = state.npcStock.filter { it.id != listing.id }) }
            } else {
                // Without this prune and the rebuild, a bought player listing would stay visible,
                // because nothing else rewrites rawListings.
                rawListings = rawListings.filter { it.id != listing.id }
                updateListingsView()
            }
            
            viewModelScope.launch {
                emitEffect(MarketplaceEffect.ShowToast("Purchased ${listing.item.name}!"))
            }
        } else {
            viewModelScope.launch {
                emitEffect(MarketplaceEffect.ShowToast("Failed to purchase item (Inventory may be full)."))
            }
        }
    }

    private fun handleListItem(item: EquipmentItem, priceGold: Double) {
        // NaN fails the comparison with zero, since every comparison with NaN is false, so it
        // needs its own check. Zero, negative and infinite prices are also rejected.
        if (priceGold <= 0.0 || priceGold.isNaN() || priceGold.isInfinite()) {
            viewModelScope.launch {
                emitEffect(MarketplaceEffect.ShowToast("Please enter a valid price!"))
            }
            return
        }
        
        // The price is checked before the lock, so an item that is both locked and badly priced
        // gets only the price message.
        if (item.isLocked) {
            viewModelScope.launch {
                emitEffect(MarketplaceEffect.ShowToast("${item.name} is locked. Unlock it first to list it for sale."))
            }
            return
        }
        
        val success = gameRepository.listItemForSale(item.id, priceGold)
        if (success) {
            // The selection and price input are cleared only on success, so after a failure the
            // form keeps its values for another try.
            updateState { it.copy(selectedSellItem = null, sellPriceInput = "") }
            viewModelScope.launch {
                // Fee and net proceeds are computed from the same validated price, only for the
                // toast text, and change no state.
                val iv = InfinityValue.of(priceGold)
                val net = MarketplaceEngine.calculateNetProceeds(iv)
                val fee = MarketplaceEngine.calculateListingFee(iv)
                emitEffect(MarketplaceEffect.ShowToast(
                    "Listed ${item.name} for ${iv.format()} Gold! (Fee: ${fee.format()}, Net: ${net.format()})"
                ))
            }
        } else {
            viewModelScope.launch {
                emitEffect(MarketplaceEffect.ShowToast("Failed to list item."))
            }
        }
    }

    private fun handleCancelListing(listingId: String) {
        // No state is changed here. myListings and the bag only update when the collector receives
        // a new profile from the repository.
        val success = gameRepository.cancelListing(listingId)
        viewModelScope.launch {
            emitEffect(
                MarketplaceEffect.ShowToast(
                    if (success) "Listing cancelled — item returned to your bag."
                    else "Cannot cancel (inventory full?)."
                )
            )
        }
    }
}
