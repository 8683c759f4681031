/*
 * Prices and settles marketplace trades in gold: a listing fee is a percentage of the price with a
 * fixed floor, and the seller keeps the price minus that fee. fairValueGold estimates an item's
 * worth from its level and rarity, and saleDelayMs turns the ratio of asking price to that worth
 * into how long a player listing waits before it counts as sold. settlePlayerSales ties these
 * together, splitting listings into sold and active at a given time and summing the net proceeds
 * of the sold ones. Vendor stock is priced at fair value, and browsing applies optional filters
 * before a single sort.
 */
package com.ixralix.core.domain.engine

import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.EquipmentSlot
import com.ixralix.core.domain.model.ListingSortOption
import com.ixralix.core.domain.model.MarketplaceFilter
import com.ixralix.core.domain.model.MarketplaceListing
import com.ixralix.core.domain.model.PlayerListing
import com.ixralix.core.domain.model.Rarity
import kotlin.math.floor
import java.lang.Math.rint

object MarketplaceEngine {
    const val MARKET_TAX_PERCENTAGE = 0.05
    const val MIN_LISTING_FEE_GOLD = 50.0
    const val BASE_SALE_DELAY_MS = 5 * 60 * 1000L

    /**
     * At the 5% rate, a 10,000 gold price gives a 500 fee, while 200 gold gives 10, which is
     * raised to the 50 floor; non-positive prices pay nothing.
     */
    fun calculateListingFee(priceGold: InfinityValue): InfinityValue {
        if (!priceGold.isPositive) return InfinityValue.ZERO
        return (priceGold * MARKET_TAX_PERCENTAGE).coerceAtLeast(InfinityValue.of(MIN_LISTING_FEE_GOLD))
    }

    /**
     * The fee floor can exceed small prices, for example 40 gold minus a 50 fee, so the result is
     * clamped to zero.
     */
    fun calculateNetProceeds(priceGold: InfinityValue): InfinityValue {
        if (!priceGold.isPositive) return InfinityValue.ZERO
        return (priceGold - calculateListingFee(priceGold)).coerceAtLeast(InfinityValue.ZERO)
    }

    fun filterAndSortListings(
        listings: List<MarketplaceListing>,
        filter: MarketplaceFilter
    ): List<MarketplaceListing> {
        var result = listings

        filter.slot?.let { targetSlot ->
            result = result.filter { it.item.primarySlot == targetSlot }
        }

        filter.rarity?.let { targetRarity ->
            result = result.filter { it.item.rarity == targetRarity }
        }

        filter.maxPriceGold?.let { maxGold ->
            result = result.filter { it.priceGold <= maxGold }
        }

        // The when lists every sort option, so a new option needs its own branch here.
        return when (filter.sortBy) {
            ListingSortOption.PRICE_LOW_TO_HIGH -> result.sortedBy { it.priceGold }
            ListingSortOption.PRICE_HIGH_TO_LOW -> result.sortedByDescending { it.priceGold }
            ListingSortOption.LEVEL_HIGH_TO_LOW -> result.sortedByDescending { it.item.baseLevel }
            ListingSortOption.NEWEST -> result.sortedByDescending { it.listedTimestampMs }
        }
    }

    fun fairValueGold(item: EquipmentItem): Double {
        val rarityMult = when (item.rarity) {
            Rarity.COMMON -> 1.0
            Rarity.UNCOMMON -> 1.5
            Rarity.RARE -> 2.2
            Rarity.EPIC -> 3.2
            Rarity.LEGENDARY -> 5.0
            Rarity.PRISMATIC -> 8.0
        }
        // A level 10 rare gives 10 × 500 × 2.2 = 11,000 gold, and any result below 200 is raised
        // to 200.
        return floor(item.baseLevel.toDouble() * 500.0 * rarityMult).coerceAtLeast(200.0)
    }

    fun saleDelayMs(priceGold: InfinityValue, fairValueGold: Double): Long {
        if (!priceGold.isPositive) return BASE_SALE_DELAY_MS
        val ratio = priceGold / InfinityValue.of(fairValueGold.coerceAtLeast(1.0))
        val r = ratio.toDouble()
        // Overpricing is penalised cubically: asking twice the fair value gives 8 × 5 minutes = 40
        // minutes, while any price at or below fair value waits only the 5-minute base.
        val mult = if (r <= 1.0) 1.0 else r * r * r
        return rint(BASE_SALE_DELAY_MS.toDouble() * mult).toLong()
    }

    fun settlePlayerSales(
        listings: List<PlayerListing>,
        nowEpochMs: Long
    ): SaleSettlement {
        // A listing counts as sold once the time since listing reaches its delay, and fair value
        // is recomputed from the item on each call.
        val (sold, active) = listings.partition { listing ->
            nowEpochMs - listing.listedAtEpochMs >= saleDelayMs(listing.priceGold, fairValueGold(listing.item))
        }
        
        val netProceeds = sold.fold(InfinityValue.ZERO) { acc, l ->
            acc + calculateNetProceeds(l.priceGold)
        }

        return SaleSettlement(
            activeListings = active,
            soldListings = sold,
            netProceedsGold = netProceeds
        )
    }

    data class SaleSettlement(
        val activeListings: List<PlayerListing>,
        val soldListings: List<PlayerListing>,
        val netProceedsGold: InfinityValue
    )

    /**
     * Generates vendor listings, one per equipment slot, based on the player's highest stage.
     */
    fun generateDailyVendorItems(playerMaxStage: Int): List<MarketplaceListing> {
        val slots = EquipmentSlot.entries
        val listings = mutableListOf<MarketplaceListing>()
        val now = System.currentTimeMillis()

        /**
         * The slot's index forms the listing id, and only the first slot's listing is featured.
         */
        slots.forEachIndexed { i, slot ->
            val item = ItemGenerationEngine.generateItem(
                maxStage = playerMaxStage.coerceAtLeast(1),
                luckRating = 500.0,
                forcedSlot = slot
            )

            listings.add(
                MarketplaceListing(
                    id = "npc_vendor_item_$i",
                    sellerId = "npc_wandering_merchant",
                    sellerName = "Wandering Merchant",
                    item = item,
                    priceGold = InfinityValue.of(fairValueGold(item)),
                    priceCrystals = InfinityValue.ZERO,
                    listedTimestampMs = now,
                    isFeatured = i == 0,
                    isNpcVendor = true
                )
            )
        }

        return listings
    }
}
