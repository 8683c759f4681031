package com.ixralix.core.domain.engine

import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.EquipmentSlot
import com.ixralix.core.domain.model.Rarity

/**
 * Selective auto-scrap criteria for dropped equipment.
 *
 * Every non-null constraint must be satisfied for a drop to match; an empty
 * [rarities] set means the filter is inert.
 */
data class AutoScrapFilter(
    val rarities: Set<Rarity> = emptySet(),
    val maxLevel: Int? = null,
    val slots: Set<EquipmentSlot>? = null,
    val maxSubstatRarity: Rarity? = null
) {
    /** True when [item] should be diverted to scrap instead of equipped. */
    fun matches(item: EquipmentItem): Boolean {
        // An empty rarities set never matches, so an inert filter scraps nothing.
        if (item.rarity !in rarities) return false
        if (maxLevel != null && item.baseLevel > maxLevel) return false
        // Null means any slot; an empty set matches nothing.
        if (slots != null && item.primarySlot !in slots) return false
        if (maxSubstatRarity != null) {
            // Ranking follows Rarity declaration order. An item with no substats passes.
            if (item.substats.any { it.rarity.ordinal > maxSubstatRarity.ordinal }) return false
        }
        return true
    }

    val isInert: Boolean get() = rarities.isEmpty()

    companion object {
        /** Filter matching common gear only. */
        val COMMONS_ONLY: AutoScrapFilter = AutoScrapFilter(rarities = setOf(Rarity.COMMON))
    }
}
