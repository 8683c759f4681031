/*
 * Carries the totals from evaluateBulkTransmutation: the discounted crystal cost, plus dust and
 * gem yields summed per tier.
 */
package com.ixralix.core.domain.math

/**
 * evaluateBulkTransmutation sets discountPercentApplied to 0, 5 or 10, and returns all zeros for
 * an empty batch.
 */
data class TransmuteResult(
    val astralCrystalCost: Double,
    val stardustYield: Double,
    val rariteYield: Double,
    val epiciteYield: Double,
    val legoneYield: Double,
    val pristoneYield: Double,
    val discountPercentApplied: Int,
)
