package com.ixralix.feature.forge.ui

/**
 * The two halves of the forge's CORES tab.
 */
internal enum class CoresSubTab(val label: String) {
    STAR_CORES("STAR CORES"),
    MOD_CORES("MOD CORES")
}
