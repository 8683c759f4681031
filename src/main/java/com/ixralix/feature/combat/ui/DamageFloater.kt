/*
 * Immutable description of one floating combat text: id, label, styling, fractional position, kind
 * flags and an optional drawable resource.
 */
package com.ixralix.feature.combat.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.TextUnit

data class DamageFloater(
    val id: Long,
    val text: String,
    val color: Color,
    val fontSize: TextUnit,
    val xFraction: Float,
    val yFraction: Float,
    val isCritical: Boolean = false,
    val isHeal: Boolean = false,
    val isEvade: Boolean = false,
    val spriteRes: Int? = null,
)
