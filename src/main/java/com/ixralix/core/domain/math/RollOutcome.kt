package com.ixralix.core.domain.math

import com.ixralix.core.domain.model.EquipmentItem

/**
 * What a reroll run turned out to be: the item it left you with, why it stopped, and what it
 * cost.
 */
data class RollOutcome(
    val item: EquipmentItem,
    val stop: RollStop,
    val attempts: Int,
    val spent: Double,
)
