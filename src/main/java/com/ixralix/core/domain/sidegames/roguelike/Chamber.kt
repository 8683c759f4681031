package com.ixralix.core.domain.sidegames.roguelike

/**
 * Only enemy and activeAffix are nullable; rewardDescription defaults to an empty string.
 */
data class Chamber(
    val id: String,
    val floor: Int,
    val type: ChamberType,
    val title: String,
    val description: String,
    val enemy: RiftEnemy? = null,
    val activeAffix: RiftAffix? = null,
    val rewardDescription: String = ""
)
