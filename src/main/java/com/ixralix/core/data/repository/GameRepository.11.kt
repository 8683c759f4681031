package com.ixralix.core.data.repository

import com.ixralix.core.domain.math.EquipmentStatEvaluator
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.PlayerListing
import kotlinx.coroutines.flow.update

// This file shows part of the GameRepository class. This part handles unsocketing
// Aether cores, guild membership and gold contributions, bank deposits and withdrawals,
// and marketplace listings, all applied to the shared player profile state.
// Members used here but declared in other parts of the class:
// private val _gameState: MutableStateFlow<PlayerProfileState>
// val current: PlayerProfileState
// private fun PlayerProfileState.takeItems(ids: Set<String>): Pair<PlayerProfileState, List<EquipmentItem>>
// fun spendCurrency(gold: Double, ...): Boolean (the three further Double amounts have defaults)
// fun settleMarketplaceSales(nowEpochMs: Long = System.currentTimeMillis()): List<PlayerListing>
class GameRepository {

    fun unsocketCore(itemId: String, socketIndex: Int): Boolean {
        // MutableStateFlow.update can run this lambda more than once when another write lands
        // first, so every branch sets success and only the last run decides the return value.
        var success = false
        _gameState.update { state ->
            val resolvedItem = state.inventoryItems.find { it.id == itemId } 
                ?: state.equippedSlots.values.find { it?.id == itemId }
            
            // A negative or out-of-range socket index leaves the state unchanged and returns
            // false, the same as an unknown item id.
            if (resolvedItem != null && socketIndex >= 0 && socketIndex < resolvedItem.sockets.size) {
                val socket = resolvedItem.sockets[socketIndex]
                if (socket.isFilled) {
                    val removedCoreId = socket.modCore
                    val wipedSocket = socket.copy(
                        modCore = null,
                        modCoreStats = null
                    )
                    
                    val updatedSockets = resolvedItem.sockets.toMutableList().also { it[socketIndex] = wipedSocket }
                    val updatedItem = resolvedItem.copy(sockets = updatedSockets)
                    success = true
                    
                    // Return the removed core back into the player's core counts
                    val updatedCores = if (removedCoreId != null) {
                        // A core id missing from the map counts as 0, so the first returned core
                        // gives a count of 1.
                        state.modCores.toMutableMap().also { 
                            val current = it[removedCoreId] ?: 0
                            it[removedCoreId] = current + 1 
                        }
                    } else {
                        state.modCores
                    }

                    // Inventory is searched first, so an item id present in both inventory and an
                    // equipped slot is only changed in the inventory.
                    if (state.inventoryItems.any { it.id == itemId }) {
                        val updatedInv = state.inventoryItems.map { if (it.id == itemId) updatedItem else it }
                        state.copy(inventoryItems = updatedInv, modCores = updatedCores)
                    } else {
                        val updatedEquipped = state.equippedSlots.mapValues { if (it.value?.id == itemId) updatedItem else it.value }
                        
                        // Recalculate the equipped stats and power for the changed item
                        val aggregateStats = EquipmentStatEvaluator.aggregateEquippedStats(updatedEquipped, state.playerMaxStage)
                        // Only the equipped path refreshes cachedEquippedStats and
                        // cachedEquippedPower, so both caches stay in step with equippedSlots.
                        val assembledPower = EquipmentStatEvaluator.calculateEquippedPowerPoints(aggregateStats)
                        
                        state.copy(
                            equippedSlots = updatedEquipped, 
                            modCores = updatedCores,
                            cachedEquippedStats = aggregateStats, 
                            cachedEquippedPower = assembledPower 
                        )
                    }
                } else state
            } else state
        }
        return success
    }

    // Alias for unsocketCore
    fun unsocketModCore(itemId: String, socketIndex: Int): Boolean = unsocketCore(itemId, socketIndex)

    /**
     * Guild membership: join and leave.
     */
    fun joinGuild(guildId: String, name: String, rank: String = "MEMBER") {
        _gameState.update { state ->
            state.copy(
                guildId = guildId,
                guildName = name,
                guildRank = rank
            )
        }
    }

    fun leaveGuild() {
        _gameState.update { state ->
            state.copy(
                guildId = null,
                guildName = null,
                guildRank = null,
                guildContributionPoints = 0.0 // Contribution points are wiped on leave.
            )
        }
    }

