/*
 * Groups six astral bonus values; the two multipliers default to 1.0 and the four bonuses to 0.0.
 */
package com.ixralix.core.domain.model

data class AstralBonuses(
    val critDmgMultiplier: Double = 1.0,
    val luckMultiplier: Double = 1.0,
    val overshieldCapBonus: Double = 0.0,
    val starlightSocketBonus: Double = 0.0,
    val flatRegenBonus: Double = 0.0,
    val idleEfficiencyBonus: Double = 0.0
) {
    companion object {
        /**
         * Shared instance holding only those defaults.
         */
        val NONE = AstralBonuses()
    }
}
