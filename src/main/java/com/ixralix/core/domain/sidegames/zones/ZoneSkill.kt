/*
 * Holds XP for one resource zone; level, yield multiplier and reachable tier are recomputed from
 * it on every read.
 */
package com.ixralix.core.domain.sidegames.zones

import com.ixralix.core.domain.sidegames.ResourceZone
import kotlin.math.floor
import kotlin.math.pow

data class ZoneSkill(
    val zone: ResourceZone,
    val xp: Double = 0.0,
) {
    val level: Int
        get() = levelForXp(xp)

    val yieldMultiplier: Double
        get() = 1.0 + (level - 1) * 0.08

    /**
     * Rises every six levels: levels 1–6 give tier 1, and level 7 gives tier 2.
     */
    val reachableTier: Int
        get() = floor((level - 1) / 6.0).toInt() + 1

    fun addXp(amount: Double): ZoneSkill {
        if (amount <= 0.0) return this
        return copy(xp = xp + amount)
    }

    companion object {
        fun levelForXp(xp: Double): Int {
            if (xp <= 0.0) return 1
            // At 120 XP, 1^0.55 floors to 1, giving level 2.
            return floor((xp / 120.0).pow(0.55)).toInt() + 1
        }
    }
}
