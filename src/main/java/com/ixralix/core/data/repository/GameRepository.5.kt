package com.ixralix.core.data.repository

import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.domain.engine.AutoScrapFilter
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.math.TransmutationEngine
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.core.domain.sidegames.CharacterLocation
import com.ixralix.core.domain.sidegames.SideGameStatBus
import com.ixralix.core.domain.sidegames.fishing.FishingMath
import com.ixralix.core.domain.sidegames.getGoverningMastery
import com.ixralix.core.domain.sidegames.running.RunningMath
import kotlinx.coroutines.flow.update
import kotlin.random.Random

class GameRepository {

    /**
     * Holds no members.
     */
    private companion object

    /**
     * Settles a deployed character's activity location into the profile.
     * Returns the state unchanged when the location pays nothing passively.
     */
    private fun settleDeployed(
        state: PlayerProfileState,
        location: CharacterLocation,
        stats: SideGameStatBus.ActivityStats,
        elapsedSeconds: Double
    ): PlayerProfileState = when (location) {
        is CharacterLocation.SideGame -> when (location.activity) {
            ActivityId.FISHING -> {
                // No recorded high score is treated as 0.0.
                val gold = InfinityValue.of(
                    FishingMath.idleGoldYield(
                        highScore = state.activityHighScores[ActivityId.FISHING]?.score ?: 0.0,
                        liveStats = stats,
                        elapsedSeconds = elapsedSeconds
                    )
                )
                // Zero or negative yield returns the same state, so statistics never record an
                // empty payout.
                if (gold.isPositive) {
                    state.copy(
                        goldBalance = state.goldBalance + gold,
                        characterStatistics = state.characterStatistics.recordCurrencyEarned(gold = gold)
                    )
                } else state
            }
            ActivityId.RUNNING -> {
                val crystals = RunningMath.idleCrystalYield(
                    highScore = state.activityHighScores[ActivityId.RUNNING]?.score ?: 0.0,
                    liveStats = stats,
                    elapsedSeconds = elapsedSeconds
                )
                if (crystals.isPositive) {
                    // Crystals also raise the ascension total earned, which gold has no
                    // counterpart for.
                    state.copy(
                        crystalBalance = state.crystalBalance + crystals,
                        ascensionState = state.ascensionState.copy(
                            totalCrystalsEarned = state.ascensionState.totalCrystalsEarned + crystals
                        ),
                        characterStatistics = state.characterStatistics.recordCurrencyEarned(crystals = crystals)
                    )
                } else state
            }
            // These side-games have no idle yield.
            ActivityId.ROGUELIKE,
            ActivityId.SMITHING,
            ActivityId.COOKING -> state
        }
        is CharacterLocation.Zone -> settleZoneInto(
            state = state,
            location = location.zone,
            stats = stats,
            elapsedSeconds = elapsedSeconds,
            masteryLevel = state.masteryTracks[location.zone.getGoverningMastery()]?.level ?: 1,
            progressNudge = { Random.nextDouble() }
        ).first
        is CharacterLocation.Arena -> state
    }

    /**
     * Removes the unlocked ids among [ids] from the inventory, banking
     * their fragments/cores, and returns the removed items. Pure, so it
     * can run inside the update loops of [consumeItems], [scrapItem] and
     * [scrapMatching].
     */
    private fun takeItems(
        state: PlayerProfileState,
        ids: Set<String>
    ): Pair<PlayerProfileState, List<EquipmentItem>> {
        // Locked items are never taken, even when their id is requested; unknown ids are ignored.
        val taken = state.inventoryItems.filter { it.id in ids && !it.isLocked }
        // No match leaves the state instance untouched, so the caller's update commits the same
        // value.
        if (taken.isEmpty()) return state to emptyList()
        val takenIds = taken.mapTo(HashSet()) { it.id }
        val fragmentYield = TransmutationEngine.calculateBatchModFragmentsYield(taken)
        val extractedCores = TransmutationEngine.extractSocketedModCores(taken)
        
        val updatedFragments = state.modFragments.toMutableMap()
        // Each yield is added with toInt, so any fraction is truncated before it is banked.
        fragmentYield.forEach { (modId, amount) ->
            updatedFragments[modId] = (updatedFragments[modId] ?: 0) + amount.toInt()
        }
        
        val updatedCores = state.modCores.toMutableMap()
        // Every extracted core adds one to its count, so duplicates in the list stack.
        extractedCores.forEach { core ->
            updatedCores[core] = (updatedCores[core] ?: 0) + 1
        }
        
        val newState = state.copy(
            inventoryItems = state.inventoryItems.filterNot { it.id in takenIds },
            modFragments = updatedFragments,
            modCores = updatedCores
        )
        return newState to taken
    }

