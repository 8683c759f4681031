package com.ixralix.core.domain.sidegames.smithing

import com.ixralix.core.domain.model.Rarity
import com.ixralix.core.domain.sidegames.Resource
import com.ixralix.core.domain.sidegames.SideGameStatBus
import com.ixralix.core.domain.sidegames.SideGameStatBus.ActivityStats
import kotlin.math.abs
import kotlin.math.min

/**
 * Forging Strike mini-game.
 *
 * A marker sweeps across a strike bar; the player strikes while it sits inside the
 * sweet-spot. Each strike changes heat and uses one of eight strikes.
 *  - `tempoRatio` widens the sweet-spot.
 *  - Perfect strikes are rolled through `SideGameStatBus.rollPerfect`.
 *
 * This model is framework-free; the caller supplies the clock through [tick].
 */
data class ForgeStrike(
    val ore: Resource,
    val fuel: Resource,
    val markerPosition: Double = 0.0,
    val sweepDirection: Double = 1.0,
    val sweetSpotCentre: Double = 0.5,
    val heat: Double = 0.0,
    val strikesLanded: Int = 0,
    val strikesAttempted: Int = 0,
    val perfectStrikes: Int = 0,
    val finished: Boolean = false,
) {
    sealed interface Craft {
        val heat: Double
        val masteryXp: Double

        data class Forged(
            val rarity: Rarity,
            val bars: Double,
            val enhancementMats: Double,
            val stardust: Double,
            override val heat: Double,
            val perfectStrikes: Int,
            override val masteryXp: Double,
        ) : Craft

        data class Ruined(
            val materialReturned: Double,
            override val heat: Double,
            override val masteryXp: Double,
        ) : Craft
    }

    enum class Outcome {
        NONE,
        HIT,
        PERFECT,
        MISS,
    }

    data class Strike(val state: ForgeStrike, val outcome: Outcome)

    /** The sweet-spot half-width in sweep units; widens with tempoRatio. */
    fun sweetSpotHalfWidth(stats: ActivityStats): Double =
        0.055 + stats.tempoRatio * 0.075

    /** Whether the marker is currently inside the sweet-spot (a "hot" strike window). */
    fun onBeat(stats: ActivityStats): Boolean =
        abs(markerPosition - sweetSpotCentre) <= sweetSpotHalfWidth(stats)

    /** Bar widths per second; rises with each strike attempted, capped at 3.2. */
    val sweepSpeed: Double
        get() = min(3.2, 0.85 + strikesAttempted * 0.06)

    val strikesRemaining: Int
        get() = (8 - strikesAttempted).coerceAtLeast(0)

    /** Advance the sweep by [deltaSeconds]; bounces off the bar edges. No-op once finished. */
    fun tick(deltaSeconds: Double): ForgeStrike {
        // A zero or negative delta leaves the state unchanged.
        if (finished || deltaSeconds <= 0.0) return this
        var pos = markerPosition + sweepDirection * sweepSpeed * deltaSeconds
        var dir = sweepDirection
        var guard = 0
        // A large delta can overshoot the bar more than once, so each pass mirrors the position
        // back across the edge it crossed. For example, 1.3 becomes 0.7 moving left. The guard
        // caps this at eight passes, and the clamp below holds any remaining overshoot to the bar.
        while ((pos < 0.0 || pos > 1.0) && guard++ < 8) {
            if (pos > 1.0) {
                pos = 2.0 - pos
                dir = -1.0
            } else {
                pos = -pos
                dir = 1.0
            }
        }
        return copy(markerPosition = pos.coerceIn(0.0, 1.0), sweepDirection = dir)
    }

    /** Strike now. The sweet-spot re-centres after each strike. */
    fun strike(stats: ActivityStats, randomSupplier: () -> Double): Strike {
        if (finished) return Strike(this, Outcome.NONE)
        val dist = abs(markerPosition - sweetSpotCentre)
        val half = sweetSpotHalfWidth(stats)
        val attempts = strikesAttempted + 1
        // The eighth attempt ends the game whether it hits or misses.
        val bar = attempts >= 8
        // A miss costs 0.12 heat, floored at 0, and still uses up a strike.
        if (dist > half) {
            val missed =
                copy(
                    heat = (heat - 0.12).coerceIn(0.0, 1.0),
                    strikesAttempted = attempts,
                    sweetSpotCentre = nextSweetSpot(randomSupplier),
                    finished = bar,
                )
            return Strike(missed, Outcome.MISS)
        }
        // A perfect strike needs the marker within 34% of the half-width and a passed roll. With
        // half 0.13, that means within about 0.044 of the centre.
        val perfect =
            dist <= 0.34 * half &&
                SideGameStatBus.rollPerfect(stats, randomSupplier)
        val heatGain = if (perfect) 0.16 else 0.09
        val hit =
            copy(
                heat = (heat + heatGain).coerceIn(0.0, 1.0),
                strikesLanded = strikesLanded + 1,
                perfectStrikes = perfectStrikes + if (perfect) 1 else 0,
                strikesAttempted = attempts,
                sweetSpotCentre = nextSweetSpot(randomSupplier),
                finished = bar,
            )
        return Strike(hit, if (perfect) Outcome.PERFECT else Outcome.HIT)
    }

    /** Finish the craft. Returns null until all strikes are used; a failed success roll ruins the bar. */
    fun complete(
        stats: ActivityStats,
        randomSupplier: () -> Double,
    ): Craft? {
        if (!finished) return null
        val grade = SmithingMath.fuelGrade(fuel)
        // Fuel grade scales the played heat. At grade 0 the heat keeps 70% of its value. For
        // example, heat 0.8 at grade 0.5 gives 0.8 × 0.85 = 0.68.
        val h = (heat * (0.3 * grade + 0.7)).coerceIn(0.0, 1.0)
        // The roll fails when it is at or above the success chance, so a chance of 0 always ruins
        // and a chance above any supplied value always forges.
        if (randomSupplier() >= SmithingMath.successChance(ore.quality)) {
            return Craft.Ruined(
                materialReturned = 0.5,
                heat = h,
                masteryXp = strikesLanded * 10.0 * (1.0 + h) * 0.4,
            )
        }
        // With 6 strikes landed and h 0.5, mastery is 6 × 10 × 1.5 = 90. A ruined craft earns 40%
        // of that, which is 36.
        return Craft.Forged(
            rarity = SmithingMath.rollRarity(ore, h, stats, randomSupplier),
            bars = SmithingMath.barYield(stats, h, ore.tier, ore.quality),
            enhancementMats = SmithingMath.enhancementMats(h) * SmithingMath.qualityQuantityMultiplier(ore.quality),
            stardust = SmithingMath.stardust(perfectStrikes),
            heat = h,
            perfectStrikes = perfectStrikes,
            masteryXp = strikesLanded * 10.0 * (h + 1.0),
        )
    }

    /**
     * Centres stay within 0.15 to 0.85, and out-of-range random values are clamped first.
     */
    private fun nextSweetSpot(randomSupplier: () -> Double): Double =
        0.15 +
            randomSupplier().coerceIn(0.0, 1.0) * 0.7

    companion object {
        fun begin(ore: Resource, fuel: Resource, randomSupplier: () -> Double): ForgeStrike =
            ForgeStrike(
                ore = ore,
                fuel = fuel,
                sweetSpotCentre = 0.15 +
                    randomSupplier().coerceIn(0.0, 1.0) * 0.7,
            )

        /**
         * Crafts without playing the mini-game: forges at a fixed fraction of the
         * fuel-derived heat, with no perfect strikes and no stardust.
         */
        fun idleCraft(
            ore: Resource,
            fuel: Resource,
            stats: ActivityStats,
            randomSupplier: () -> Double,
        ): Craft {
            val grade = SmithingMath.fuelGrade(fuel)
            // Idle heat is the played formula with heat fixed at 0.35. For example, grade 1 gives
            // 0.35 and grade 0 gives 0.245.
            val h = (
                (grade * 0.3 + 0.7) *
                        0.35
            ).coerceIn(0.0, 1.0)
            if (randomSupplier() >= SmithingMath.successChance(ore.quality)) {
                // Idle mastery is fixed: 16 on ruin and 40 on success.
                return Craft.Ruined(0.5, h, 16.0)
            }
            return Craft.Forged(
                rarity = SmithingMath.rollRarity(ore, h, stats, randomSupplier),
                bars = SmithingMath.barYield(stats, h, ore.tier, ore.quality),
                enhancementMats = SmithingMath.enhancementMats(h) *
                        SmithingMath.qualityQuantityMultiplier(ore.quality),
                stardust = 0.0,
                heat = h,
                perfectStrikes = 0,
                masteryXp = 40.0,
            )
        }
    }
}
