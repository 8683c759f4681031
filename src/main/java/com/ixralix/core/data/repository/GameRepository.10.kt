package com.ixralix.core.data.repository

import com.ixralix.core.domain.math.EquipmentStatEvaluator
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.math.SymbioticLeveling
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.EquipmentModId
import com.ixralix.core.domain.model.StarlightCoreRarity
import com.ixralix.core.domain.model.StarlightCoreType

class GameRepository {

    fun levelUpSymbiotic(itemId: String, levelsToUnlock: Int): SymbioticLevelOutcome {
        while (true) {
            val current = _gameState.value
            // Bag items are searched before equipped slots. When the state is rebuilt, both places
            // are updated by id.
            val item = current.inventoryItems.find { it.id == itemId }
                ?: current.equippedSlots.values.find { it?.id == itemId }
                ?: return SymbioticLevelOutcome.Failed("Item not found.")
            if (!item.isSymbiotic()) return SymbioticLevelOutcome.Failed("Item is not Symbiotic.")
            val max = SymbioticLeveling.availablePendingLevels(item, current.playerMaxStage)
            if (max <= 0) return SymbioticLevelOutcome.Failed("Max stage level () already unlocked.")
            // A request below 1 still unlocks one level, and one above max is clamped, e.g. 10
            // requested with max 3 unlocks 3. The max <= 0 return above keeps this range
            // non-empty, which coerceIn requires.
            val actual = levelsToUnlock.coerceIn(1, max)
            val tier = SymbioticLeveling.gemTier(item.rarity)
            val cost = SymbioticLeveling.levelUpCost(item.symbioticUnlockedLevel, actual)
            if (gemBalanceFor(current, tier) < InfinityValue.of(cost)) {
                return SymbioticLevelOutcome.Failed("Need   gems.")
            }
            val updated = item.copy(symbioticUnlockedLevel = item.symbioticUnlockedLevel + actual)
            // Stats and power points are rebuilt from the equipped slots alone, even when the item
            // was found only in the bag.
            val newSlots = current.equippedSlots.mapValues { (_, equipped) ->
                if (equipped?.id == itemId) updated else equipped
            }
            val summary = EquipmentStatEvaluator.aggregateEquippedStats(newSlots, current.playerMaxStage)
            val pts = EquipmentStatEvaluator.calculateEquippedPowerPoints(summary)
            // Every balance passes through gemSpend with the item's tier and that balance's
            // rarity, and gemSpend decides which balance is debited.
            val newState = current.copy(
                inventoryItems = current.inventoryItems.map { if (it.id == itemId) updated else it },
                equippedSlots = newSlots,
                equippedStats = summary,
                equippedPowerPoints = pts,
                rariteBalance = current.rariteBalance - gemSpend(tier, StarlightCoreRarity.RARE, cost),
                epiciteBalance = current.epiciteBalance - gemSpend(tier, StarlightCoreRarity.EPIC, cost),
                legoneBalance = current.legoneBalance - gemSpend(tier, StarlightCoreRarity.LEGENDARY, cost),
                pristoneBalance = current.pristoneBalance - gemSpend(tier, StarlightCoreRarity.PRISMATIC, cost)
            )
            // compareAndSet succeeds only if no other write replaced the state since it was read.
            // Otherwise the loop re-reads and re-checks item, level and gem balance, so gems are
            // never spent against a stale snapshot.
            if (_gameState.compareAndSet(current, newState)) {
                // The reported level is the item's total: base level plus all unlocked symbiotic
                // levels.
                return SymbioticLevelOutcome.Success(updated, updated.baseLevel + updated.symbioticUnlockedLevel)
            }
        }
    }

    /**
     * Crafts one mod core from 100 fragments. Returns false if fragments are insufficient.
     * Atomically CAS's the state so concurrent callers don't double-spend.
     */
    fun craftModCore(modId: EquipmentModId): Boolean {
        while (true) {
            val current = _gameState.value
            val shards = current.modFragments[modId] ?: 0
            if (shards < 100) return false
            val newFragments = current.modFragments.toMutableMap().apply {
                // For example, 250 fragments become 150 and the core count rises by one. An exact
                // 100 leaves a zero entry rather than removing the key.
                this[modId] = shards - 100
            }
            val newCores = current.modCores.toMutableMap().apply {
                this[modId] = (this[modId] ?: 0) + 1
            }
            val newState = current.copy(modFragments = newFragments, modCores = newCores)
            if (_gameState.compareAndSet(current, newState)) return true
            // CAS failed — another writer beat us; retry from fresh state.
        }
    }

