/*
 * Lists the trap kinds, each with a display name and a flavour description.
 */
package com.ixralix.core.domain.sidegames.roguelike

/**
 * Both strings are fixed text only; the behaviour the descriptions mention is not computed in this
 * enum.
 */
enum class TrapType(val displayName: String, val description: String) {
    SPIKE_PIT("Spike Floor Trap", "Sharp spikes thrusting upward. Tests pet agility and armor."),
    POISON_VENT("Toxic Gas Vent", "Puff of caustic vapor. Deals percentage damage unless shielded."),
    ARCANE_LASER("Arcane Tripwire", "Laser grid that detonates energy pulses."),
    COLLAPSE_TILE("Collapsing Floor", "Unstable stones falling into the void.")
}
