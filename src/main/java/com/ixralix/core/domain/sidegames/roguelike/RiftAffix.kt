/*
 * Named rift affixes, each carrying only a display name and a player-facing description. The
 * percentages and timings appear only in that text, so changing a description alters no game
 * numbers here.
 */
package com.ixralix.core.domain.sidegames.roguelike

enum class RiftAffix(val displayName: String, val description: String) {
    VOID_SHIELD("Void Shield", "Starts combat with an energy shield absorbing 35% Max HP."),
    MOLTEN_AURA("Molten Aura", "Emits searing heat, dealing 4% Max HP fire damage every 2 seconds."),
    TEMPEST_SURGE("Tempest Surge", "Surges with lightning, causing random 15% shock damage bursts."),
    CHRONO_HASTE("Chrono Haste", "Attack speed is accelerated by +40%."),
    VAMPIRIC("Vampiric Touch", "Heals for 25% of all damage dealt to the hero."),
    TITAN_FORTITUDE("Titan Fortitude", "Takes 30% reduced damage from critical strikes.")
}
