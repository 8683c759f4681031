/*
 * Oddities tabs, each with a label and a hex accent string.
 */
package com.ixralix.app.ui.panels

internal enum class OdditiesTab(val label: String, val accentHex: String) {
    RELICS("RELICS & SHRINES", "#a855f7"),
    COLLECTABLES("COLLECTABLES", "#0d9488"),
}
