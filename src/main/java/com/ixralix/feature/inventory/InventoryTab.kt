/*
 * Lists the inventory screen's three tabs, each with its display label.
 */
package com.ixralix.feature.inventory

enum class InventoryTab(val displayName: String) {
    GEAR("Gear"),
    BANK("Bank"),
    ITEMS("Items"),
}
