package com.ixralix.core.data.repository

import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.domain.engine.AstralEngine
import com.ixralix.core.domain.engine.StarlightForgeEngine
import com.ixralix.core.domain.math.EquipmentStatEvaluator
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.math.InventoryFullException
import com.ixralix.core.domain.math.TransmutationEngine
import com.ixralix.core.domain.math.TransmuteResult
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.EquipmentSlot
import com.ixralix.core.domain.model.StarlightCoreType
import kotlinx.coroutines.flow.update

// Changes the player's equipment, inventory, transmutation, astral node and Starlight core
// state through atomic updates of the shared profile flow.
class GameRepository {

    // ── Mutations ─────────────────────────────────────────────────────────
    // All are atomic via MutableStateFlow.update().

    /**
     * Replaces a single item in both the equipped slots and the inventory list
     * with [updated], without disturbing any other part of the profile.
     */
    fun replaceItem(updated: EquipmentItem) {
        _gameState.update { state ->
            val newMap = state.equippedSlots.mapValues { (_, item) ->
                if (item?.id == updated.id) updated else item
            }
            // Recomputed from the new map because the replaced item may be equipped and change the
            // totals.
            val aggregate = EquipmentStatEvaluator.aggregateEquippedStats(newMap, state.playerMaxStage)
            // The inventory copy keeps the lock flag of the entry it replaces, while the equipped
            // copy takes [updated] as given.
            val inv = state.inventoryItems.map { if (it.id == updated.id) updated.copyWithLockState(state) else it }
            val pp = EquipmentStatEvaluator.calculateEquippedPowerPoints(aggregate)
            state.copy(equippedSlots = newMap, inventoryItems = inv, equippedAggregate = aggregate, equippedPowerPoints = pp)
        }
    }

    /** Keeps the locked state of the matching inventory entry. */
    private fun EquipmentItem.copyWithLockState(state: PlayerProfileState): EquipmentItem {
        val original = state.inventoryItems.find { it.id == id } ?: return this
        return copy(isLocked = original.isLocked)
    }

    /**
     * Deducts the given currency amounts from the player's balances.
     * Does nothing if any balance would go below zero.
     *
     * @return true if the deduction was applied, false if already insolvent.
     */
    fun spendCurrency(
        gold: Double = 0.0,
        shards: Double = 0.0,
        transmuteGems: Double = 0.0,
        crystals: Double = 0.0,
    ): Boolean {
        // Converted once, outside the update block, so a rerun of the block does not repeat the
        // conversions.
        val aGold = InfinityValue.of(gold)
        val aShards = InfinityValue.of(shards)
        val aTransmuteGems = InfinityValue.of(transmuteGems)
        val aCrystals = InfinityValue.of(crystals)
        var spent = false
        _gameState.update { state ->
            spent = false
            if (
                state.goldBalance >= aGold &&
                state.shardBalance >= aShards &&
                state.transmuteGemsBalance >= aTransmuteGems &&
                state.crystalBalance >= aCrystals
            ) {
                spent = true
                state.copy(
                    goldBalance = state.goldBalance - aGold,
                    shardBalance = state.shardBalance - aShards,
                    transmuteGemsBalance = state.transmuteGemsBalance - aTransmuteGems,
                    crystalBalance = state.crystalBalance - aCrystals,
                )
            } else state
        }
        return spent
    }

    fun equipItem(item: EquipmentItem) {
        _gameState.update { state ->
            val newEquippedMap =
                try {
                    EquipmentStatEvaluator.equipItem(
                        currentEquipped = state.equippedSlots,
                        inventorySize = state.inventoryItems.size,
                        capacity = state.maxInventoryCapacity,
                        newItem = item,
                    )
                } catch (e: InventoryFullException) {
                    // A full inventory leaves the profile unchanged.
                    return@update state
                }

            // Items displaced from the new item's slots are read from the old map. A multi-slot
            // item appears once per slot it occupies, so distinctBy keeps one inventory entry per
            // item.
            val replacedItems =
                item.occupiedSlots
                    .mapNotNull { state.equippedSlots[it] }
                    .distinctBy { it.id }
            // The equipped item leaves the inventory by id, and displaced items are appended.
            val newInventory =
                state.inventoryItems.filter { it.id != item.id } + replacedItems
            val newAggregate =
                EquipmentStatEvaluator.aggregateEquippedStats(newEquippedMap, state.playerMaxStage)
            val newPP = EquipmentStatEvaluator.calculateEquippedPowerPoints(newAggregate)
            state.copy(
                equippedSlots = newEquippedMap,
                inventoryItems = newInventory,
                equippedAggregate = newAggregate,
                equippedPowerPoints = newPP,
            )
        }
    }

