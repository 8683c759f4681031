/*
 * Lists the chest tiers, each pairing a display name and sprite name with one Rarity tier.
 */
package com.ixralix.core.domain.model

enum class ChestRarity(
    val displayName: String,
    val spriteName: String,
    val rarity: Rarity
) {
    /**
     * Declaration order runs from WOODEN up to PRISMATIC and sets each constant's ordinal and the
     * order of values().
     */
    WOODEN("Wooden Chest", "spr_chest_wood_closed", Rarity.COMMON),
    CYBER("Cyber Hazard Chest", "spr_chest_cyber_hazard_closed", Rarity.RARE),
    GOLD_KING("Gold King Chest", "spr_chest_gold_king_closed", Rarity.EPIC),
    COSMIC("Cosmic Nebula Chest", "spr_chest_cosmic_nebula_closed", Rarity.LEGENDARY),
    PRISMATIC("Prismatic Starlight Chest", "spr_chest_prismatic_rainbow_closed", Rarity.PRISMATIC)
}