    /**
     * Fills an unlocked, empty socket with one of the player's crafted mod cores.
     * Returns false if: no cores owned, item/socket not found, socket locked, or socket occupied.
     * CAS-retry pattern — safe against concurrent callers.
     */
    fun socketModCore(itemId: String, socketIndex: Int, modId: EquipmentModId): Boolean {
        while (true) {
            val current = _gameState.value
            val coreCount = current.modCores[modId] ?: 0
            if (coreCount < 1) return false
            val bagItem = current.inventoryItems.find { it.id == itemId }
            val equippedItem = current.equippedSlots.values.find { it?.id == itemId }
            val target: EquipmentItem = bagItem ?: equippedItem ?: return false
            if (socketIndex !in target.sockets.indices) return false
            val socket = target.sockets[socketIndex]
            if (!socket.isUnlocked || socket.isFilled) return false
            val newSocket = socket.copy(modId = modId)
            val newSockets = target.sockets.toMutableList().also { it[socketIndex] = newSocket }
            val updated = target.copy(sockets = newSockets)
            val newCoreMap = current.modCores.toMutableMap().also {
                val remaining = coreCount - 1
                // A count reaching zero drops the key. Readers treat an absent key as zero, so
                // this agrees with craftModCore, which leaves a zero entry.
                if (remaining > 0) it[modId] = remaining else it.remove(modId)
            }
            // Only equipped items feed equippedStats, so a bag item changes without a stat
            // recompute.
            val newState = if (bagItem != null) {
                current.copy(
                    inventoryItems = current.inventoryItems.map { if (it.id == itemId) updated else it },
                    modCores = newCoreMap
                )
            } else {
                val newSlots = current.equippedSlots.mapValues { (_, e) -> if (e?.id == itemId) updated else e }
                val summary = EquipmentStatEvaluator.aggregateEquippedStats(newSlots, current.playerMaxStage)
                val pts = EquipmentStatEvaluator.calculateEquippedPowerPoints(summary)
                current.copy(
                    equippedSlots = newSlots,
                    equippedStats = summary,
                    equippedPowerPoints = pts,
                    modCores = newCoreMap
                )
            }
            if (_gameState.compareAndSet(current, newState)) return true
            // CAS failed — another writer beat us; retry from fresh state.
        }
    }
    /**
     * Socket a Star Core of type [starCore] into socket [socketIndex] of [itemId].
     * Requires: the core has at least level 1 in the Starlight Forge, socket is unlocked and empty,
     * and no socket across all items already holds the same starCore type.
     * Returns true on success. CAS-safe.
     */
    fun socketStarCore(itemId: String, socketIndex: Int, starCore: StarlightCoreType): Boolean {
        while (true) {
            val current  = _gameState.value
            val coreLvl  = current.starlightForge.coreLevels[starCore] ?: 0
            if (coreLvl < 1) return false
            // Check no other socket already has this core type.
            val allSockets = (current.inventoryItems + current.equippedSlots.values.filterNotNull())
                .flatMap { it.sockets }
            // This scan covers every socket in the bag and in equipped slots, including the
            // target's own. It runs before the target is looked up, so a type already placed
            // anywhere fails even for an unknown item.
            if (allSockets.any { it.starCore == starCore }) return false
            val bagItem      = current.inventoryItems.find { it.id == itemId }
            val equippedItem = current.equippedSlots.values.find { it?.id == itemId }
            val target       = bagItem ?: equippedItem ?: return false
            if (socketIndex !in target.sockets.indices) return false
            val socket = target.sockets[socketIndex]
            if (!socket.isUnlocked || socket.isFilled) return false
            val newSocket  = socket.copy(starCore = starCore)
            val newSockets = target.sockets.toMutableList().also { it[socketIndex] = newSocket }
            val updated    = target.copy(sockets = newSockets)
            // The forge level is only checked, never reduced. A star core is limited by the
            // uniqueness rule rather than consumed.
            val newState = if (bagItem != null) {
                current.copy(inventoryItems = current.inventoryItems.map {
                    if (it.id == itemId) updated else it
                })
            } else {
                val newSlots = current.equippedSlots.mapValues { (_, e) ->
                    if (e?.id == itemId) updated else e
                }
                val summary = EquipmentStatEvaluator.aggregateEquippedStats(newSlots, current.playerMaxStage)
                val pts     = EquipmentStatEvaluator.calculateEquippedPowerPoints(summary)
                current.copy(equippedSlots = newSlots, equippedStats = summary, equippedPowerPoints = pts)
            }
            if (_gameState.compareAndSet(current, newState)) return true
        }
    }
}
