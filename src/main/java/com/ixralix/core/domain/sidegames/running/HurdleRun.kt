package com.ixralix.core.domain.sidegames.running

import com.ixralix.core.domain.sidegames.SideGameStatBus

/**
 * Pure, host-agnostic state machine for the hurdle sprint side game.
 *
 * Taps are jumps, so the hurdle check happens when the runner reaches a hurdle: if airborne,
 * the hurdle is cleared and the tap timing (how far through the jump the runner is) may grade
 * it as a perfect step; if grounded, a dodge roll may still clear it, otherwise the runner
 * stumbles. Three stumbles in a row end the run.
 */
data class HurdleRun(
    /** Metres of track run so far. */
    val distance: Double = 0.0,
    /** Current forward speed, m/s — the RunningMath curve modulated by stumble recovery. */
    val speed: Double = 6.0,
    /** Combo multiplier built up by clearing hurdles; a stumble resets it. */
    val comboMultiplier: Double = 1.0,
    /** Track distance of the next hurdle. */
    val nextHurdleAt: Double = 16.799999999999997,
    /** Seconds of airtime left on the current jump (0 = grounded). */
    val airborneRemaining: Double = 0.0,
    /** Airtime this jump started with — tap timing is graded as a fraction through it. */
    val airTimeTotal: Double = 0.0,
    /** Seconds of post-landing recovery left — no new jump while > 0. */
    val landingRecoveryRemaining: Double = 0.0,
    /** Seconds of stumble recovery left. */
    val stumbleRecoveryRemaining: Double = 0.0,
    val consecutiveStumbles: Int = 0,
    val hurdlesCleared: Int = 0,
    val perfectSteps: Int = 0,
    val finished: Boolean = false,
    val staminaBoosted: Boolean = false,
) {
    val airborne: Boolean get() = airborneRemaining > 0.0

    /** A second tap during air or recovery does nothing — no double jump, no queued tap. */
    val jumpLocked: Boolean get() = airborne || landingRecoveryRemaining > 0.0

    /** Metres until the next hurdle. */
    val metresToHurdle: Double get() = (nextHurdleAt - distance).coerceAtLeast(0.0)

    /** Seconds of run until the next hurdle at current speed. */
    val secondsToHurdle: Double
        get() = if (speed <= 0.0) Double.MAX_VALUE else metresToHurdle / speed

    enum class Event { NONE, JUMPED, CLEARED, PERFECT_STEP, DODGED, STUMBLED, RUN_ENDED }

    data class Advance(val state: HurdleRun, val event: Event)

    data class Tap(val state: HurdleRun, val event: Event)

    /**
     * Advance the run clock by [deltaSeconds]. [randomSupplier] supplies the rolls for the
     * perfect-step and dodge checks.
     */
    fun tick(
        deltaSeconds: Double,
        stats: SideGameStatBus.ActivityStats,
        randomSupplier: () -> Double,
    ): Advance {
        /**
         * A zero or negative delta leaves the state unchanged.
         */
        if (finished || deltaSeconds <= 0.0) return Advance(this, Event.NONE)

        val stumbled = stumbleRecoveryRemaining > 0.0
        /**
         * Speed comes from the pre-tick distance and stumble window, so a stumble's 1.2 s slowdown
         * starts on the next tick.
         */
        val speedNow = RunningMath.speedAt(distance, comboMultiplier) *
            (if (stumbled) 0.65 else 1.0)
        val airNow = (airborneRemaining - deltaSeconds).coerceAtLeast(0.0)
        val recoveryNow = when {
            // Uses the pre-tick airborne flag, so the 0.7 s landing lock starts only on the tick
            // the airtime runs out.
            airborne && airNow <= 0.0 -> 0.7 // just landed
            else -> (landingRecoveryRemaining - deltaSeconds).coerceAtLeast(0.0)
        }
        val progressed = copy(
            distance = distance + speedNow * deltaSeconds,
            speed = speedNow,
            airborneRemaining = airNow,
            landingRecoveryRemaining = recoveryNow,
            stumbleRecoveryRemaining = (stumbleRecoveryRemaining - deltaSeconds).coerceAtLeast(0.0),
        )
        /**
         * At most one hurdle is resolved per tick, even if a long delta carries the runner past
         * several.
         */
        if (progressed.distance < nextHurdleAt) return Advance(progressed, Event.NONE)

        // Reached the hurdle this tick: clear it, dodge it or stumble.
        if (airborne) {
            // Jumped: the tap timing grades the clearance (progress through the jump).
            val progress = if (airTimeTotal <= 0.0) 0.5 else 1.0 - airborneRemaining / airTimeTotal
            // Grades how close the hurdle came to mid-jump: progress must fall within 0.325–0.675.
            // For example, 0.2 s left of a 0.5 s jump gives progress 0.6, so |0.1| × 2 = 0.2 ≤
            // 0.35 and the step can be perfect.
            val offScale = !(Math.abs(progress - 0.5) * 2.0 <= 0.35)
            // The && short-circuits, so an off-scale jump never calls rollPerfect and uses no roll
            // from randomSupplier.
            val perfect = !offScale && SideGameStatBus.rollPerfect(stats, randomSupplier)
            return Advance(
                progressed.cleared(perfect),
                if (perfect) Event.PERFECT_STEP else Event.CLEARED,
            )
        }
        /**
         * Only a grounded runner reaches this roll; its chance comes from stats.dodgeChance.
         */
        if (randomSupplier() < stats.dodgeChance) {
            return Advance(progressed.cleared(perfect = false), Event.DODGED)
        }
        return progressed.stumble()
    }

    /**
     * A screen tap = a jump. Start the airtime timer — unless finished, airborne or recovering,
     * in which case the tap is swallowed ([Event.NONE]).
     */
    fun onTap(stats: SideGameStatBus.ActivityStats): Tap {
        if (finished || jumpLocked) return Tap(this, Event.NONE)
        val air = RunningMath.airTimeSeconds(stats)
        return Tap(copy(airborneRemaining = air, airTimeTotal = air), Event.JUMPED)
    }

    fun retire(): HurdleRun = copy(finished = true)

    private fun cleared(perfect: Boolean): HurdleRun {
        // A perfect step adds twice the normal combo gain; the combo is capped at 8.
        val step = 0.05
        val gain = if (perfect) 2.0 * step else step
        // From 1.0, 140 normal clears reach the 8.0 cap.
        val combo = minOf(8.0, comboMultiplier + gain)
        return copy(
            comboMultiplier = combo,
            nextHurdleAt = nextHurdleAt + RunningMath.hurdleSpacingMetres(combo, speed),
            consecutiveStumbles = 0,
            hurdlesCleared = hurdlesCleared + 1,
            perfectSteps = perfectSteps + if (perfect) 1 else 0,
        )
    }

    private fun stumble(): Advance {
        val stumbles = consecutiveStumbles + 1
        val reset = copy(
            // A stumble resets the combo; the slowdown comes from the
            // [stumbleRecoveryRemaining] window, not from the combo value.
            comboMultiplier = 1.0,
            nextHurdleAt = nextHurdleAt +
                RunningMath.hurdleSpacingMetres(1.0, speed),
            stumbleRecoveryRemaining = 1.2,
            consecutiveStumbles = stumbles,
        )
        // A clear or a dodge resets consecutiveStumbles to 0, so only three stumbles in a row end
        // the run.
        if (stumbles >= 3) {
            return Advance(
                reset.copy(finished = true),
                Event.RUN_ENDED,
            )
        }
        return Advance(reset, Event.STUMBLED)
    }

    /** Payout for a finished run; null while the run is still going. */
    fun settle(previousMilestones: Int): RunningMath.Payout? =
        if (finished) RunningMath.settle(this, previousMilestones) else null

    companion object {
        fun begin(staminaBoosted: Boolean = false): HurdleRun =
            HurdleRun(staminaBoosted = staminaBoosted)
    }
}
