/*
 * Describes one talent-tree node as immutable data: its text, type and categories, tier, max level
 * and point cost, prerequisite and exclusive node IDs, category point thresholds, effects, an
 * optional capstone stance, and layout coordinates.
 */
package com.ixralix.core.domain.model

/**
 * By default a node is a passive, one-point node with no prerequisites, exclusions, thresholds or
 * effects.
 */
data class TalentTreeNode(
    val id: String,
    val displayName: String,
    val description: String,
    val loreBlurb: String? = null,              // flavor text
    val nodeType: TalentNodeType = TalentNodeType.PASSIVE,
    val categories: Set<TalentCategory>,        // hangi kategorilere dokunuyor
    val subBranch: String? = null,
    val tier: Int,
    val maxLevel: Int,
    val pointCost: Int = 1,
    val requires: Set<String> = emptySet(),    // prereq node IDs
    val excludes: Set<String> = emptySet(),    // mutually exclusive dallar
    val minCategoryPoints: Map<TalentCategory, Int> = emptyMap(), // kategori eşiği
    val effects: List<TalentEffect> = emptyList(),
    val capstone: ActiveStance? = null,
    val isHighRisk: Boolean = false,
    val iconLabel: String? = null,
    // Görsel yerleşim için koordinatlar
    val posX: Float = 0f,
    val posY: Float = 0f,
    val treeCol: Int = 0
)
