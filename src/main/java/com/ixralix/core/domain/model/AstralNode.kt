package com.ixralix.core.domain.model

/**
 * Represents a single map node within an Astral Constellation.
 */
data class AstralNode(
    val id: String,
    val constellationId: String,
    val name: String,
    val description: String,
    val icon: String,
    val stardustCost: Double,
    val maxRank: Int,
    val effectType: AstralEffectType,
    val valuePerRank: Double,
    val prerequisiteNodeId: String? = null
)
