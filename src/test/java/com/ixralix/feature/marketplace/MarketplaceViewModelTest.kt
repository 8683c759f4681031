/*
 * Tests MarketplaceViewModel's browsing, buying, selling, cancelling and settlement of sales made
 * while away, against a fresh GameRepository. open builds the ViewModel and idles before it
 * subscribes to screenEffects, as a screen that collects late would; the settlement test shows
 * that a toast raised at start-up still reaches that later collector. Tests that need a particular
 * starting bag or listings change the repository before calling open. send idles after each
 * intent, and toasts.last() holds the newest message.
 */
package com.ixralix.feature.marketplace

import android.app.Application
import android.os.Looper
import androidx.lifecycle.viewModelScope
import com.ixralix.core.data.repository.GameRepository
import com.ixralix.core.domain.engine.ItemGenerationEngine
import com.ixralix.core.domain.engine.MarketplaceEngine
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.AetherCoreSocket
import com.ixralix.core.domain.model.EquipmentModId
import com.ixralix.core.domain.model.EquipmentSlot
import com.ixralix.core.domain.model.ListingSortOption
import com.ixralix.core.domain.model.PlayerListing
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The marketplace's jobs through MarketplaceViewModel over a GameRepository as AppContainer builds it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MarketplaceViewModelTest {
    private val repo = GameRepository()
    private val toasts = mutableListOf<String>()
    private lateinit var vm: MarketplaceViewModel
    private val state get() = vm.uiState.value
    /**
     * Generated once per test instance at level 10 for the WEAPON slot; the tests read its id and
     * name instead of fixed values.
     */
    private val sword = ItemGenerationEngine.generateItem(10, forcedSlot = EquipmentSlot.WEAPON)

    /** Opens the marketplace; the screen starts collecting its effects only afterwards. */
    private fun open() {
        vm = MarketplaceViewModel(repo)
        // Start-up work finishes before the subscription exists, so any message raised while
        // opening has to wait for a collector that arrives later.
        idle()
        vm.viewModelScope.launch { vm.screenEffects.collect { toasts += (it as MarketplaceEffect.ShowToast).message } }
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun send(intent: MarketplaceIntent) {
        vm.processIntent(intent)
        idle()
    }

    @Test
    fun browse_filtersBySlotAndSortsTheListings() {
        open()
        // The three seeded listings come first in ascending price order, and there is one merchant
        // offer for each equipment slot.
        assertEquals(listOf(2500.0, 8000.0, 15000.0), state.listings.map { it.priceGold.toDouble() })
        assertEquals(EquipmentSlot.entries.size, state.npcStock.size)
        send(MarketplaceIntent.SetFilterSlot(EquipmentSlot.RING))
        // Only list_3 is a ring.
        assertEquals(listOf("list_3"), state.listings.map { it.id })
        send(MarketplaceIntent.SetFilterSlot(null))
        send(MarketplaceIntent.SetSortOption(ListingSortOption.NEWEST))
        assertEquals(listOf("list_3", "list_1", "list_2"), state.listings.map { it.id })
        val rarity = state.listings.first().item.rarity
        send(MarketplaceIntent.SetFilterRarity(rarity))
        // Checking isNotEmpty keeps the all check from passing on an empty list.
        assertTrue(state.listings.isNotEmpty() && state.listings.all { it.item.rarity == rarity })
    }

    @Test
    fun buy_isRefusedWithoutTheGold_thenMovesTheItemToTheBag() {
        open()
        val listing = state.listings.first()
        // The starting gold can't cover the cheapest listing, so all three listings remain.
        send(MarketplaceIntent.BuyItem(listing))
        assertEquals("Insufficient Gold to purchase this item!", toasts.last())
        assertEquals(3, state.listings.size)

        repo.updateProfile { it.copy(goldBalance = InfinityValue.of(3000.0)) }
        // 3,000 gold buys the 2,500 listing, leaving 500.
        send(MarketplaceIntent.BuyItem(listing))
        assertEquals("Purchased ${listing.item.name}!", toasts.last())
        assertEquals(500.0, state.playerGold.toDouble(), 1e-6)
        assertTrue(state.userInventory.any { it.id == listing.item.id })
        assertFalse(state.listings.any { it.id == listing.id })

        // A merchant's piece leaves the stock for good once bought.
        repo.updateProfile { it.copy(goldBalance = InfinityValue.of(1e12)) }
        val offer = state.npcStock.first()
        send(MarketplaceIntent.BuyItem(offer))
        assertEquals("Purchased ${offer.item.name}!", toasts.last())
        val stockLeft = state.npcStock
        // A later profile change is made only to make the ViewModel recompute; the bought offer
        // must not reappear and the rest of the stock must stay as it was.
        repo.updateProfile { it.copy(goldBalance = InfinityValue.of(7.0)) }
        idle()
        assertFalse(state.npcStock.any { it.id == offer.id })
        assertEquals(stockLeft, state.npcStock)
    }

    @Test
    fun sell_refusesANonNumberPriceAndLockedItems_thenListsTheItem() {
        // A normal sword and a locked copy of it; the bag is set before open so the ViewModel
        // starts with both.
        repo.updateProfile { it.copy(inventoryItems = listOf(sword, sword.copy(id = "locked", isLocked = true))) }
        open()
        send(MarketplaceIntent.SelectSellItem(sword))
        send(MarketplaceIntent.UpdateSellPrice("lots"))
        // "lots" does not parse, so NaN is passed as the price, and it is refused.
        send(MarketplaceIntent.ListItemForSale(sword, state.sellPriceInput.toDoubleOrNull() ?: Double.NaN))
        assertEquals("Please enter a valid price!", toasts.last())
        // Index 1 is the locked copy, following the order given to the bag.
        send(MarketplaceIntent.ListItemForSale(state.userInventory[1], 900.0))
        assertTrue(toasts.last().endsWith("is locked. Unlock it first to list it for sale."))
        assertTrue(state.myListings.isEmpty())

        send(MarketplaceIntent.UpdateSellPrice("1000"))
        send(MarketplaceIntent.ListItemForSale(sword, state.sellPriceInput.toDouble()))
        // 5% fee, but at least 50: a 1000 price pays 50 and nets 950.
        val (fee, net) = listOf(50.0, 950.0).map { InfinityValue.of(it).format() }
        assertEquals("Listed ${sword.name} for ${InfinityValue.of(1000.0).format()} Gold! (Fee: $fee, Net: $net)", toasts.last())
        // The listing id is "listing_" followed by the item id, and a successful listing clears
        // both the selected item and the price input.
        assertEquals(listOf("listing_${sword.id}"), state.myListings.map { it.id })
        assertFalse(state.userInventory.any { it.id == sword.id })
        assertNull(state.selectedSellItem)
        assertEquals("", state.sellPriceInput)
    }

    @Test
    fun cancel_returnsTheItem_andAnUnknownListingIsRefused() {
        val cored = sword.copy(sockets = listOf(AetherCoreSocket(0, modCore = EquipmentModId.ENCHANTED)))
        repo.updateProfile { it.copy(inventoryItems = listOf(cored)) }
        open()
        // Fragments and cores are recorded before listing so the comparison below can show that
        // nothing was added.
        val (fragments, cores) = repo.current.let { it.modFragments to it.modCores }
        send(MarketplaceIntent.ListItemForSale(cored, 1000.0))
        send(MarketplaceIntent.CancelListing("listing_${sword.id}"))
        assertEquals("Listing cancelled — item returned to your bag.", toasts.last())
        assertTrue(state.myListings.isEmpty())
        assertEquals(listOf(cored), state.userInventory)
        // Listing and cancelling salvage nothing: the returned item still holds its core.
        assertEquals(fragments to cores, repo.current.let { it.modFragments to it.modCores })
        // The listing has already been cancelled, and this refusal message is the one shown for an
        // unknown listing.
        send(MarketplaceIntent.CancelListing("listing_${sword.id}"))
        assertEquals("Cannot cancel (inventory full?).", toasts.last())
    }

    @Test
    fun salesSettledWhileAway_areReportedToTheScreenThatCollectsLater() {
        val price = InfinityValue.of(1000.0)
        repo.updateProfile {
            it.copy(
                activeListings = listOf(
                    PlayerListing("listing_x", sword, price, listedAtEpochMs = 0L),
                    // Priced far past any delay a Long holds: it waits instead of selling at once.
                    PlayerListing("listing_y", sword.copy(id = "y"), InfinityValue.of(1e30), System.currentTimeMillis()),
                ),
            )
        }
        open()
        val net = MarketplaceEngine.calculateNetProceeds(price)
        // Exactly one toast arrives, and it reports one sale with the engine's net proceeds for a
        // price of 1,000.
        assertEquals(listOf("1 item(s) sold while you were away: +${net.format()} Gold!"), toasts)
        // Gold equals the net proceeds exactly, so nothing else was credited when the ViewModel
        // opened.
        assertEquals(net.toDouble(), state.playerGold.toDouble(), 1e-6)
        assertEquals(listOf("listing_y"), state.myListings.map { it.id })
    }
}
