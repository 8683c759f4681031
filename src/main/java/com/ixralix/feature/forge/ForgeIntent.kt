/*
 * Defines the closed set of actions the forge feature can emit as MVI intents. Each case is an
 * immutable data class carrying only the payload its action needs. Because the hierarchy is
 * sealed, a `when` over these intents can be checked as exhaustive.
 */
package com.ixralix.feature.forge

import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.EquipmentModId
import com.ixralix.core.domain.model.EquipmentSlot
import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.StarlightCoreType
import com.ixralix.core.domain.mvi.MviIntent

sealed interface ForgeIntent : MviIntent {
    data class SelectTab(val tab: ForgeTab) : ForgeIntent
    /**
     * The item is nullable, so whatever consumes this intent must handle a null selection.
     */
    data class SelectItem(val item: EquipmentItem?) : ForgeIntent
    data class EnhanceItem(val item: EquipmentItem) : ForgeIntent
    data class TransmuteItem(val item: EquipmentItem) : ForgeIntent
    data class TransmuteBulk(val items: List<EquipmentItem>) : ForgeIntent
    data class SocketCore(val type: StarlightCoreType) : ForgeIntent
    data class UnsocketCore(val slot: EquipmentSlot) : ForgeIntent
    data class UpgradeCore(val type: StarlightCoreType) : ForgeIntent
    data class RecycleCore(val type: StarlightCoreType) : ForgeIntent
    data class UnlockAstralNode(val nodeId: String) : ForgeIntent
    data class CraftModCore(val modId: EquipmentModId) : ForgeIntent
    data class RerollSubstats(val item: EquipmentItem) : ForgeIntent
    /**
     * Targets a substat by item id and list position, and nothing here checks that the index is in
     * range.
     */
    data class ToggleSubstatLock(val itemId: String, val substatIndex: Int) : ForgeIntent
    data class PurchaseAscensionPerk(val statId: GameStatId) : ForgeIntent
}
