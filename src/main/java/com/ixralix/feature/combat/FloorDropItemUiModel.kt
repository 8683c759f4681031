/*
 * Describes one item dropped on the combat floor: its sprite, an optional beam, start and target
 * coordinates, flags marking equipment, chest or currency with the matching optional payloads,
 * reward amounts, spawn time and a label.
 */
package com.ixralix.feature.combat

import com.ixralix.core.domain.model.CollectibleChestDrop
import com.ixralix.core.domain.model.EquipmentItem

data class FloorDropItemUiModel(
    val id: Long,
    val spriteKey: String,
    val beamKey: String? = null,
    val startX: Float = 0.75f,
    val startY: Float = 0.5f,
    val targetX: Float = 0.7f,
    val targetY: Float = 0.68f,
    val isEquipment: Boolean = false,
    val isChest: Boolean = false,
    val isCurrency: Boolean = false,
    val equipmentItem: EquipmentItem? = null,
    val chestDrop: CollectibleChestDrop? = null,
    val goldAmount: Double = 0.0,
    val expAmount: Double = 0.0,
    val shardsAmount: Double = 0.0,
    val spawnTimeMs: Long = 0L,
    val label: String = "",
)
