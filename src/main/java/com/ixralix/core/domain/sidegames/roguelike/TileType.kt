/*
 * Lists the kinds of map tile, each paired with a readable label and an icon key.
 */
package com.ixralix.core.domain.sidegames.roguelike

/**
 * The icon key is a separate string from the constant name, so it often differs, for example
 * COMBAT uses SWORD and ENTRY uses PORTAL.
 */
enum class TileType(val displayName: String, val iconKey: String) {
    ENTRY("Rift Portal", "PORTAL"),
    CORRIDOR("Dungeon Corridor", "CORRIDOR"),
    COMBAT("Aberration Ambush", "SWORD"),
    ELITE_COMBAT("Elite Rift Gate", "SKULL"),
    CHEST("Treasure Lockbox", "CHEST"),
    TRAP("Hazardous Trap", "TRAP"),
    MINING_NODE("Crystal Node", "PICKAXE"),
    NPC_PET("Wild Companion NPC", "PET"),
    MERCHANT("Void Merchant", "MERCHANT"),
    PUZZLE("Ancient Rune Puzzle", "PUZZLE"),
    REST_SPRING("Aether Healing Fountain", "FOUNTAIN"),
    BOSS_GATE("Overlord Sanctuary Gate", "BOSS")
}