    /**
     * Contributes gold to the player's guild if the player belongs to a guild.
     * Returns true if successful, false if the amount is not positive, gold is insufficient or not in a guild.
     */
    fun contributeGoldToGuild(goldAmount: Double): Boolean {
        // Zero, negative and unaffordable amounts and guildless players are rejected before any
        // gold moves. These checks read current outside the update that changes the state.
        if (goldAmount <= 0.0) return false
        if (current.goldBalance < InfinityValue.of(goldAmount)) return false
        if (current.guildId == null) return false // Not in a guild
        
        // Deduct gold from the player's gold balance
        if (!spendCurrency(goldAmount)) return false
        
        // Add to the player's guild contribution points
        _gameState.update { state ->
            state.copy(
                guildContributionPoints = state.guildContributionPoints + goldAmount
            )
        }
        // Points rise one for one with gold, so contributing 250.0 gold adds 250.0 points.
        return true
    }

    /**
     * Moves an inventory item into the bankEquipment collection if the bank has room.
     */
    fun depositToBank(item: EquipmentItem): Boolean {
        var success = false
        // As with the other update lambdas here, the flag is set in every branch because the
        // lambda may rerun.
        _gameState.update { state ->
            if (state.bankEquipment.size >= state.maxBankCapacity) {
                success = false
                state
            } else {
                // Matching is by id only. The item passed in is the one stored in the bank, not
                // the inventory copy.
                val inInvItems = state.inventoryItems.any { it.id == item.id }
                
                if (inInvItems) {
                    success = true
                    val updatedInv = state.inventoryItems.filter { it.id != item.id }
                    // Removal from inventory and addition to the bank happen in one copy, so the
                    // item is never held in both or in neither.
                    return@update state.copy(
                        inventoryItems = updatedInv,
                        bankEquipment = state.bankEquipment + item
                    )
                }
                success = false
                state
            }
        }
        return success
    }

    fun withdrawFromBank(item: EquipmentItem): Boolean {
        var success = false
        // A full inventory refuses the withdrawal even when the item is in the bank.
        _gameState.update { state ->
            if (state.inventoryItems.size >= state.maxInventoryCapacity) {
                success = false
                state
            } else {
                val isInBank = state.bankEquipment.any { it.id == item.id }
                if (isInBank) {
                    success = true
                    val updatedBank = state.bankEquipment.filter { it.id != item.id }
                    return@update state.copy(
                        bankEquipment = updatedBank,
                        inventoryItems = state.inventoryItems + item
                    )
                }
                success = false
                state
            }
        }
        return success
    }

    /**
     * Buys a marketplace item, subject to the current gold balance and free inventory slots.
     * Returns true if the transaction completed successfully.
     */
    fun buyMarketplaceItem(item: EquipmentItem, priceGold: Double): Boolean {
        if (priceGold <= 0.0) return false
        if (current.goldBalance < InfinityValue.of(priceGold)) return false
        if (current.inventoryItems.size >= current.maxInventoryCapacity) return false

        // Only add the item once the gold has actually been spent
        return if (spendCurrency(priceGold)) {
            // Reached only when spendCurrency returned true, so a failed charge never adds the
            // item.
            _gameState.update { state ->
                state.copy(
                    inventoryItems = state.inventoryItems + item
                )
            }
            true
        } else false
    }

    fun listItemForSale(itemId: String, priceGold: Double): Boolean {
        if (priceGold <= 0.0) return false
        var listed = false
        _gameState.update { state ->
            // Remove the item from the player's holdings
            val (afterTake, retrievedItems) = state.takeItems(setOf<String>(itemId))
            
            // An empty result from takeItems means the player does not hold the id, and the
            // original state is kept.
            val deducted = retrievedItems.firstOrNull()
            if (deducted == null) {
                listed = false
                return@update state
            }
            
            // The listing id is built from the item id, so item "sw_01" gives listing
            // "listing_sw_01".
            val updatedListings = state.activeListings + PlayerListing(
                id = "listing_${deducted.id}",
                item = deducted,
                priceGold = InfinityValue.of(priceGold),
                timestamp = System.currentTimeMillis()
            )
            
            listed = true
            // afterTake, not state, is the base, so the item leaves the holdings in the same write
            // that lists it. activeListingCount is kept equal to the list size.
            afterTake.copy(
                activeListingCount = updatedListings.size,
                activeListings = updatedListings
            )
        }
        return listed
    }

    fun cancelListing(listingId: String): Boolean {
        var cancelled = false
        // The listing is only found by its listing id, not by item id.
        _gameState.update { state ->
            val targetListing = state.activeListings.find { it.id == listingId }
            if (targetListing == null) {
                cancelled = false
                return@update state
            }
            
            // Verify bag space before withdrawing
            if (state.inventoryItems.size >= state.maxInventoryCapacity) {
                cancelled = false
                return@update state
            }
            
            cancelled = true
            val updatedListings = state.activeListings.filter { it.id != listingId }
            
            // The listing is removed and its item returned in one copy. With a full bag the
            // listing stays active.
            state.copy(
                inventoryItems = state.inventoryItems + targetListing.item,
                activeListingCount = updatedListings.size,
                activeListings = updatedListings
            )
        }
        return cancelled
    }

}
