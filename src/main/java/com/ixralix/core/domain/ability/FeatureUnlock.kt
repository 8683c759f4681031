package com.ixralix.core.domain.ability

/**
 * A feature unlocked at a specific floor.
 */
data class FeatureUnlock(
    val id: String,
    val atStage: Int,
    val title: String,
    val body: String,
)
