/*
 * Flow collector that turns each inventory effect into a UI action, so a ShowToast effect hands
 * its message to onMessage.
 */
package com.ixralix.feature.inventory.ui

import com.ixralix.feature.inventory.InventoryEffect

import kotlinx.coroutines.flow.FlowCollector

internal class InventoryEffectCollector(
    private val onMessage: (String) -> Unit,
) : FlowCollector<InventoryEffect> {
        override suspend fun emit(value: InventoryEffect) {
            when (value) {
                is InventoryEffect.ShowToast -> onMessage(value.message)
            }
        }
    }
