package com.ixralix.feature.inventory

import com.ixralix.core.domain.engine.AutoScrapFilter
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.ActiveSetBonus
import com.ixralix.core.domain.model.CharacterStatistics
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.EquipmentModId
import com.ixralix.core.domain.model.EquipmentSlot
import com.ixralix.core.domain.model.EquippedPowerPoints
import com.ixralix.core.domain.model.EquippedStatsAggregate
import com.ixralix.core.domain.model.StarlightForgeState
import com.ixralix.core.domain.mvi.MviState
import com.ixralix.core.domain.sidegames.DepotSpendPolicy
import com.ixralix.core.domain.sidegames.DepotSummary

/**
 * Complete UI state for the equipment / inventory screen.
 *
 *  * [equippedSlots] — the compact loadout grid (maps every slot to an item
 *    or null when empty).
 *  * [inventoryItems] — the full inventory backing list.
 *  * [aggregateStats] — combined flat + percent buckets from equipped
 *    items and completed set thresholds.
 */
public data class InventoryState(
    /** One entry per slot; null means the slot is empty. */
    val equippedSlots: Map<EquipmentSlot, EquipmentItem?> =
        EquipmentSlot.entries.associateWith { null },

    /** Flat list of every inventory item. */
    val inventoryItems: List<EquipmentItem> = emptyList(),

    /**
     * Roll-up totals of flat + percent stats across every equipped gear item
     * plus completed set-bonus thresholds.
     */
    val aggregateStats: EquippedStatsAggregate = EquippedStatsAggregate(),

    /** Power-points aggregate for the current loadout. */
    val equippedPowerPoints: EquippedPowerPoints = EquippedPowerPoints(),

    /** Active multi-piece set bonuses for the current loadout. */
    val activeSetBonuses: List<ActiveSetBonus> = emptyList(),

    /** Career statistics block shown under the Power Points row. */
    val characterStatistics: CharacterStatistics = CharacterStatistics(),

    val selectedTab: InventoryTab = InventoryTab.GEAR,

    /** Highest dungeon stage reached. */
    val playerMaxStage: Int = 1,

    val goldBalance: InfinityValue = InfinityValue.ZERO,
    val shardBalance: InfinityValue = InfinityValue.ZERO,
    /** Crystal currency. */
    val crystalBalance: InfinityValue = InfinityValue.ZERO,
    /** Rarite — rarity-rank-1 crafting currency. */
    val rariteBalance: InfinityValue = InfinityValue.ZERO,
    /** Epicite — rank 2 forge currency. */
    val epiciteBalance: InfinityValue = InfinityValue.ZERO,
    /** Legone — rank 3 forge currency. */
    val legoneBalance: InfinityValue = InfinityValue.ZERO,
    /** Pristone — rank 4 forge currency. */
    val pristoneBalance: InfinityValue = InfinityValue.ZERO,
    /** Per-stat Rune Fragment balances for the Starlight Forge. */
    val modFragments: Map<EquipmentModId, Int> = emptyMap(),
    /** Per-stat Rare Starlight Cores for the Starlight Forge. */
    val modCores: Map<EquipmentModId, Int> = emptyMap(),
    /** Current Starlight Forge state. */
    val starlightForge: StarlightForgeState = StarlightForgeState(),

    /** Maximum number of unequipped items the player's inventory can hold. */
    val maxInventoryCapacity: Int = 50,

    /** Persistent Bank storage for equipment. */
    val bankEquipment: List<EquipmentItem> = emptyList(),

    /** Max Bank slots available. */
    val maxBankCapacity: Int = 50,

    /** When enabled, new drops matching [autoScrapFilter] are salvaged immediately. */
    val autoScrapOnGainEnabled: Boolean = false,

    /** Filter used for Auto-Scrap matching. */
    val autoScrapFilter: AutoScrapFilter = AutoScrapFilter(),

    val stardustBalance: InfinityValue = InfinityValue.ZERO,
    /** Stored Balance seconds. */
    val idleBalanceSeconds: Long = 0L,
    /** Maximum stored Balance seconds. */
    val maxIdleBalanceSeconds: Long = 360_000L,

    val collectibles: Map<String, Long> = emptyMap(),
    val shinyCollectibles: Map<String, Long> = emptyMap(),
    val equippedRelics: List<String> = emptyList(),
    val equippedShrines: List<String> = emptyList(),
    val depotLines: List<DepotSummary.Line> = emptyList(),
    val bankGoods: List<DepotSummary.Line> = emptyList(),
    val pantry: List<PantryLine> = emptyList(),
    val pantryCapacity: Int = 0,
    val pantryHeld: Int = 0,
    val depotSpendPolicy: DepotSpendPolicy = DepotSpendPolicy.DEFAULT,
    /** Dual Wield unlock gate. */
    val isDualWieldUnlocked: Boolean = false,
) : MviState
