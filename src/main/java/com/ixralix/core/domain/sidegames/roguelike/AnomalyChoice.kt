package com.ixralix.core.domain.sidegames.roguelike

/**
 * Both costs default to zero, so a choice can cost nothing.
 */
data class AnomalyChoice(
    val title: String,
    val description: String,
    val actionType: AnomalyActionType,
    val hpCostPct: Double = 0.0,
    val voidEmberCost: Int = 0
)
