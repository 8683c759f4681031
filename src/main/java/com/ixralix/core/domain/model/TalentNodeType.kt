package com.ixralix.core.domain.model

/**
 * The kinds of talent-tree node, each with the name shown to the player.
 */
enum class TalentNodeType(val displayName: String) {
    /**
     * Display names are player-facing text and may differ from constant names.
     */
    PASSIVE("Passive"),
    ENHANCEMENT("Enhancement"),
    TECHNIQUE("Technique & Skill"),
    KEYSTONE("Keystone"),
    BATTLE_STANCE("Battle Stance"),
    MASTER_RUNE("Master Rune"),
}
