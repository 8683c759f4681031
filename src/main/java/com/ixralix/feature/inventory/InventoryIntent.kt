/*
 * Declares every action the inventory screen can send as an MVI intent, grouped under one sealed
 * interface so that code matching on it with `when` can be checked for exhaustiveness. Some cases
 * carry a whole EquipmentItem. Others carry only an item id string, often with a socket or substat
 * index, which leaves looking up the current item to whoever handles the intent. No validation
 * happens at this level.
 */
package com.ixralix.feature.inventory

import com.ixralix.core.domain.engine.AutoScrapFilter
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.EquipmentModId
import com.ixralix.core.domain.model.EquipmentSlot
import com.ixralix.core.domain.model.Rarity
import com.ixralix.core.domain.model.StarlightCoreType
import com.ixralix.core.domain.mvi.MviIntent
import com.ixralix.core.domain.sidegames.DepotSpendPolicy
import com.ixralix.core.domain.sidegames.SpendOrder

// ═══════════════════════════════════════════════════════════════════════
// Inventory MVI Intents
// ═══════════════════════════════════════════════════════════════════════

sealed interface InventoryIntent : MviIntent {
    data class SelectTab(val tab: InventoryTab) : InventoryIntent
    /**
     * targetSlot defaults to null, so callers may omit it. What a null slot means is decided
     * entirely by the code that processes this intent.
     */
    data class EquipItem(val item: EquipmentItem, val targetSlot: EquipmentSlot? = null) : InventoryIntent
    data class UpgradeEnhancementGold(val item: EquipmentItem) : InventoryIntent
    data class UpgradeEnhancementShards(val item: EquipmentItem) : InventoryIntent
    data class UnequipSlot(val slot: EquipmentSlot) : InventoryIntent
    data class ScrapItem(val itemId: String) : InventoryIntent
    data class DepositToBank(val item: EquipmentItem) : InventoryIntent
    data class WithdrawFromBank(val item: EquipmentItem) : InventoryIntent
    /**
     * As a data object it has a single instance and no payload, unlike AutoScrapWithFilter, which
     * carries its own filter.
     */
    data object AutoScrapCommonItems : InventoryIntent
    data class AutoScrapWithFilter(val filter: AutoScrapFilter) : InventoryIntent
    data class ToggleLock(val itemId: String) : InventoryIntent
    data object QuickEquipBestItems : InventoryIntent
    data class RerollItemSubstats(val item: EquipmentItem) : InventoryIntent
    data class UnsocketCore(val itemId: String, val socketIndex: Int) : InventoryIntent
    data class ToggleSubstatLock(val itemId: String, val substatIndex: Int) : InventoryIntent
    data class LevelUpSubstat(val itemId: String, val substatIndex: Int) : InventoryIntent

    /**
     * count defaults to 1, so a single level-up needs no argument. Nothing here bounds it, so zero
     * or negative values pass through unchanged.
     */
    data class LevelUpSymbiotic(val itemId: String, val count: Int = 1) : InventoryIntent

    /**
     * socketIndex is not range-checked here, and the same holds for the other socket and substat
     * indices.
     */
    data class SocketStarCore(val itemId: String, val socketIndex: Int, val starCore: com.ixralix.core.domain.model.StarlightCoreType) : InventoryIntent

    data class SocketModCore(val itemId: String, val socketIndex: Int, val modId: com.ixralix.core.domain.model.EquipmentModId) : InventoryIntent
    data class UnsocketModCore(val itemId: String, val socketIndex: Int) : InventoryIntent
    data class CraftModCore(val modId: com.ixralix.core.domain.model.EquipmentModId) : InventoryIntent

    // Auto-scrap rules + depot spend policy
    data class SetAutoScrapRule(val enabled: Boolean, val filter: AutoScrapFilter) : InventoryIntent
    /**
     * Flips a single rarity within the spend policy, whereas SetDepotSpendPolicy replaces the
     * whole policy at once.
     */
    data class ToggleSpendPolicyRarity(val rarity: Rarity) : InventoryIntent
    data class SetSpendPolicyOrder(val order: SpendOrder) : InventoryIntent
    data class SetDepotSpendPolicy(val policy: DepotSpendPolicy) : InventoryIntent
}
