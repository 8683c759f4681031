package com.ixralix.core.domain.sidegames.tools

import com.ixralix.core.domain.buffs.ActiveBuffs
import com.ixralix.core.domain.sidegames.Resource

/**
 * Immutable snapshot the caller assembles for [ToolCraft.quote]. The caller
 * computes [buffs]/[materials]/[goldCost] and [materialsAffordable].
 */
data class ToolCraftContext(
    val rack: ToolRack,
    val buffs: ActiveBuffs,
    val nowEpochMs: Long,
    val unlockedTier: ToolTier,
    val materials: Map<Resource, Double>,
    val goldCost: Double,
    val goldHeld: Double,
    val materialsAffordable: Boolean,
)
