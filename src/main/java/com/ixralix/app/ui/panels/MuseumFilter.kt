/*
 * Museum filter choices with display labels; STANDARD shows as TROPHIES.
 */
package com.ixralix.app.ui.panels

internal enum class MuseumFilter(val label: String) {
    ALL("ALL"),
    STANDARD("TROPHIES"),
    BOSS("BOSS ARTIFACTS"),
}
