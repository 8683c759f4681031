package com.ixralix.core.domain.math

import com.ixralix.core.domain.model.Rarity
import kotlin.math.abs
import kotlin.math.pow

/**
 * Every number that makes an item roll a given magnitude, in one place.
 */
object StatScaling {
    /** The per-level growth factor of the progression curve. */
    const val LEVEL_GROWTH_PER_STAGE = 1.002

    /** Coefficients for the base stat and for a substat. */
    private const val BASE_STAT_COEFFICIENT = 5.0
    private const val SUBSTAT_COEFFICIENT = 2.0

    /** -25%..+25% around the neutral 1.0, on 41 evenly spread steps, pinned exactly at both ends. */
    const val MIN_VARIANCE = 0.75
    const val MAX_VARIANCE = 1.25

    /** Chaotic rolls scale a normal roll by this factor. */
    const val CHAOTIC_VARIANCE_MULTIPLIER = 1.25

    /** How many steps the roll has, counted from zero. Equal spacing, so "reach step N" is one number. */
    const val VARIANCE_STEPS = 40

    /**
     * A spread of 0.5 over 40 steps makes each step 0.0125, so step 20 is 1.0.
     */
    private const val VARIANCE_STEP_SIZE = (MAX_VARIANCE - MIN_VARIANCE) / VARIANCE_STEPS

    /**
     * A uniform roll over the 41 discrete steps. Takes an injectable supplier so tests can pin the
     * randomness.
     */
    fun rollVariance(randomSupplier: () -> Double): Double {
        // A supplier value in [0, 1) maps evenly onto steps 0..40; 0.5 gives 20.5, truncated to
        // step 20. The clamp catches values outside that range, and NaN truncates to step 0.
        val step = (randomSupplier() * (VARIANCE_STEPS + 1)).toInt().coerceIn(0, VARIANCE_STEPS)
        return MIN_VARIANCE + step * VARIANCE_STEP_SIZE
    }

    /**
     * Spans 0.9375..1.5625, so a chaotic roll can exceed MAX_VARIANCE.
     */
    fun rollChaoticVariance(randomSupplier: () -> Double): Double = rollVariance(randomSupplier) * CHAOTIC_VARIANCE_MULTIPLIER

    /** Whether this roll hit the ceiling, given the small epsilon allowance for floats. */
    fun isMaxRoll(variance: Double): Boolean = variance >= MAX_VARIANCE - 1e-6

    /** The variance a given step rolls, clamped the same way [rollVariance] clamps its own output. */
    fun varianceForStep(step: Int): Double =
        MIN_VARIANCE + step.coerceIn(0, VARIANCE_STEPS) * VARIANCE_STEP_SIZE

    /**
     * Whether a roll meets a step, with the same epsilon [isMaxRoll] uses, so a roll sitting exactly
     * on a boundary does not lose to floating rounding. A non-finite roll never meets a step.
     */
    fun meetsStep(variance: Double, step: Int): Boolean =
        abs(variance).isFinite() && variance >= varianceForStep(step) - 1e-6

    /** The shared level multiplier. */
    fun levelMultiplier(effectiveLevel: Int): Double =
        LEVEL_GROWTH_PER_STAGE.pow(effectiveLevel.toDouble())

    /** The base stat an item at this level, rarity multiplier and variance rolls. */
    fun baseStatMagnitude(effectiveLevel: Int, itemRarityMultiplier: Double, variance: Double): Double =
        levelMultiplier(effectiveLevel) * BASE_STAT_COEFFICIENT * itemRarityMultiplier * variance

    /**
     * A single substat's magnitude, from item rarity, substat rarity and variance.
     */
    fun substatMagnitude(
        effectiveLevel: Int,
        itemRarityMultiplier: Double,
        substatRarityMultiplier: Double,
        variance: Double,
    ): Double = levelMultiplier(effectiveLevel) * SUBSTAT_COEFFICIENT *
        itemRarityMultiplier * substatRarityMultiplier * variance

    // The base-stat and substat multipliers use the same values per tier.
    fun itemRarityMultiplier(rarity: Rarity): Double = when (rarity) {
        // A common item at level 0 with variance 1.0 has a base stat of exactly 5.0.
        Rarity.COMMON -> 1.0
        Rarity.UNCOMMON -> 1.5
        Rarity.RARE -> 2.2
        Rarity.EPIC -> 3.2
        Rarity.LEGENDARY -> 5.0
        Rarity.PRISMATIC -> 8.0
    }

    /**
     * Both tables multiply in substatMagnitude: a legendary substat on a legendary item at level 0
     * with variance 1.0 gives 2 × 5 × 5 = 50.
     */
    fun substatRarityMultiplier(rarity: Rarity): Double = when (rarity) {
        Rarity.COMMON -> 1.0
        Rarity.UNCOMMON -> 1.5
        Rarity.RARE -> 2.2
        Rarity.EPIC -> 3.2
        Rarity.LEGENDARY -> 5.0
        Rarity.PRISMATIC -> 8.0
    }
}
