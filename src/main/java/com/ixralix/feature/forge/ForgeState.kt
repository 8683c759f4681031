package com.ixralix.feature.forge

import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.AscensionState
import com.ixralix.core.domain.model.AstralState
import com.ixralix.core.domain.model.CharacterStatistics
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.EquipmentModId
import com.ixralix.core.domain.model.EquipmentSlot
import com.ixralix.core.domain.model.StarlightForgeState
import com.ixralix.core.domain.mvi.MviState

/**
 * UI [MviState] for the Forge MVI feature.
 */
data class ForgeState(
    // ===== Content =====
    val inventoryItems: List<EquipmentItem> = emptyList(),
    val equippedSlots: Map<EquipmentSlot, EquipmentItem?> = EquipmentSlot.entries.associateWith { null },
    val selectedItem: EquipmentItem? = null,
    val selectedTab: ForgeTab = ForgeTab.GEAR,

    // ===== Ascension =====
    val ascensionState: AscensionState = AscensionState(),
    val characterStatistics: CharacterStatistics = CharacterStatistics(),
    val playerMaxStage: Int = 1,

    // ===== Economy =====
    val goldBalance: InfinityValue = InfinityValue.ZERO,
    val shardBalance: InfinityValue = InfinityValue.ZERO,
    val transmuteGemsBalance: InfinityValue = InfinityValue.ZERO,
    val crystalBalance: InfinityValue = InfinityValue.ZERO,
    val stardustBalance: InfinityValue = InfinityValue.ZERO,
    val astralState: AstralState = AstralState(),
    val starlightForge: StarlightForgeState = StarlightForgeState(),
    val rariteBalance: InfinityValue = InfinityValue.ZERO,
    val epiciteBalance: InfinityValue = InfinityValue.ZERO,
    val legoneBalance: InfinityValue = InfinityValue.ZERO,
    val pristoneBalance: InfinityValue = InfinityValue.ZERO,
    val modFragments: Map<EquipmentModId, Int> = emptyMap(),
    val modCores: Map<EquipmentModId, Int> = emptyMap(),
) : MviState
