package com.ixralix.core.domain.model

/** Where a stat contribution came from. */
enum class StatSource {
    /**
     * Adding new sources at the end keeps existing ordinals stable.
     */
    LEVEL_BASE,
    GEAR,
    TALENT_UNIVERSE,
    TALENT_TREE,
    ASCENSION,
    COLLECTION,
    ASTRAL,
    RELIC,
    STARLIGHT,
    EXTERNAL,
    PAYOUT,
    BUFF,
}
