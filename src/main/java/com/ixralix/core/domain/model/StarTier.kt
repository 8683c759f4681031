/*
 * Lists the star tiers, each pairing a display label with a hex color in #RRGGBB form.
 */
package com.ixralix.core.domain.model

enum class StarTier(val displayName: String, val colorHex: String) {
    WHITE("Flat Stat", "#F2F2F7"),
    YELLOW("Constellation", "#FFE082"),
    GREEN("Rarity Flat", "#4CAF50"),
    BLUE("Progression", "#2196F3"),
    PURPLE("Greater Skill", "#9C27B0"),
    ORANGE("Mechanic Shift", "#FF9800"),
    PRISMATIC("Class Star", "#E91E63"),
}
