package com.ixralix.feature.inventory

import com.ixralix.core.domain.mvi.MviEffect

/**
 * One-shot UI events for the inventory feature.
 */
sealed interface InventoryEffect : MviEffect {
    /** Short message toast. */
    data class ShowToast(val message: String) : InventoryEffect
}
