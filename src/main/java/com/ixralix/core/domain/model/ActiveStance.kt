package com.ixralix.core.domain.model

// ─── Active Stance ────────────────────────────────────────────────────────────

/**
 * The currently active Stance, each tied to a Talent Category.
 *
 * [NONE] has no category.
 */
enum class ActiveStance(val displayName: String, val category: TalentCategory?) {
    /**
     * NONE has a null category, so readers of category must handle null.
     */
    NONE             ("None",              null),
    TANK             ("Tank",              TalentCategory.JUGGERNAUT),
    /**
     * displayName is separate from the constant name, so renaming one leaves the other.
     */
    RAMPAGER         ("Rampager",          TalentCategory.ATTACKER),
    HIGH_ROLLER    ("High Roller",     TalentCategory.LUCKY_DUCKY),
    SHADOW_ASSASSIN  ("Shadow Assassin",   TalentCategory.SHADOW_ASSASSIN),
    GRAND_TACTICIAN  ("Grand Tactician",   TalentCategory.COOP_SUPPORT),
    SPELLWEAVER      ("Spellweaver",       TalentCategory.SPELLWEAVER),
}
