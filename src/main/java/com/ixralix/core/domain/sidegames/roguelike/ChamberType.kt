/*
 * Defines the thirteen chamber kinds a rift floor can contain. Each kind carries a player-facing
 * name, a description and an icon token. The token is a plain string key, not an image reference.
 * No two entries share a token, so the token alone identifies the chamber type.
 */
package com.ixralix.core.domain.sidegames.roguelike

/**
 * Display names often differ from the constant names, so search by constant, not by shown text,
 * when tracing a chamber type.
 */
enum class ChamberType(
    val displayName: String,
    val description: String,
    val iconMark: String
) {
    COMBAT(
        "Combat Chamber",
        "Battle dimensional aberrations for Void Embers and standard Boon draft.",
        "SWORD"
    ),
    ELITE(
        "Elite Rift Chamber",
        "High-threat mutated aberration with deadly affixes. Yields Greater Boons and Relic/Gem chances.",
        "SKULL"
    ),
    ASTRAL_ALTAR(
        "Astral Altar",
        "Sacred cosmic font. Draft a free Boon or sacrifice HP for elevated rarity.",
        "ALTAR"
    ),
    /**
     * Shown to players as "Void Trader", although the constant is VOID_MERCHANT.
     */
    VOID_MERCHANT(
        "Void Trader",
        "Spend Void Embers on potent potions, charms, stat scrolls, and Boon upgrades.",
        "MERCHANT"
    ),
    /**
     * Shown as "Astral Nexus" even though the constant reads REST_SITE.
     */
    REST_SITE(
        "Astral Nexus",
        "Safe haven to heal wounds, hone combat stats, or meditate on active Boons.",
        "CAMPFIRE"
    ),
    COSMIC_ANOMALY(
        "Cosmic Anomaly",
        "Unstable dimensional tear offering immense power at unpredictable costs.",
        "EVENT"
    ),
    CURSED_VAULT(
        "Cursed Vault",
        "Dark containment vault with extreme danger, massive Void Embers, and Epic Boons.",
        "LOCK"
    ),
    ELEMENTAL_ALTAR(
        "Elemental Altar",
        "Infuses your hero and pet with Fire, Lightning, Cosmic, or Void devastation.",
        "ELEMENT"
    ),
    BLACK_MARKET(
        "Black Market Smuggler",
        "Shady merchant offering forbidden artifacts, pet treats, and rare relics.",
        "BLACK_MARKET"
    ),
    RIFT_FOUNTAIN(
        "Celestial Fountain",
        "Purifying dimensional spring. Restores vitality and grants ember fortunes.",
        "FOUNTAIN"
    ),
    TREASURE_TROVE(
        "Treasure Cache",
        "An unguarded hoard of Void Embers, crystal gems, and ancient runestones.",
        "TREASURE"
    ),
    /**
     * The icon token is "PET", not a guardian-named token.
     */
    GUARDIAN_TRIAL(
        "Guardian Beast Trial",
        "Battle ferocious mini-guardians to unlock combat passives and companion upgrades.",
        "PET"
    ),
    RIFT_BOSS(
        "Dimensional Overlord",
        "Fractal titan defending the rift milestone. Defeating it grants Boss Crown Relics and massive crystal vaults.",
        "BOSS"
    )
}
