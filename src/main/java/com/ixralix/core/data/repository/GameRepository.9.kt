package com.ixralix.core.data.repository

import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.domain.math.EquipmentStatEvaluator
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.math.RollPlan
import com.ixralix.core.domain.math.rerollUntil
import com.ixralix.core.domain.math.SubstatLeveling
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.StarlightCoreRarity
import kotlinx.coroutines.flow.update

class GameRepository {

    /**
     * Auto-reroll a single item's substats until [plan]'s targets are met, the
     * budget runs out, or [maxAttempts] / the [shouldStop] signal halts it.
     * The reroll loop runs on a snapshot of the item; the shards spent are
     * settled once against the live state AFTER the loop.
     *
     * The plan's budget is also CLAMPED to the player's current shard balance,
     * so the run stops as soon as the wallet can no longer cover another tick.
     */
    fun rerollItemSubstatsBatch(
        item: EquipmentItem,
        plan: RollPlan,
        maxAttempts: Int,
        shouldStop: () -> Boolean,
    ): BatchReforgeOutcome {
        val current = _gameState.value
        val fresh = current.inventoryItems.find { it.id == item.id }
            ?: current.equippedSlots.values.firstOrNull { it?.id == item.id }
            ?: return BatchReforgeOutcome.Failed("Item not found.")

        // Never promise the optimizer more shards than the player owns.
        val walletShards = current.shardBalance.toDouble()
        // A non-finite balance, such as an infinite wallet, becomes Double.MAX_VALUE, so minOf
        // leaves the plan's own budget in charge instead of capping it to infinity or NaN.
        val affordable = if (walletShards.isFinite()) walletShards else Double.MAX_VALUE
        val affordablePlan = plan.copy(
            budgetShards = minOf(plan.normalised().budgetShards, affordable),
        )

        // This runs outside the state update, on the snapshot `fresh`. The live state can change
        // meanwhile, which is why the item and balance are checked again when settling.
        val outcome = rerollUntil(
            item = fresh,
            plan = affordablePlan,
            costPerReroll = { it.reforgeCostShards() },
            shouldStop = shouldStop,
            maxAttempts = maxAttempts,
            reroll = { draft -> EquipmentStatEvaluator.rerollSubstats(draft) },
        )

        // With zero attempts nothing was spent, so state is left untouched and the unchanged item
        // is reported as a success.
        if (outcome.attempts == 0) {
            return BatchReforgeOutcome.Success(
                item = outcome.item,
                stop = outcome.stop,
                attempts = 0,
                spentShards = 0.0,
            )
        }

        // Settle the shards once for the entire run.
        val totalCost = InfinityValue.of(outcome.spent)
        // update can run its lambda more than once, so every branch reassigns result and the last
        // run's value is returned.
        var result: BatchReforgeOutcome = BatchReforgeOutcome.Failed("Item not found.")
        _gameState.update { state ->
            val live = state.inventoryItems.find { it.id == fresh.id }
                ?: state.equippedSlots.values.firstOrNull { it?.id == fresh.id }
            // If the item was removed during the run, nothing is charged and the rerolled item is
            // thrown away.
            if (live == null) {
                result = BatchReforgeOutcome.Failed("Item not found.")
                return@update state
            }
            // The balance may have dropped since the snapshot. The whole run is then rejected and
            // its rerolls discarded; it is never partly charged.
            if (state.shardBalance < totalCost) {
                result = BatchReforgeOutcome.Failed("Not enough shards to settle this run.")
                return@update state
            }
            // The slot map is rebuilt first so the aggregate and power points below are computed
            // from the rerolled item.
            val nextEquipped = state.equippedSlots.mapValues { (_, equipped) ->
                if (equipped?.id == live.id) outcome.item else equipped
            }
            val nextStats = EquipmentStatEvaluator.aggregateEquippedStats(nextEquipped, state.playerMaxStage)
            result = BatchReforgeOutcome.Success(
                item = outcome.item,
                stop = outcome.stop,
                attempts = outcome.attempts,
                spentShards = outcome.spent,
            )
            state.copy(
                shardBalance = state.shardBalance - totalCost,
                inventoryItems = state.inventoryItems.map {
                    // The item is replaced wherever its id appears, whether in inventory, in an
                    // equipped slot, or both.
                    if (it.id == live.id) outcome.item else it
                },
                equippedSlots = nextEquipped,
                equippedStatsAggregate = nextStats,
                equippedPowerPoints = EquipmentStatEvaluator.calculateEquippedPowerPoints(nextStats),
            )
        }

        return result
    }

