package com.ixralix.core.domain.model

/**
 * Declaration order sets each tier's ordinal and compareTo order, and each tier has a label and a
 * #RRGGBB color.
 */
enum class Rarity(val displayName: String, val colorHex: String) {
    COMMON("Common", "#9E9E9E"),
    UNCOMMON("Uncommon", "#4CAF50"),
    RARE("Rare", "#2196F3"),
    EPIC("Epic", "#9C27B0"),
    LEGENDARY("Legendary", "#FF9800"),
    PRISMATIC("Prismatic", "#E91E63"),
}
