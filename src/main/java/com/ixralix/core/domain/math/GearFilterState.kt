package com.ixralix.core.domain.math

import com.ixralix.core.domain.model.EquipmentSlot
import com.ixralix.core.domain.model.Rarity

/**
 * Multi-axis filter state for the gear inventory.
 *
 * All fields are optional (null / false = no filter).
 */
data class GearFilterState(
    val slot: EquipmentSlot? = null,
    val rarityFloor: Rarity? = null,
    val minLevel: Int? = null,
    /** Minimum primary-stat roll. */
    val minPrimaryRoll: Double? = null,
    val moddedOnly: Boolean = false,
    val lockedOnly: Boolean = false,
)
