/*
 * Immutable value for one floor drop, holding its start and target coordinates and sprite keys.
 */
package com.ixralix.feature.combat.ui

/**
 * Data class equality compares every field, not only id.
 */
data class VisualFloorDrop(
    val id: Long,
    val spriteKey: String,
    val beamKey: String? = null,
    val startX: Float,
    val startY: Float,
    val targetX: Float,
    val targetY: Float,
    val isChest: Boolean = false,
    val label: String = ""
)
