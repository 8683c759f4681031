package com.ixralix.core.domain.math

/** Weighted rarity table together with the luck ratio. */
data class RarityWeightBreakdown(
    val common: Double,
    val uncommon: Double,
    val rare: Double,
    val epic: Double,
    val legendary: Double,
    val prismatic: Double,
    val luckRatio: Double,
)
