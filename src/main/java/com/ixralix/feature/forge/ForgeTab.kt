/*
 * Forge screen tabs with display labels; ForgeState starts on GEAR.
 */
package com.ixralix.feature.forge

enum class ForgeTab(val displayName: String) {
    GEAR("Gear"),
    CORES("Cores"),
    TRANSMUTE("Transmute"),
    /**
     * Label reads "Stars", unlike the constant name.
     */
    CONSTELLATIONS("Stars"),
    ASTRAL("Astral")
}
