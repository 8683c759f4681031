/*
 * Fixed display labels for the forge gear panel's SET, COMPARE and STATS tabs.
 */
package com.ixralix.feature.forge.ui

private enum class GearPanelTab(val displayName: String) {
    SET("SET"),
    COMPARE("COMPARE"),
    STATS("STATS")
}
