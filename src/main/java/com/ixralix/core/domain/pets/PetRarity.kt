/*
 * Rarity tiers with display labels and hex colors; PetDefinition defaults to RARE.
 */
package com.ixralix.core.domain.pets

enum class PetRarity(val displayName: String, val colorHex: Long) {
    COMMON("Common", 0xFF94A3B8),
    RARE("Rare", 0xFF38BDF8),
    EPIC("Epic", 0xFFA855F7),
    LEGENDARY("Legendary", 0xFFF59E0B),
    MYTHIC("Mythic", 0xFFFF007F),
}
