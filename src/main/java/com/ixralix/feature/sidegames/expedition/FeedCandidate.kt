package com.ixralix.feature.sidegames.expedition

import com.ixralix.core.domain.model.EquipmentItem

/**
 * One item as the feed draft shows it: the item and the power it contributes.
 */
data class FeedCandidate(val item: EquipmentItem, val power: Double) {
    /**
     * Read from the item each time, so it always matches item.id.
     */
    val id: String get() = item.id
}
