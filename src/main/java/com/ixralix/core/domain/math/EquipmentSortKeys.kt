package com.ixralix.core.domain.math

import com.ixralix.core.domain.model.EquipmentItem

/**
 * Equipment ordering helpers derived from [EquipmentStatEvaluator].
 *
 * Wrappers around [sortItems] / [filterItems].
 */
internal object EquipmentSortKeys {

    fun sort(items: List<EquipmentItem>, mode: SortMode, stage: Int): List<EquipmentItem> =
        sortItems(items, mode, stage)

    fun filter(items: List<EquipmentItem>, filterState: GearFilterState): List<EquipmentItem> =
        filterItems(items, filterState)

    /** Average substat roll variance, or -1 when the item has no substats. */
    fun substatRollScore(item: EquipmentItem): Double {
        // The -1 score puts items without substats after any item whose average is above -1 when
        // sorting by SUBSTAT_ROLL.
        if (item.substats.isEmpty()) return -1.0
        return item.substats.sumOf { it.rollVariance } / item.substats.size.toDouble()
    }
}
