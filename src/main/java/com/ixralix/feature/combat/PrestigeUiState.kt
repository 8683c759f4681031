/*
 * Prestige state: an unlock flag and a progress fraction, starting at false and zero.
 */
package com.ixralix.feature.combat

data class PrestigeUiState(
    val isUnlocked: Boolean = false,
    val progressFraction: Float = 0f,
)
