package com.ixralix.core.domain.sidegames.roguelike

/**
 * Only enemy and hazardAffix are nullable; rewardSummary defaults to an empty string.
 */
data class Chamber(
    val id: String,
    val floor: Int,
    val type: ChamberType,
    val title: String,
    val description: String,
    val enemy: RiftEnemy? = null,
    val hazardAffix: RiftAffix? = null,
    val rewardSummary: String = ""
)
