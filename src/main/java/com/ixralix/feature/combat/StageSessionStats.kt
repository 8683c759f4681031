/*
 * Running stage session totals of kills, experience, gold and shards, all starting at zero.
 */
package com.ixralix.feature.combat

import com.ixralix.core.domain.math.InfinityValue

data class StageSessionStats(
    val kills: Int = 0,
    val expEarned: InfinityValue = InfinityValue.ZERO,
    val goldEarned: InfinityValue = InfinityValue.ZERO,
    val shardsEarned: Double = 0.0,
)
