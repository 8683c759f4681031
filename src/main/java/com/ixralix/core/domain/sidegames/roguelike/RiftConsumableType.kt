/*
 * Lists the rift consumables, each with a display name, effect text and base cost. The effects
 * exist only as description text and are not applied by this enum.
 */
package com.ixralix.core.domain.sidegames.roguelike

/**
 * baseCost is a plain integer price per entry, ranging from 30 to 65 across the six entries.
 */
enum class RiftConsumableType(val displayName: String, val description: String, val baseCost: Int) {
    HEALTH_POTION("Aether Vial", "Instantly restores 45% of Max HP.", 30),
    GREATER_HEALTH_POTION("Elixir of the Cosmos", "Instantly restores 85% of Max HP and cleanses all debuffs.", 60),
    AETHER_WARD_SCROLL("Aether Ward Scroll", "Grants a protective energy barrier equal to 50% Max HP for the next chamber.", 45),
    BERSERK_DRAUGHT("Berserk Draught", "+40% Attack Power and +20% Attack Speed for the next 3 chambers.", 50),
    VOID_BOMB("Void Bomb", "Detonates for 35% of current enemy Max HP in true void damage.", 55),
    CHRONO_HOURGLASS("Chrono Hourglass", "Resets all active skill cooldowns and stuns the enemy for 3.5 seconds.", 65)
}
