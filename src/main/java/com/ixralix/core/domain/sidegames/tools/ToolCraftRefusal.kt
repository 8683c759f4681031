package com.ixralix.core.domain.sidegames.tools

import com.ixralix.core.domain.sidegames.Resource

/** Why a craft request was refused. */
sealed interface ToolCraftRefusal {
    data class TierNotUnlocked(val requested: ToolTier, val unlocked: ToolTier) : ToolCraftRefusal
    data object NoActiveMealEffect : ToolCraftRefusal
    /**
     * need is the context's goldCost and have its goldHeld, so need 50 with have 30 is 20 short.
     */
    data class GoldShort(val need: Double, val have: Double) : ToolCraftRefusal
    data class MaterialsUnaffordable(val cost: Map<Resource, Double>) : ToolCraftRefusal

    /**
     * Starter-tier tools are not crafted; this refusal comes before the
     * unlock check.
     */
    data class StarterNeedsNoCraft(val kind: ToolKind) : ToolCraftRefusal
}
