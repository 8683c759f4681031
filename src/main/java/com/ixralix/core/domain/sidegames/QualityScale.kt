package com.ixralix.core.domain.sidegames

import com.ixralix.core.domain.math.CombatMath
import com.ixralix.core.domain.model.Rarity
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * Depth-driven item quality: a positive number that's higher the deeper the player's skill goes,
 * pushed up by luck, grouped into fixed-width bands, and never beyond the ceiling reachable at the
 * current depth.
 *
 * **Model.** The depth ceiling ramps linearly with skill depth up to [CAP]. A roll draws a uniform
 * value and raises it to an exponent: no luck keeps the exponent steep (mostly low results), full
 * luck flattens it toward a uniform spread. [Rarity] is rolled separately through
 * [CombatMath.rollRarity], and [combinedScore] blends the two into one ranking.
 *
 * Pure and deterministic given its random source — same seed, same result.
 */
object QualityScale {
    /** Lowest quality. */
    const val MIN: Int = 1

    /** Absolute ceiling — the top of the quality range. */
    const val CAP: Int = 100

    /** Fixed width of the quality bands: Q1–10, Q11–20, …, Q91–100. */
    const val BAND_SIZE: Int = 10

    /** Clamp [quality] into the valid `[MIN, CAP]` range. */
    fun clamp(quality: Int): Int = quality.coerceIn(MIN, CAP)

    /**
     * Where [quality] sits in `[MIN, CAP]` as a `0.0`–`1.0` ratio. `0.0` is the floor of the range,
     * `1.0` the cap.
     */
    fun ratio(quality: Int): Double {
        val span = (CAP - MIN).toDouble()
        if (span <= 0.0) return 0.0
        // Example: Q50 gives 49 / 99, about 0.495, and Q1 gives 0.0.
        return ((clamp(quality) - MIN) / span).coerceIn(0.0, 1.0)
    }

    /**
     * The highest quality a player can reach at [skillDepth] (1-based), before any luck lift.
     * Linear ramp: 25 at depth 1, plus 12 for each further depth, clamped to [CAP]. A depth below 1
     * is treated as 1.
     */
    fun ceilingFor(skillDepth: Int): Int {
        // base ceiling at depth 1, then a fixed step per extra depth
        return clamp((skillDepth - 1).coerceAtLeast(0) * 12 + 25)
    }

    /**
     * Roll a quality at [skillDepth], pushed up by [luckRatio]. A uniform draw is raised to an
     * exponent: luck flattens the exponent toward 1 (more spread toward the ceiling); no luck keeps
     * it steep (mostly low). Always in `[MIN, ceilingFor(skillDepth)]`.
     *
     * @param skillDepth the player's skill depth (1-based).
     * @param luckRatio `0.0`–`1.0`; higher shifts the roll upward.
     * @param randomSupplier uniform `0..1` source.
     */
    fun roll(
        skillDepth: Int,
        luckRatio: Double,
        randomSupplier: () -> Double,
    ): Int {
        // The ceiling starts at 25 for depth 1 and reaches CAP from depth 8 onward (25 + 7 * 12 =
        // 109, clamped to 100).
        val ceiling = ceilingFor(skillDepth)
        val spread = ceiling - MIN
        if (spread <= 0) return MIN
        val lift = luckRatio.coerceIn(0.0, 1.0)
        // exponent moves from the no-luck exponent down toward "uniform" (1.0) as luck rises
        val noLuckExponent = 2.2
        // With luck clamped to 0..1, the exponent stays between 2.2 (no luck) and 1.0 (full luck).
        val exponent = noLuckExponent - (noLuckExponent - 1.0) * lift
        val curved = randomSupplier().coerceIn(0.0, 1.0).pow(exponent.coerceAtLeast(1.0))
        // Example at depth 1 (spread 24) with a draw of 0.5: no luck gives 0.5^2.2 ≈ 0.22, so 1 +
        // 5 = 6. Full luck gives 1 + 12 = 13.
        return clamp(MIN + (spread * curved).roundToInt())
    }

    /**
     * The center point of the roll distribution at [skillDepth] + [luckRatio] — the mean of the
     * same family that [roll] samples, mapped into `[MIN, ceiling]`. A single realized quality can
     * still land well away from it; this is not a floor.
     */
    fun expected(
        skillDepth: Int,
        luckRatio: Double,
    ): Int {
        val ceiling = ceilingFor(skillDepth)
        val spread = ceiling - MIN
        if (spread <= 0) return MIN
        val lift = luckRatio.coerceIn(0.0, 1.0)
        // This must match the exponent used in roll, or the reported centre drifts away from what
        // roll actually samples.
        val noLuckExponent = 2.2
        val exponent = noLuckExponent - (noLuckExponent - 1.0) * lift
        // mean of x^e for uniform x = 1 / (1 + e)  (a Beta(1/e, 1) distribution mean)
        val mean = spread / (1.0 + exponent.coerceAtLeast(1.0))
        // Example at depth 1 with no luck: 24 / 3.2 = 7.5, which rounds to 8, giving 9.
        return clamp(MIN + mean.roundToInt())
    }

    /**
     * Roll a [Rarity] for a result — a luck roll steered by the player's luck rating. It reuses the
     * shared roll model ([CombatMath.rollRarity]) with its default bonus.
     *
     * @param luckRating the player's luck stat.
     * @param randomSupplier uniform `0..1` source.
     */
    fun rollRarity(
        luckRating: Double,
        randomSupplier: () -> Double,
    ): Rarity = CombatMath.rollRarity(luckRating, randomSupplier = randomSupplier)

    /**
     * A single `0.0`–`1.0` **combined score** for a result, blending its [rarity] position among all
     * rarities with its [quality] ratio. Rarity carries 60% of the weight, quality the remaining 40%.
     */
    fun combinedScore(
        rarity: Rarity,
        quality: Int,
    ): Double {
        val rarityWeight = 0.6
        val maxRarityOrdinal = (Rarity.entries.size - 1).toDouble()
        // This depends on Rarity's declaration order: the first entry scores 0.0 and the last
        // scores 1.0. A top rarity at Q1 therefore already scores 0.6.
        val rarityRatio = rarity.ordinal / maxRarityOrdinal
        val blended = (rarityWeight * rarityRatio) + ((1.0 - rarityWeight) * ratio(quality))
        return blended.coerceIn(0.0, 1.0)
    }

    /** A compact quality label, e.g. `"Q87"`. */
    fun label(quality: Int): String = "Q${clamp(quality)}"

    /** The `0`-based quality band index: Q1-10 is 0, Q11-20 is 1, and so on. */
    fun bandIndex(quality: Int): Int = (clamp(quality) - MIN) / BAND_SIZE

    /**
     * Example: Q87 is band 8, so its floor is 81.
     */
    fun bandFloor(quality: Int): Int = bandIndex(quality) * BAND_SIZE + MIN

    /**
     * The minOf keeps the last band from running past CAP if the range stops dividing evenly by
     * BAND_SIZE. Q87 gives 90.
     */
    fun bandCeiling(quality: Int): Int = minOf(CAP, bandFloor(quality) + BAND_SIZE - 1)

    fun bandLabel(quality: Int): String = "Q${bandFloor(quality)}-${bandCeiling(quality)}"
}
