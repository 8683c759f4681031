package com.ixralix.core.domain.model

/**
 * One node on the talent field. [statGrant] is the node's stat reward(s). [effectId], when
 * non-null, names the `TalentEffect` attached to this node.
 */
data class TalentNode(
    val id: String,
    val baseCoord: Vec2,
    val tier: StarTier,
    val statGrant: Map<GameStatId, Double> = emptyMap(),
    val effectId: String? = null,
)
