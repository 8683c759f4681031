/*
 * Lists the equipment mods with display text and a minimum rarity. No entry overrides the
 * PRISMATIC default, so every mod has that minimum.
 */
package com.ixralix.core.domain.model

enum class EquipmentModId(
    val displayName: String,
    val description: String,
    val minRarity: Rarity = Rarity.PRISMATIC
) {
    SYMBIOTIC("Symbiotic", "Can be levelled up manually with Prismatic Gems up to the player's max unlocked stage."),
    ENCHANTED("Enchanted", "Grants 6 substat slots instead of standard amount."),
    CORRUPTED("Corrupted", "Allows duplicate substats and dual-stat rolls on base stats and substats."),
    CHAOTIC("Chaotic", "+25% stat variance bonus and draws stats from all categories."),
    MUTATED("Mutated", "Enhancement also scales all substats, and reforging re-rolls base stats too.");

    /**
     * Both names are rebuilt on each read, so SYMBIOTIC gives "Symbiotic Fragment" here and
     * "Symbiotic Core" below.
     */
    val fragmentName: String get() = "$displayName Fragment"
    val coreName: String get() = "$displayName Core"
}
