/*
 * Enumerates the talent categories, each paired with a display label; declaration order sets each
 * constant's ordinal and the order of entries.
 */
package com.ixralix.core.domain.model

/**
 * Categories for grouping talent nodes in the UI.
 */
enum class TalentCategory(val displayName: String) {
    ATTACKER("Attacker"),
    JUGGERNAUT("Juggernaut"),
    LUCKY_DUCKY("Lucky Ducky"),
    /**
     * Labels need not match constant names: TAPPING shows as "Tapping & Fury".
     */
    TAPPING("Tapping & Fury"),
    AUTOMATION("Automation & Idle"),
    QUALITY_OF_LIFE("Quality of Life"),
    COOP_SUPPORT("Co-op & Support"),
    SHADOW_ASSASSIN("Shadow Assassin"),
    SPELLWEAVER("Spellweaver"),
    CRAFTING("Crafting"),
    FARMING("Farming"),
    SIDE_GAMES("Side Games"),
}
