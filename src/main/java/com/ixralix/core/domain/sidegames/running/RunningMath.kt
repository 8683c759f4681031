package com.ixralix.core.domain.sidegames.running

import com.ixralix.core.domain.balance.GameBalance
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.core.domain.sidegames.Resource
import com.ixralix.core.domain.sidegames.SideGameIdlePolicy
import com.ixralix.core.domain.sidegames.SideGameStatBus
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.pow

/**
 * Pure math for the Hurdle Run: stateless; time is passed in, never read from a clock.
 *
 * Pace [speedAt] climbs with distance and an obstacle lands every
 * [hurdleIntervalSeconds], cleared by jumping ([airTimeSeconds]). Score is distance:
 * [milestonesReached] is the staircase rule (each crystal milestone sits further
 * out), and [settle] computes the run-end payout.
 */
object RunningMath {

    private val running = GameBalance.SideGames.Running

    /** Metres per second at a given distance, combo multiplier already folded in. */
    fun speedAt(distance: Double, comboMultiplier: Double): Double =
        (6.0 + 0.004 * max(0.0, distance) * comboMultiplier).coerceAtMost(24.0)

    /**
     * Seconds between hurdles. The Combo multiplier tightens the rhythm,
     * never below a jumpable floor.
     */
    fun hurdleIntervalSeconds(comboMultiplier: Double): Double {
        // Combos below 1 count as 1. Combo 1 gives 2.8 s and combo 5 gives 1.68 s. From about
        // combo 5.64 on, the 1.5 s floor holds.
        return (2.8 * (1.0 - 0.1 * (comboMultiplier - 1.0).coerceAtLeast(0.0)))
            .coerceAtLeast(1.5)
    }

    /** Run distance covered between two consecutive hurdles (spawn spacing). */
    fun hurdleSpacingMetres(comboMultiplier: Double, speed: Double): Double =
        hurdleIntervalSeconds(comboMultiplier) * speed.coerceAtLeast(1.0)

    /** Seconds a jump stays airborne; Tempo lengthens it. */
    fun airTimeSeconds(stats: SideGameStatBus.ActivityStats): Double =
        0.38 + 0.3 * stats.tempoRatio

    /** The longest a jump cycle can take, seconds. */
    fun maxJumpCycleSeconds(): Double = 1.38

    /** One-shot spurt: Stamina paid up front. */
    fun boostCost(): Map<Resource, Double> = mapOf(Resource.STAMINA to 1.0)

    /** Total crystal milestones at a given best distance. */
    fun milestonesReached(distance: Double): Int {
        // The first milestone sits at 500 m, so shorter distances earn none. At 1225 m, 0.45 ×
        // 2.45 + 1 = 2.1025 = 1.45², so the result is 2 milestones.
        if (distance < 500.0) return 0
        val ratio = distance / 500.0
        val g = 1.45
        // A(g^n - 1)/(g - 1) <= distance  <=>  g^n <= (distance/A)(g-1) + 1
        return floor(ln((g - 1.0) * ratio + 1.0) / ln(g)).toInt().coerceAtLeast(0)
    }

    /** Distance at which crystal milestone [index] (1-based) unlocks. */
    fun distanceForMilestone(index: Int): Double {
        // Indices of zero or below map to distance 0. Index 1 gives 500 m, and index 2 gives 1225
        // m, the inverse of milestonesReached.
        if (index <= 0) return 0.0
        val g = 1.45
        return 500.0 * (g.pow(index) - 1.0) / (g - 1.0)
    }

    data class Payout(
        val distance: Double,
        val milestonesReached: Int,
        val freshMilestones: Int,
        val crystals: InfinityValue,
        val hasteRating: Double,
        val hasteSeconds: Double,
        val masteryXp: Double,
    )

    /**
     * Run-end payout: the run's totals are granted in one shot here.
     *
     * @param previousMilestones milestones recorded before this run.
     */
    fun settle(run: HurdleRun, previousMilestones: Int): Payout {
        val milestones = milestonesReached(run.distance)
        /**
         * Clamped so a run shorter than the recorded best grants no crystals rather than a
         * negative count.
         */
        val fresh = (milestones - previousMilestones).coerceAtLeast(0)
        /**
         * The stamina boost scales crystals and haste rating only. Haste seconds and mastery XP
         * ignore it.
         */
        val boosted = if (run.staminaBoosted) 1.5 else 1.0
        return Payout(
            distance = run.distance,
            milestonesReached = milestones,
            freshMilestones = fresh,
            crystals = InfinityValue.of(fresh * 1.0 * boosted),
            hasteRating = 8.0 * (run.distance / 100.0) * run.comboMultiplier * boosted,
            hasteSeconds = 12.0 * (run.distance / 100.0),
            masteryXp = run.distance * run.comboMultiplier,
        )
    }

    /**
     * Idle crystal yield while the run station is offline, at the idle-route
     * effective rate scaled by the best distance.
     *
     * @param bestDistance the player's best run distance, metres.
     */
    fun idleCrystalYield(bestDistance: Double, stats: SideGameStatBus.ActivityStats, seconds: Double): InfinityValue {
        if (bestDistance <= 0.0 || seconds <= 0.0) return InfinityValue.ZERO
        val ratePerSecond = idleYieldRate(stats).effective
        // The rate scales proportionally with the best distance over the first milestone distance.
        val progressInTier = (bestDistance / 500.0)
        return InfinityValue.of(ratePerSecond * progressInTier * seconds)
    }

    fun idleYieldRate(stats: SideGameStatBus.ActivityStats): SideGameIdlePolicy.IdleRate =
        SideGameIdlePolicy.effectiveIdleYieldRate(ActivityId.RUNNING, stats)
}
