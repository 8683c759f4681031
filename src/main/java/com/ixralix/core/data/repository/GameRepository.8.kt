package com.ixralix.core.data.repository

import com.ixralix.core.domain.engine.AscensionEngine
import com.ixralix.core.domain.engine.TalentEngine
import com.ixralix.core.domain.math.EquipmentStatEvaluator
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.math.InsufficientMaterialsException
import com.ixralix.core.domain.model.ActiveStance
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.GameStatId
import kotlinx.coroutines.flow.update

class GameRepository {

    fun respecTalents() {
        _gameState.update { current ->
            current.copy(
                talentTreeState = TalentEngine.respec(current.talentTreeState)
            )
        }
    }

    fun selectStance(stance: ActiveStance) {
        _gameState.update { current ->
            current.copy(
                talentTreeState = TalentEngine.selectStance(current.talentTreeState, stance)
            )
        }
    }

    fun purchaseAscensionPerk(statId: GameStatId) {
        // A short crystal balance leaves the state unchanged, and the caller is not told.
        _gameState.update { current ->
            val cost = AscensionEngine.calculatePerkUpgradeCost(current.ascensionState, statId)
            if (current.crystalBalance >= cost) {
                current.copy(
                    crystalBalance = current.crystalBalance - cost,
                    ascensionState = AscensionEngine.purchasePerkUpgrade(current.ascensionState, statId)
                )
            } else {
                current
            }
        }
    }

    fun enhanceItem(item: EquipmentItem): EnhanceOutcome {
        // update may run this lambda more than once when another writer changes the state first,
        // so every branch sets outcome again and the last run decides what is returned.
        var outcome: EnhanceOutcome = EnhanceOutcome.Failed("Item not found.")
        // Looks the item up by id in the current state, inventory first and then equipped slots,
        // so the level and costs come from the latest copy rather than the caller's.
        _gameState.update { current ->
            val fresh = current.inventoryItems.firstOrNull { it.id == item.id }
                ?: current.equippedSlots.values.firstOrNull { it?.id == item.id }
            if (fresh == null) {
                outcome = EnhanceOutcome.Failed("Item not found.")
                current
            } else if (fresh.enhancementLevel >= fresh.maxEnhancementLevel) {
                outcome = EnhanceOutcome.Failed("Already at max enhancement (+${fresh.maxEnhancementLevel}).")
                current
            } else {
                val goldCost = InfinityValue.of(fresh.calculateUpgradeCostGold())
                val shardCost = InfinityValue.of(fresh.calculateUpgradeCostShards())
                val gemCost = InfinityValue.of(fresh.calculateUpgradeCostTransmuteGems())
                if (current.goldBalance >= goldCost &&
                    current.shardBalance >= shardCost &&
                    current.transmuteGemsBalance >= gemCost
                ) {
                    // The balances were already checked against the costs; if the evaluator still
                    // rejects them, the state stays unchanged and its message is reported.
                    val upgraded = try {
                        EquipmentStatEvaluator.upgradeEnhancementLevel(
                            item = fresh,
                            availableGold = current.goldBalance.toDouble(),
                            availableShards = current.shardBalance.toDouble(),
                            availableTransmuteGems = current.transmuteGemsBalance.toDouble()
                        )
                    } catch (e: InsufficientMaterialsException) {
                        outcome = EnhanceOutcome.Failed(e.message ?: "Insufficient materials!")
                        return@update current
                    }
                    // The same id may sit in both the inventory and a slot, so both are replaced,
                    // and stats and power points are rebuilt from the new slots.
                    val newEquipped = current.equippedSlots.mapValues { (_, eq) ->
                        if (eq?.id == fresh.id) upgraded else eq
                    }
                    val newStats = EquipmentStatEvaluator.aggregateEquippedStats(
                        newEquipped, current.playerMaxStage
                    )
                    outcome = EnhanceOutcome.Success(upgraded)
                    current.copy(
                        inventoryItems = current.inventoryItems.map {
                            if (it.id == fresh.id) upgraded else it
                        },
                        equippedSlots = newEquipped,
                        totalStats = newStats,
                        powerPoints = EquipmentStatEvaluator.calculateEquippedPowerPoints(newStats),
                        goldBalance = current.goldBalance - goldCost,
                        shardBalance = current.shardBalance - shardCost,
                        transmuteGemsBalance = current.transmuteGemsBalance - gemCost
                    )
                } else {
                    outcome = EnhanceOutcome.Failed("Insufficient materials!")
                    current
                }
            }
        }
        return outcome
    }

    fun rerollItemSubstats(item: EquipmentItem): ReforgeOutcome {
        var outcome: ReforgeOutcome = ReforgeOutcome.Failed("Item not found.")
        // As with enhanceItem, this lambda may rerun, so outcome is reassigned on every path.
        _gameState.update { current ->
            val fresh = current.inventoryItems.firstOrNull { it.id == item.id }
                ?: current.equippedSlots.values.firstOrNull { it?.id == item.id }
            if (fresh == null) {
                outcome = ReforgeOutcome.Failed("Item not found.")
                return@update current
            }
            val rollable = fresh.normalizedSubstats
            // Locked substats are not rerolled, so an item whose substats are all locked has
            // nothing left to change and is refused like one with no substats.
            if (rollable.isEmpty() || rollable.all { it.locked }) {
                outcome = ReforgeOutcome.Failed(
                    if (rollable.isEmpty()) "This item has no substats to reforge."
                    else "Every substat is locked — unlock one to reforge."
                )
                return@update current
            }
            val cost = InfinityValue.of(fresh.reforgeCostShards())
            if (current.shardBalance < cost) {
                // toInt drops any fraction of the cost in the message.
                outcome = ReforgeOutcome.Failed("Need ${fresh.reforgeCostShards().toInt()} shards to reforge.")
                return@update current
            }
            val rerolled = EquipmentStatEvaluator.rerollSubstats(fresh)
            val newEquipped = current.equippedSlots.mapValues { (_, eq) ->
                if (eq?.id == fresh.id) rerolled else eq
            }
            val newStats = EquipmentStatEvaluator.aggregateEquippedStats(
                newEquipped, current.playerMaxStage
            )
            outcome = ReforgeOutcome.Success(rerolled)
            current.copy(
                inventoryItems = current.inventoryItems.map {
                    if (it.id == fresh.id) rerolled else it
                },
                equippedSlots = newEquipped,
                totalStats = newStats,
                powerPoints = EquipmentStatEvaluator.calculateEquippedPowerPoints(newStats),
                shardBalance = current.shardBalance - cost
            )
        }
        return outcome
    }
}
