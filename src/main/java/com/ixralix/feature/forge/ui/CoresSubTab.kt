package com.ixralix.feature.forge.ui

/**
 * Private to this file, so no code outside CoresSubTab.kt can reference it.
 */
private enum class CoresSubTab(val label: String) {
    STAR_CORES("STAR CORES"),
    MOD_CORES("MOD CORES")
}
