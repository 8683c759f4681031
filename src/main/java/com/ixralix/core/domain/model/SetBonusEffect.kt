package com.ixralix.core.domain.model

/**
 * A single tiered bonus effect from a set at a given item count.
 */
data class SetBonusEffect(
    val threshold: SetThreshold,
    val statBonusMap: Map<GameStatId, Double> = emptyMap(),
    val bossDamageBonusPct: Double = 0.0,
    val goldXpBonusPct: Double = 0.0,
    val description: String
)