    /** Toggle the lock on substat [substatIndex]. */
    fun toggleSubstatLock(itemId: String, substatIndex: Int) {
        _gameState.update { state ->
            val item = state.inventoryItems.find { it.id == itemId }
                ?: state.equippedSlots.values.firstOrNull { it?.id == itemId }
                ?: return@update state
            // The index refers to normalizedSubstats, and that whole normalized list is written
            // back as the item's substats.
            val substats = item.normalizedSubstats
            // An unknown item or an out-of-range index leaves state unchanged with no signal.
            if (substatIndex !in substats.indices) return@update state
            val newSubstats = substats.toMutableList()
            newSubstats[substatIndex] =
                newSubstats[substatIndex].copy(locked = !newSubstats[substatIndex].locked)
            val updatedItem = item.copy(substats = newSubstats)
            state.copy(
                inventoryItems = state.inventoryItems.map { if (it.id == itemId) updatedItem else it },
                equippedSlots = state.equippedSlots.mapValues { (_, eq) ->
                    if (eq?.id == itemId) updatedItem else eq
                },
            )
        }
    }

    /** Level up one substat by spending gems of matching tier. */
    fun levelUpSubstat(itemId: String, substatIndex: Int): SubstatLevelOutcome {
        // update may retry this lambda, so each exit path sets outcome again.
        var outcome: SubstatLevelOutcome = SubstatLevelOutcome.Failed("Item not found.")
        _gameState.update { state ->
            val item = state.inventoryItems.find { it.id == itemId }
                ?: state.equippedSlots.values.firstOrNull { it?.id == itemId }
                ?: run {
                    outcome = SubstatLevelOutcome.Failed("Item not found.")
                    return@update state
                }
            val substats = item.normalizedSubstats
            if (substatIndex !in substats.indices) {
                outcome = SubstatLevelOutcome.Failed("No such substat.")
                return@update state
            }
            val sub = substats[substatIndex]
            val tier = SubstatLeveling.gemTier(sub.rarity)
            // The cost is priced from the current level, before the increment below.
            val cost = SubstatLeveling.levelUpCost(sub.rarity, sub.substatLevel)
            val balance = gemBalanceFor(state, tier)
            if (balance < InfinityValue.of(cost.toDouble())) {
                // toInt drops any fraction of the cost in this message.
                outcome = SubstatLevelOutcome.Failed("Need ${cost.toInt()} ${gemTierName(tier)} gems.")
                return@update state
            }
            val newSubstat = sub.copy(substatLevel = sub.substatLevel + 1)
            val newSubstats = substats.toMutableList().also { it[substatIndex] = newSubstat }
            val updatedItem = item.copy(substats = newSubstats)
            val nextEquipped = state.equippedSlots.mapValues { (_, eq) ->
                if (eq?.id == itemId) updatedItem else eq
            }
            val nextStats =
                EquipmentStatEvaluator.aggregateEquippedStats(nextEquipped, state.playerMaxStage)
            outcome = SubstatLevelOutcome.Success(updatedItem, newSubstat.substatLevel)
            // Only the wallet whose tier matches is debited; the others subtract ZERO. For
            // example, an EPIC cost of 5 lowers epiciteBalance by 5 and leaves the other three
            // unchanged.
            state.copy(
                rariteBalance = state.rariteBalance - gemSpend(tier, StarlightCoreRarity.RARE, cost.toDouble()),
                epiciteBalance = state.epiciteBalance - gemSpend(tier, StarlightCoreRarity.EPIC, cost.toDouble()),
                legoneBalance = state.legoneBalance - gemSpend(tier, StarlightCoreRarity.LEGENDARY, cost.toDouble()),
                pristoneBalance = state.pristoneBalance - gemSpend(tier, StarlightCoreRarity.PRISMATIC, cost.toDouble()),
                inventoryItems = state.inventoryItems.map { if (it.id == itemId) updatedItem else it },
                equippedSlots = nextEquipped,
                equippedStatsAggregate = nextStats,
                equippedPowerPoints = EquipmentStatEvaluator.calculateEquippedPowerPoints(nextStats),
            )
        }
        return outcome
    }

    private fun gemSpend(tier: StarlightCoreRarity, wallet: StarlightCoreRarity, cost: Double): InfinityValue =
        if (tier == wallet) InfinityValue.of(cost) else InfinityValue.ZERO

    private fun gemBalanceFor(state: PlayerProfileState, tier: StarlightCoreRarity): InfinityValue = when (tier) {
        StarlightCoreRarity.RARE -> state.rariteBalance
        StarlightCoreRarity.EPIC -> state.epiciteBalance
        StarlightCoreRarity.LEGENDARY -> state.legoneBalance
        StarlightCoreRarity.PRISMATIC -> state.pristoneBalance
    }

    /**
     * These short labels appear only in the failure message.
     */
    private fun gemTierName(tier: StarlightCoreRarity): String = when (tier) {
        StarlightCoreRarity.RARE -> "RAR"
        StarlightCoreRarity.EPIC -> "EPI"
        StarlightCoreRarity.LEGENDARY -> "LEG"
        StarlightCoreRarity.PRISMATIC -> "PRI"
    }

}