    fun unequipSlot(slot: EquipmentSlot) {
        _gameState.update { state ->
            val item = state.equippedSlots[slot] ?: return@update state
            // The unequipped item goes back into the inventory, so a full inventory leaves
            // everything equipped.
            if (state.inventoryItems.size < state.maxInventoryCapacity) {
                val newEquippedState =
                    state.equippedSlots.toMutableMap().apply {
                        // Clears every slot the item occupies, not only [slot].
                        item.occupiedSlots.forEach { this[it] = null }
                    }
                val newAggregate =
                    EquipmentStatEvaluator.aggregateEquippedStats(newEquippedState, state.playerMaxStage)
                val newPP = EquipmentStatEvaluator.calculateEquippedPowerPoints(newAggregate)
                state.copy(
                    equippedSlots = newEquippedState,
                    equippedAggregate = newAggregate,
                    equippedPowerPoints = newPP,
                    inventoryItems = state.inventoryItems + item,
                )
            } else {
                state
            }
        }
    }

    /**
     * Bulk transmutes the given [items]: removes them from inventory, calculates
     * all resource yields via [TransmutationEngine], and applies them to the
     * player's resource wallet. Nothing changes if the crystal balance can't
     * cover the cost.
     */
    fun transmuteItems(items: List<EquipmentItem>): StarlightCoreType? {
        // An empty list returns before touching the state.
        if (items.isEmpty()) return null
        _gameState.update { state ->
            val ids = items.map { it.id }.toHashSet()
            // Only ids found in the inventory are removed. If none match, the state stays as it
            // was.
            val (stateAfterRemoval, removedGear) = state.takeItems(ids)
            if (removedGear.isEmpty()) return@update state

            val result: TransmuteResult = TransmutationEngine.evaluateBulkTransmutation(removedGear)
            val totalCrystalCost = InfinityValue.of(result.astralCrystalCost)
            // Checked against the state before removal. Returning `state` here also discards the
            // removal.
            if (state.crystalBalance < totalCrystalCost) return@update state

            val nextAstral =
                if (result.stardustYield > 0.0) {
                    AstralEngine.earnStardust(InfinityValue.of(result.stardustYield), state.astralState)
                } else {
                    state.astralState
                }

            // Inventory, modFragments and modCores come from stateAfterRemoval; the balances come
            // from the original state plus the yields.
            state.copy(
                inventoryItems = stateAfterRemoval.inventoryItems,
                crystalBalance = state.crystalBalance - totalCrystalCost,
                rariteBalance = state.rariteBalance + InfinityValue.of(result.rariteYield),
                epiciteBalance = state.epiciteBalance + InfinityValue.of(result.epiciteYield),
                legoneBalance = state.legoneBalance + InfinityValue.of(result.legoneYield),
                pristoneBalance = state.pristoneBalance + InfinityValue.of(result.pristoneYield),
                astralState = nextAstral,
                modFragments = stateAfterRemoval.modFragments,
                modCores = stateAfterRemoval.modCores,
            )
        }
        return null
    }

    fun unlockAstralNode(nodeId: String): Boolean {
        var unlocked = false
        _gameState.update { state ->
            val nextAstral = AstralEngine.unlockNode(nodeId, state.astralState)
            // Counts as unlocked only when unlockNode returns a state that is both a different
            // object and unequal to the current one.
            unlocked = nextAstral !== state.astralState && nextAstral != state.astralState
            if (unlocked) {
                state.copy(astralState = nextAstral)
            } else {
                state
            }
        }
        return unlocked
    }

    fun upgradeStarlightCore(type: StarlightCoreType): Boolean {
        var upgraded = false
        _gameState.update { state ->
            upgraded = false
            val gate = StarlightForgeEngine.upgradeBlock(
                type = type,
                state = state.starlightForge,
                stardust = state.astralState.stardust,
                rariteShards = state.rariteBalance,
                epiciteShards = state.epiciteBalance,
                legoneShards = state.legoneBalance,
                pristoneShards = state.pristoneBalance,
            )
            // A non-null gate blocks the upgrade, and nothing is spent.
            if (gate != null) return@update state
            // Read before upgradeCore so the costs charged are those of the current level.
            val level = StarlightForgeEngine.coreLevel(state.starlightForge, type)
            val dustCost = InfinityValue.of(StarlightForgeEngine.dustUpgradeCost(level))
            val gemCost = StarlightForgeEngine.gemUpgradeCost(type, level)
            upgraded = true
            state.copy(
                starlightForge = StarlightForgeEngine.upgradeCore(type, state.starlightForge),
                astralState = state.astralState.copy(stardust = state.astralState.stardust - dustCost),
                rariteBalance = state.rariteBalance - InfinityValue.of(gemCost.rarite),
                epiciteBalance = state.epiciteBalance - InfinityValue.of(gemCost.epicite),
                legoneBalance = state.legoneBalance - InfinityValue.of(gemCost.legone),
                pristoneBalance = state.pristoneBalance - InfinityValue.of(gemCost.pristone),
            )
        }
        return upgraded
    }

    fun socketStarlightCore(type: StarlightCoreType) {
        _gameState.update { state ->
            if (StarlightForgeEngine.coreLevel(state.starlightForge, type) <= 0) return@update state
            state.copy(
                starlightForge = StarlightForgeEngine.socketCore(type, state.starlightForge),
            )
        }
    }
}
