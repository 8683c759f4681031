package com.ixralix.core.domain.model

/**
 * A player's talent field: the node set plus the seed it was generated from.
 */
data class TalentField(
    val seed: Long,
    val nodes: List<TalentNode>,
) {
    /**
     * Built on first lookup; with duplicate ids the last node wins.
     */
    private val byId: Map<String, TalentNode> by lazy { nodes.associateBy { it.id } }
    fun node(id: String): TalentNode? = byId[id]
}
