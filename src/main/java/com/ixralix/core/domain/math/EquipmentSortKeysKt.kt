/*
 * Filters and orders equipment lists. filterItems keeps only items that pass every criterion set
 * in a GearFilterState, and sortItems orders them by a SortMode, always descending, with the roll
 * and rarity modes breaking ties by EquipmentStatEvaluator.itemPower at the given stage.
 * EquipmentSortKeys wraps both functions and supplies the substat score.
 */
@file:JvmName("EquipmentSortKeysKt")

package com.ixralix.core.domain.math

import com.ixralix.core.domain.model.EquipmentItem

/**
 * A null bound or a false flag lets every item through. Rarity is compared by enum ordinal, so a
 * rarity declared later counts as higher.
 */
fun filterItems(items: List<EquipmentItem>, filterState: GearFilterState): List<EquipmentItem> =
    items.filter { item ->
        (filterState.slot == null || item.primarySlot == filterState.slot) &&
        (filterState.rarityFloor == null || item.rarity.ordinal >= filterState.rarityFloor.ordinal) &&
        (filterState.minLevel == null || item.baseLevel >= filterState.minLevel) &&
        (filterState.minPrimaryRoll == null || item.primaryBaseStat.variance >= filterState.minPrimaryRoll) &&
        (!filterState.moddedOnly || item.mods.isNotEmpty()) &&
        (!filterState.lockedOnly || item.isLocked)
    }

/**
 * Kotlin's sorts are stable, so items with equal keys keep their input order.
 */
fun sortItems(items: List<EquipmentItem>, mode: SortMode, stage: Int): List<EquipmentItem> =
    when (mode) {
        SortMode.POWER ->
            items.sortedByDescending { EquipmentStatEvaluator.itemPower(it, stage) }
        SortMode.BASE ->
            items.sortedByDescending { EquipmentStatEvaluator.primaryMagnitude(it, stage) }
        SortMode.LEVEL ->
            items.sortedByDescending { EquipmentStatEvaluator.effectiveLevel(it, stage) }
        SortMode.RARITY ->
            items.sortedWith(
                compareByDescending<EquipmentItem> { it.rarity.ordinal }
                    .thenByDescending { EquipmentStatEvaluator.itemPower(it, stage) },
            )
        SortMode.PRIMARY_ROLL ->
            items.sortedWith(
                compareByDescending<EquipmentItem> { it.primaryBaseStat.variance }
                    .thenByDescending { EquipmentStatEvaluator.itemPower(it, stage) },
            )
        // Items without a secondary stat use -1.0, so they sort after items whose variance is
        // above that.
        SortMode.SECONDARY_ROLL ->
            items.sortedWith(
                compareByDescending<EquipmentItem> { it.secondaryBaseStat?.variance ?: -1.0 }
                    .thenByDescending { EquipmentStatEvaluator.itemPower(it, stage) },
            )
        // Each item's score is computed once before the sort. Items with no substats score -1.0.
        SortMode.SUBSTAT_ROLL ->
            items.map { it to EquipmentSortKeys.substatRollScore(it) }
                .sortedWith(
                    compareByDescending<Pair<EquipmentItem, Double>> { (_, roll) -> roll }
                        .thenByDescending { (item, _) -> EquipmentStatEvaluator.itemPower(item, stage) },
                )
                .map { it.first }
    }
