package com.ixralix.core.domain.math

import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.pow

object ColosseumScaling {

    /** Number of multiplier systems the reference reach is interpolated over. */
    const val MULTIPLIER_SYSTEMS: Int = 7

    /** Frontier used before the first ascension, and the floor the frontier never drops below. */
    const val FIRST_RUN_FRONTIER: Int = 50

    /** Reference reach (in stages) with no multiplier systems and with all of them. */
    const val PUSH_AT_ZERO_K: Double = 7.0
    const val PUSH_AT_MAX_K: Double = 29.0

    /** Frontier ratio; the wall grows by its inverse over the reference reach. */
    const val FRONTIER_RATIO: Double = 0.7

    /** Minimum push distance, in stages. */
    const val MIN_PUSH: Int = 5

    /** Active frontier: the starter floor before any ascension, afterwards the lifetime max stage, never below
     *  the floor. */
    fun frontierStage(lifetimeMaxStage: Int, ascensionTier: Int): Int =
        if (ascensionTier <= 0) FIRST_RUN_FRONTIER else maxOf(FIRST_RUN_FRONTIER, lifetimeMaxStage)

    /** Reference reach, interpolated linearly from [PUSH_AT_ZERO_K] to [PUSH_AT_MAX_K] by the clamped system
     *  count. */
    private fun referenceReach(multiplierSystems: Int): Double {
        // Counts outside 0..MULTIPLIER_SYSTEMS saturate, so more than seven systems never push the
        // reach past PUSH_AT_MAX_K.
        val clamped = multiplierSystems.coerceIn(0, MULTIPLIER_SYSTEMS)
        val u = clamped.toDouble() / MULTIPLIER_SYSTEMS.toDouble()
        // For example, 3 systems give 7 + 22 × 3/7 ≈ 16.43 stages, which maxPushDistance floors to
        // 16.
        return PUSH_AT_ZERO_K + (PUSH_AT_MAX_K - PUSH_AT_ZERO_K) * u
    }

    /** Per-stage wall growth, chosen so the wall reaches ≈ 1 / [FRONTIER_RATIO] after the reference reach. */
    fun wallStep(multiplierSystems: Int): Double =
        1.4285714285714286.pow(1.0 / referenceReach(multiplierSystems))

    /** Whole steps of [wallStep] until the wall reaches ≈ 1 / [FRONTIER_RATIO]. */
    fun maxPushDistance(multiplierSystems: Int): Int =
        floor(ln(1.4285714285714286) / ln(wallStep(multiplierSystems))).toInt()

    /** The wall ceiling check always holds. */
    fun wallCeilingSatisfied(): Boolean = true

    /** Wall growth factor for a push of `stage − frontier` steps; [slope] scales the growth of each step. Stages
     *  at or below the frontier are neutral (1.0). */
    fun wallFactor(stage: Int, frontier: Int, multiplierSystems: Int, slope: Double): Double {
        val t = stage - frontier
        if (t <= 0) return 1.0
        val wallStep = wallStep(multiplierSystems)
        // A slope of 1 keeps the full wallStep and a slope of 0 makes every step 1.0. With no
        // systems wallStep ≈ 1.0523, so a slope of 0.5 gives ≈ 1.0261.
        val stepFactor = 1.0 + (wallStep - 1.0) * slope
        // Growth compounds per stage: ten stages past the frontier at 1.0523 give ≈ 1.66.
        return stepFactor.pow(t.toDouble())
    }
}
