/*
 * Describes one selectable anomaly option: its text, its action type, and an HP percentage and
 * ember cost that both default to zero.
 */
package com.ixralix.core.domain.sidegames.roguelike

data class AnomalyChoice(
    val label: String,
    val description: String,
    val actionType: AnomalyActionType,
    val hpSacrificePct: Double = 0.0,
    val embersCost: Int = 0
)
