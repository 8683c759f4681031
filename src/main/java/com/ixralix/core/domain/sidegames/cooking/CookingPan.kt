/*
 * Runs one cooking round as an immutable pan state, where each call returns a changed copy instead
 * of mutating. The caller calls tick every frame with whether the player is stoking, and calls
 * onCue when the player answers; both return the new state plus an event. tick moves heat and cook
 * score, then either counts down to the next cue or runs the open cue's answer window. Once three
 * cues have passed, whether hit or missed, the pan is finished and plate builds a Meal through
 * CookingMath.
 */
package com.ixralix.core.domain.sidegames.cooking

import com.ixralix.core.domain.sidegames.Resource
import com.ixralix.core.domain.sidegames.SideGameStatBus
import com.ixralix.core.domain.sidegames.SideGameStatBus.ActivityStats
import com.ixralix.core.domain.sidegames.fishing.CaughtFish

/**
 * A pan in the cooking side game: keep the heat inside the band and answer
 * timed plating cues until the meal is finished.
 */
data class CookingPan(
    val fish: CaughtFish,
    val ingredient: Resource,
    val fuel: Resource,
    val heat: Double = 0.0,
    val cookScore: Double = 0.0,
    val cueTimer: Double = 3.5,
    val cueOpen: Boolean = false,
    val cuesPassed: Int = 0,
    val cuesHit: Int = 0,
    val perfectCues: Int = 0,
    val cueElapsed: Double = 0.0,
    val finished: Boolean = false,
) {
    /**
     * Same bounds tick uses when raising cook score.
     */
    val inHeatBand: Boolean
        get() = heat in 0.55..0.82

    /**
     * Same threshold tick uses to drain cook score.
     */
    val scorching: Boolean
        get() = heat >= 0.94

    /** Length of the window for answering an open cue, scaled by tempo. */
    fun cueWindowSeconds(stats: ActivityStats): Double =
        0.45 + stats.tempoRatio * 0.55

    /**
     * A finished pan or a non-positive delta returns this pan unchanged with NONE. Example: from
     * heat 0.5, stoking for 0.2 s gives 0.61, which is inside the band, so cook score rises by
     * 0.044.
     */
    fun tick(deltaSeconds: Double, stoking: Boolean, stats: ActivityStats): Advance {
        if (finished || deltaSeconds <= 0.0) return Advance(this, Event.NONE)
        // Stoking warms the pan; otherwise it cools.
        val heatDelta = if (stoking) 0.55 else -0.38
        val nextHeat = (heat + heatDelta * deltaSeconds).coerceIn(0.0, 1.0)
        // The cook delta depends on the new heat, not the old one.
        val cookDelta = when {
            nextHeat >= 0.94 -> -0.3
            nextHeat in 0.55..0.82 -> 0.22
            else -> -0.12
        }
        val base = copy(heat = nextHeat, cookScore = (cookScore + cookDelta * deltaSeconds).coerceIn(0.0, 1.0))
        // The cue phase works on base, so the heat and score change applies even on the frame a
        // cue opens or is missed.
        return if (base.cueOpen) base.tickOpenCue(deltaSeconds, stats) else base.tickClosedCue(deltaSeconds)
    }

    /**
     * When the timer crosses zero, any leftover time is dropped and the window starts at zero
     * elapsed.
     */
    private fun tickClosedCue(deltaSeconds: Double): Advance {
        val timer = cueTimer - deltaSeconds
        return if (timer > 0.0) Advance(copy(cueTimer = timer), Event.NONE)
        else Advance(copy(cueTimer = 0.0, cueOpen = true, cueElapsed = 0.0), Event.CUE_OPENED)
    }

    private fun tickOpenCue(deltaSeconds: Double, stats: ActivityStats): Advance {
        val elapsed = cueElapsed + deltaSeconds
        // With tempoRatio 0.5 the window is 0.725 s. Reaching it counts as a miss, which costs
        // 0.18 score and restarts the 3.5 s timer.
        if (elapsed < cueWindowSeconds(stats)) return Advance(copy(cueElapsed = elapsed), Event.NONE)
        // finished uses the incremented count, so the third cue ends the round.
        val missed = copy(
            cookScore = (cookScore - 0.18).coerceIn(0.0, 1.0),
            cueTimer = 3.5,
            cueOpen = false,
            cuesPassed = cuesPassed + 1,
            cueElapsed = 0.0,
            finished = cuesPassed + 1 >= 3,
        )
        return Advance(missed, if (missed.finished) Event.MEAL_READY else Event.CUE_MISSED)
    }

    fun onCue(stats: ActivityStats, randomSupplier: () -> Double): Cue {
        if (finished || !cueOpen) return Cue(this, Event.NONE)
        // Only answers in the first third of the window can roll perfect; with a 0.725 s window
        // that is about 0.24 s.
        val early = cueElapsed <= cueWindowSeconds(stats) * 0.33
        val perfect = early && SideGameStatBus.rollPerfect(stats, randomSupplier)
        val applied = copy(
            cookScore = (cookScore + if (perfect) 0.14 else 0.07).coerceIn(0.0, 1.0),
            cueTimer = 3.5,
            cueOpen = false,
            cuesPassed = cuesPassed + 1,
            cuesHit = cuesHit + 1,
            perfectCues = perfectCues + if (perfect) 1 else 0,
            cueElapsed = 0.0,
            finished = cuesPassed + 1 >= 3,
        )
        // On the third cue, MEAL_READY replaces the hit or perfect event.
        return Cue(applied, if (applied.finished) Event.MEAL_READY else if (perfect) Event.PERFECT_PLATING else Event.CUE_HIT)
    }

    fun plate(stats: ActivityStats): Meal? =
        if (!finished) null
        else CookingMath.meal(fish, ingredient, fuel, cookScore, perfectCues, stats)

    enum class Event { NONE, CUE_OPENED, CUE_HIT, PERFECT_PLATING, CUE_MISSED, MEAL_READY }

    data class Cue(val state: CookingPan, val event: Event)

    data class Advance(val state: CookingPan, val event: Event)

    companion object {
        /**
         * A new pan starts cold with zero score, and its first cue opens after 3.5 s.
         */
        fun begin(fish: CaughtFish, ingredient: Resource, fuel: Resource): CookingPan =
            CookingPan(fish = fish, ingredient = ingredient, fuel = fuel)

        /** Plates a meal at a fixed idle cook score with no perfect cues. */
        fun idleMeal(fish: CaughtFish, ingredient: Resource, fuel: Resource, stats: ActivityStats): Meal =
            CookingMath.meal(fish, ingredient, fuel, 0.40, 0, stats)
    }
}
