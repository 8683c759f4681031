package com.ixralix.core.domain.sidegames.fishing

import com.ixralix.core.domain.balance.GameBalance
import com.ixralix.core.domain.math.StatScaling
import com.ixralix.core.domain.model.Rarity
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.core.domain.sidegames.QualityScale
import com.ixralix.core.domain.sidegames.SideGameIdlePolicy
import com.ixralix.core.domain.sidegames.SideGameStatBus
import kotlin.math.min
import kotlin.math.pow

/**
 * Pure formulas for the fishing loop. Reads the player's
 * [SideGameStatBus.ActivityStats].
 */
object FishingMath {

    private val f = GameBalance.SideGames.Fishing

    /**
     * The wait is 1.1 s plus a random share of a window that shrinks by 2.0 per unit of luckRatio.
     * It bottoms out at 0 once luckRatio reaches 1.7, so the wait never drops below 1.1 s. At
     * luckRatio 0.5 the window is 2.4, giving waits of 1.1–3.5 s.
     */
    fun biteWaitSeconds(stats: SideGameStatBus.ActivityStats, randomSupplier: () -> Double): Double {
        val window = (3.4 - stats.luckRatio * 2.0).coerceAtLeast(0.0)
        return 1.1 + randomSupplier() * window
    }

    /**
     * At tempoRatio 0 the window is 0.42 s; at 1.0 it is 1.27 s.
     */
    fun hookWindowSeconds(stats: SideGameStatBus.ActivityStats): Double =
        0.42 + stats.tempoRatio * 0.85

    /**
     * How hard a fish fights: grows with rarity and with the species' size
     * relative to the smallest fish.
     */
    fun fightIntensity(species: FishSpecies, rarity: Rarity): Double =
        (1.0 + rarity.ordinal * 0.14) * (species.avgSize / FishSpecies.SILT_MINNOW.avgSize).pow(0.22)

    /**
     * Pick a species from the rod's reachable water. A `baitTier` above 1
     * tilts probability toward the later species in the list.
     */
    fun rollSpecies(rod: RodTier, baitTier: Int = 1, randomSupplier: () -> Double): FishSpecies {
        val pool = rod.reachableSpecies
        if (pool.isEmpty()) return FishSpecies.SILT_MINNOW
        // Bait tier 1 or lower gives no tilt. Tier 3 gives a bias of 1.7.
        val bias = 1.0 + (baitTier - 1).coerceAtLeast(0) * 0.35
        // The exponent is the species' ordinal in FishSpecies, not its index in the pool, so later
        // entries gain more.
        val weights = pool.map { it.spawnWeight * bias.pow(it.ordinal) }
        val total = weights.sum()
        // When every weight is zero, fall back to the first reachable species instead of making a
        // weighted pick.
        if (total <= 0.0) return pool.first()
        var pick = randomSupplier() * total
        for (i in pool.indices) {
            pick -= weights[i]
            if (pick < 0.0) return pool[i]
        }
        // Reached only if pick never goes below zero, for example when the supplier returns 1.0 or
        // rounding leaves a remainder.
        return pool.last()
    }

    /** Pull a length, capped by the rod. Bigger is rarer (skewed); a perfect
     *  reel lengthens it. */
    fun rollSize(
        species: FishSpecies,
        rod: RodTier,
        perfectReel: Boolean,
        stats: SideGameStatBus.ActivityStats,
        randomSupplier: () -> Double,
    ): Double {
        val ceiling = min(species.maxSize, rod.maxSize)
        // A rod that can't exceed the species minimum lands the minimum, which also keeps the span
        // below from going negative.
        if (ceiling <= species.minSize) return species.minSize
        // Skews the result toward small fish. A roll of 0.5 gives about 0.19 of the span.
        val tail = randomSupplier().coerceIn(0.0, 1.0).pow(2.4)
        val rolled = species.minSize + (ceiling - species.minSize) * tail
        val perfected = if (perfectReel) rolled * perfectSizeMultiplier(stats) else rolled
        // The perfect-reel multiplier can overshoot, so clamp to the ceiling again.
        return min(perfected, ceiling)
    }

    /** Quality tier from the shared roller; rod grade and a perfect reel raise it. */
    fun rollQuality(
        rod: RodTier,
        perfectReel: Boolean,
        stats: SideGameStatBus.ActivityStats,
        randomSupplier: () -> Double,
    ): Int = QualityScale.roll(rod.ordinal + 1 + (if (perfectReel) 1 else 0), stats.luckRatio, randomSupplier)

    /** Size multiplier on a perfect reel — the shared [SideGameStatBus.perfectMultiplier]. */
    fun perfectSizeMultiplier(stats: SideGameStatBus.ActivityStats): Double =
        SideGameStatBus.perfectMultiplier(stats)

    /** Gold Value of one catch. */
    fun value(fish: CaughtFish): Double =
        fish.species.baseValue * StatScaling.itemRarityMultiplier(fish.rarity) *
            (fish.sizeCm / fish.species.avgSize).pow(1.5)

    /** Neutral catch-quality score for UI ratings: no mastery or gold leverage. */
    fun catchScore(fish: CaughtFish): Double =
        StatScaling.itemRarityMultiplier(fish.rarity) *
            (fish.sizeCm / fish.species.avgSize).pow(1.5)

    /** Mastery XP from a catch: half its gold value. */
    fun masteryXp(fish: CaughtFish): Double = value(fish) * 0.5

    /** Offline Fishing = the best catch score over the elapsed time, at the idle rate.
     *  Returns 0 if there was no catch or no time elapsed. */
    fun idleGoldYield(
        bestCatchScore: Double,
        stats: SideGameStatBus.ActivityStats,
        seconds: Double,
    ): Double {
        // A zero or negative score or duration yields nothing, never a negative amount.
        if (bestCatchScore <= 0.0 || seconds <= 0.0) return 0.0
        return idleYieldRate(stats).effective * bestCatchScore * seconds
    }

    /** The shared idle-yield rate for fishing. */
    fun idleYieldRate(stats: SideGameStatBus.ActivityStats): SideGameIdlePolicy.IdleRate =
        SideGameIdlePolicy.effectiveIdleYieldRate(ActivityId.FISHING, stats)
}
