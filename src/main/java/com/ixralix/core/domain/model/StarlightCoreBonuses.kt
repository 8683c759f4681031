/*
 * Holds five Double bonus amounts, each defaulting to 0.0; NONE is the shared all-default
 * instance.
 */
package com.ixralix.core.domain.model

data class StarlightCoreBonuses(
    val executeBonus: Double = 0.0,
    val attackSpeedBonus: Double = 0.0,
    val overshieldSiphonPct: Double = 0.0,
    val absorbCapBonus: Double = 0.0,
    val luckMultiplier: Double = 0.0,
) {
    companion object {
        val NONE = StarlightCoreBonuses()
    }
}
