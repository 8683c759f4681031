/*
 * Lists the five boon schools. Each school has a display name, a title colour and a short flavour
 * description.
 */
package com.ixralix.core.domain.sidegames.roguelike

/**
 * titleColorHex is packed as 0xAARRGGBB in a Long, and every entry here uses alpha FF, so all
 * title colours are fully opaque.
 */
enum class BoonSchool(
    val displayName: String,
    val titleColorHex: Long,
    val description: String
) {
    VOID(
        "Void Discipline", 0xFFA855F7,
        "Specializes in stacking Void Bleed, execution thresholds, and abyssal lifesteal."
    ),
    STARLIGHT(
        "Starlight Radiance", 0xFF38BDF8,
        "Harnesses celestial crits, blinding solar flares, and stardust alchemy."
    ),
    CHRONO(
        "Chrono Weave", 0xFF06B6D4,
        "Manipulates temporal cadence, attack speed surges, and echo strikes."
    ),
    VANGUARD(
        "Vanguard Bastion", 0xFFF59E0B,
        "Empowers defensive armor thorns, overguard barriers, and low-HP berserker fury."
    ),
    AETHER(
        "Aether Fortune", 0xFF10B981,
        "Maximizes Void Ember economy, luck ratings, crystal payouts, and alchemy."
    )
}
