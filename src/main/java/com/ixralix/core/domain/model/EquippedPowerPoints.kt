/*
 * Maps each stat to its power points. A missing stat reads as 0.0, and the total sums every value.
 */
package com.ixralix.core.domain.model

data class EquippedPowerPoints(
    val powerPointMap: Map<GameStatId, Double> = GameStatId.entries.associateWith { 0.0 }
) {
    fun getPowerPoints(statId: GameStatId): Double = powerPointMap[statId] ?: 0.0
    val totalPowerPoints: Double get() = powerPointMap.values.sum()
}
