package com.ixralix.core.domain.math

/**
 * Probabilities of a single, double and triple drop.
 */
data class MultiTierDropChances(
    val singleDrop: Double,
    val doubleDrop: Double,
    val tripleDrop: Double,
)
