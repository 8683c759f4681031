package com.ixralix.core.domain.sidegames

import com.ixralix.core.domain.math.InfinityValue
import kotlin.math.floor
import kotlin.math.pow

/**
 * Progress for one [ActivityId]: its level number and the XP that produced it.
 *
 * @property activity the activity this tracks.
 * @property xp accumulated experience. Carried as a `Double`; the level is derived from it.
 */
data class MasteryTrack(
    val activity: ActivityId,
    val xp: Double = 0.0,
) {
    /** The current level, 1-indexed, derived from [xp]. */
    val level: Int get() = levelForXp(xp)

    /** XP still needed to reach the next level (never negative). */
    val xpToNextLevel: Double get() = (xpForLevel(level + 1) - xp).coerceAtLeast(0.0)

    /** Fraction of the way through the current level's XP band, `0.0`–`1.0` (for a progress bar). */
    val levelProgress: Double
        get() {
            // Example: at 120 XP the level is 2, whose band runs from 60 to about 183.5 XP, so
            // progress is about 0.49.
            val floor = xpForLevel(level)
            val ceiling = xpForLevel(level + 1)
            val span = ceiling - floor
            if (span <= 0.0) return 0.0
            return ((xp - floor) / span).coerceIn(0.0, 1.0)
        }

    /**
     * Add [amount] XP and grant the resources for every level crossed.
     *
     * @param amount XP to add; `<= 0` is a no-op.
     * @return the updated track and exactly what was gained.
     */
    fun addXp(amount: Double): Gain {
        // This returns the same track unchanged, so zero or negative XP never lowers xp.
        if (amount <= 0.0) return Gain(this, 0, InfinityValue.ZERO, InfinityValue.ZERO)
        val before = level
        val updated = copy(xp = xp + amount)
        val after = updated.level
        // The added XP is still kept here even when no level boundary is crossed.
        if (after <= before) return Gain(updated, 0, InfinityValue.ZERO, InfinityValue.ZERO)

        var crystals = InfinityValue.ZERO
        var shards = InfinityValue.ZERO
        // Every crossed level pays out, not just the final one. Jumping from 1 to 3 grants
        // crystals for levels 2 and 3 (about 1.41 + 1.73) and shards for both (about 63.7 +
        // 110.2).
        for (gained in (before + 1)..after) {
            crystals += InfinityValue.of(crystalsForLevel(gained))
            shards += InfinityValue.of(shardsForLevel(gained))
        }
        return Gain(updated, after - before, crystals, shards)
    }

    /** The outcome of [addXp]. */
    data class Gain(
        val track: MasteryTrack,
        val levelsGained: Int,
        val crystals: InfinityValue,
        val shards: InfinityValue,
    ) {
        /** True when the level actually advanced. */
        val leveled: Boolean get() = levelsGained > 0
    }

    companion object {
        private const val XP_SCALE = 60.0
        private const val XP_EXPONENT = 0.62
        private const val CRYSTAL_SCALE = 1.0
        private const val CRYSTAL_EXPONENT = 0.5
        private const val SHARD_SCALE = 25.0
        private const val SHARD_EXPONENT = 1.35

        /** The level reached at [xp] — 1 at zero, then a sub-linear power ramp. */
        fun levelForXp(xp: Double): Int {
            if (xp <= 0.0) return 1
            // Example: 60 XP gives floor(1^0.62) + 1 = 2.
            return floor((xp / XP_SCALE).pow(XP_EXPONENT)).toInt() + 1
        }

        /** The XP required to be at [level] (inverse of [levelForXp]). Level 1 needs 0 XP. */
        fun xpForLevel(level: Int): Double {
            if (level <= 1) return 0.0
            // Example: level 3 needs 60 * 2^(1/0.62), about 183.5 XP.
            return XP_SCALE * (level - 1).toDouble().pow(1.0 / XP_EXPONENT)
        }

        /** Crystals granted for *reaching* [level] — a gentle square-root ramp. */
        fun crystalsForLevel(level: Int): Double = CRYSTAL_SCALE * level.toDouble().pow(CRYSTAL_EXPONENT)

        /** Spirit Shards granted for *reaching* [level] — scales much faster than crystals. */
        fun shardsForLevel(level: Int): Double = SHARD_SCALE * level.toDouble().pow(SHARD_EXPONENT)
    }
}
