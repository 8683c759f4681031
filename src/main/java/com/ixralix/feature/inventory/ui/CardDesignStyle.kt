/*
 * Enumerates three card styles, each with a full label and two-letter badge.
 */
package com.ixralix.feature.inventory.ui

enum class CardDesignStyle(val label: String, val badge: String) {
    HEROIC("HEROIC", "HR"),
    COMIC("COMIC", "CM"),
    COMPACT("COMPACT", "CP"),
}
