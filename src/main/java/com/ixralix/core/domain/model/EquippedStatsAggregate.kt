/*
 * Holds one rating per stat, all 0.0 by default; absent keys read as 0.0.
 */
package com.ixralix.core.domain.model

data class EquippedStatsAggregate(
    val statRatings: Map<GameStatId, Double> = GameStatId.entries.associateWith { 0.0 }
) {
    fun getRating(statId: GameStatId): Double = statRatings[statId] ?: 0.0
}
