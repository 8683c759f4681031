/*
 * Click action that sends a DepositToBank intent for its bag item, then closes the deposit modal
 * by setting the shared modal state to false.
 */
package com.ixralix.feature.inventory.ui

import androidx.compose.runtime.MutableState

import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.feature.inventory.InventoryIntent

internal class DepositBagItemAction(
    private val onIntent: (InventoryIntent) -> Unit,
    private val bagItem: EquipmentItem,
    private val isDepositModalOpen: MutableState<Boolean>,
) : () -> Unit {
        override fun invoke() {
            onIntent(InventoryIntent.DepositToBank(bagItem))
            isDepositModalOpen.value = false
        }
    }
