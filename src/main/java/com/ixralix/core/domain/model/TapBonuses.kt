/*
 * Describes tap modifiers and merges two sets: the multiplier stacks additively above its 1.0
 * base, multistrike and gold-touch chances keep the larger value, and every other field is summed.
 */
package com.ixralix.core.domain.model

data class TapBonuses(
    val tapMultiplier: Double = 1.0,
    val critChanceBonus: Double = 0.0,
    val multistrikeChance: Double = 0.0,
    val siphonPct: Double = 0.0,
    val executeBonus: Double = 0.0,
    val goldTouchChance: Double = 0.0,
    val goldTouchPct: Double = 0.0,
) {
    /**
     * Multipliers 1.5 and 1.2 merge to 1.5 - 1.0 + 1.0 + 0.2 = 1.7, not 1.8.
     */
    fun mergeWith(other: TapBonuses): TapBonuses {
        // Data class equality makes any all-default instance count as NONE.
        if (other == NONE) return this
        if (this == NONE) return other
        return TapBonuses(
            tapMultiplier = this.tapMultiplier - 1.0 + 1.0 + (other.tapMultiplier - 1.0),
            critChanceBonus = this.critChanceBonus + other.critChanceBonus,
            multistrikeChance = maxOf(this.multistrikeChance, other.multistrikeChance),
            siphonPct = this.siphonPct + other.siphonPct,
            executeBonus = this.executeBonus + other.executeBonus,
            goldTouchChance = maxOf(this.goldTouchChance, other.goldTouchChance),
            goldTouchPct = this.goldTouchPct + other.goldTouchPct,
        )
    }

    companion object {
        val NONE = TapBonuses()
    }
}
