package com.ixralix.core.domain.model

/**
 * A relic that a boss artifact unlocks; effectValue is its magnitude as a fraction.
 */
data class UnlockFeatureDef(
    val id: String,
    val name: String,
    val description: String,
    val effectValue: Double
)
