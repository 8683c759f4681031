package com.ixralix.core.domain.model

import com.ixralix.core.domain.math.InfinityValue

/**
 * Holds the stardust totals and the ranks of unlocked Astral nodes.
 */
data class AstralState(
    val stardust: InfinityValue = InfinityValue.ZERO,
    val totalStardustEarned: InfinityValue = InfinityValue.ZERO,
    val unlockedNodeRanks: Map<String, Int> = emptyMap()
)