    /**
     * Removes the given unlocked inventory items, banking fragments + cores,
     * in one atomic update. Returns the items actually removed.
     */
    fun consumeItems(itemIds: Set<String>): List<EquipmentItem> {
        if (itemIds.isEmpty()) return emptyList()
        var taken: List<EquipmentItem> = emptyList()
        _gameState.update { state ->
            val (newState, items) = takeItems(state, itemIds)
            // Overwritten on every attempt, so after update returns it holds the items from the
            // attempt that committed, not from a discarded retry.
            taken = items
            newState
        }
        return taken
    }

    /**
     * Flips the lock on a specific item in inventory OR equipped slots and
     * returns the NEW lock state (true = locked). The flip is computed from
     * the value read in the CAS closure, so the returned state is exactly
     * the one that committed. Returns false when no item has [itemId].
     */
    fun toggleItemLock(itemId: String): Boolean {
        var newLockState = false
        // Reset on every attempt, because update can rerun this block after a lost race; otherwise
        // a retry that no longer finds the item would return the earlier attempt's value.
        _gameState.update { state ->
            newLockState = false
            val inInventory = state.inventoryItems.any { it.id == itemId }
            val equipped = state.equippedSlots.values.filterNotNull().find { it.id == itemId }
            // Inventory is checked first, so if an id is both held and worn, only the inventory
            // copy flips.
            val targetItem = state.inventoryItems.find { it.id == itemId } ?: equipped
                ?: return@update state

            newLockState = !targetItem.isLocked
            if (inInventory) {
                state.copy(
                    inventoryItems = state.inventoryItems.map {
                        if (it.id == itemId) it.copy(isLocked = newLockState) else it
                    }
                )
            } else {
                state.copy(
                    equippedSlots = state.equippedSlots.mapValues { (_, worn) ->
                        if (worn?.id == itemId) worn.copy(isLocked = newLockState) else worn
                    }
                )
            }
        }
        return newLockState
    }

    /**
     * Scraps one unlocked inventory item, banking its fragments and cores.
     * Returns whether the item was removed.
     */
    fun scrapItem(itemId: String): Boolean {
        var removed: List<EquipmentItem> = emptyList()
        _gameState.update { state ->
            val (newState, items) = takeItems(state, setOf(itemId))
            // As in consumeItems, only the committed attempt's result survives a retry.
            removed = items
            newState
        }
        return removed.isNotEmpty()
    }

    /** Scraps every common inventory item in one atomic update. */
    fun scrapAllCommonItems(): Int = scrapMatching(AutoScrapFilter.COMMONS_ONLY)

    /** Sets the auto-scrap switch and the filter it applies. */
    fun setAutoScrapRule(enabled: Boolean, filter: AutoScrapFilter) {
        _gameState.update {
            it.copy(autoScrapEnabled = enabled, autoScrapFilter = filter)
        }
    }

    /** Turns the switch warnings on or off. */
    fun setSwitchWarningsEnabled(enabled: Boolean) {
        _gameState.update { it.copy(switchWarningsEnabled = enabled) }
    }

    /** Marks the heal bubble as claimed; a no-op once it is. */
    fun markHealBubbleClaimed() {
        _gameState.update { state ->
            if (state.hasClaimedHealBubble) state else state.copy(hasClaimedHealBubble = true)
        }
    }

    /** Records [noteId] as seen, once. */
    fun markUnlockNoteSeen(noteId: String) {
        _gameState.update { state ->
            if (noteId in state.seenUnlockNotes) state
            else state.copy(seenUnlockNotes = state.seenUnlockNotes + noteId)
        }
    }

    /**
     * Scraps every unlocked inventory item matching [filter] in one atomic
     * update, paying two shards per base level. Returns the number of items
     * scrapped.
     */
    fun scrapMatching(filter: AutoScrapFilter): Int {
        // An inert filter returns before touching state, so no update is issued.
        if (filter.isInert) return 0
        var removedCount = 0
        _gameState.update { state ->
            val ids = state.inventoryItems.filter(filter::matches).mapTo(HashSet()) { it.id }
            val (newState, removed) = takeItems(state, ids)
            // Set before the early return so a retry that finds nothing reports 0 rather than an
            // earlier attempt's count.
            removedCount = removed.size
            if (removed.isEmpty()) return@update state
            // Two shards per base level, e.g. base levels 3 and 5 pay (3 + 5) × 2 = 16 shards.
            val shards = InfinityValue.of(removed.sumOf { it.baseLevel * 2.0 })
            newState.copy(
                shardBalance = newState.shardBalance + shards,
                characterStatistics = newState.characterStatistics.recordCurrencyEarned(shards = shards)
            )
        }
        return removedCount
    }

}
