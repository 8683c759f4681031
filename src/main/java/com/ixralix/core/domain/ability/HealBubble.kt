package com.ixralix.core.domain.ability

import kotlin.math.max
import kotlin.math.min

/**
 * The healing bubble.
 *
 * Spawns are rolled on damaging taps rather than over time, so a bubble only appears while the
 * player is tapping.
 */
data class HealBubble(
    /** Seconds until the next eligible spawn roll. Resets to a fixed interval on miss or claim. */
    val cooldownRemaining: Double = BASE_COOLDOWN_SECONDS,

    /** Chance a damaging tap spawns a bubble. Grows by [chanceStep] on each tap that doesn't spawn; reset on spawn, miss and claim. */
    val spawnChance: Double = 0.0,

    /** Bubbles missed in a row: drives [chanceStep]. A claim clears it. */
    val consecutiveMisses: Int = 0,

    /** How long the current bubble remains. Zero means nothing is active. */
    val activeRemaining: Double = 0.0,

    /** Whether a bubble has ever been claimed. */
    val hasEverClaimed: Boolean = false,
) {

    companion object {
        const val UNLOCK_STAGE = 3

        /** Spawn chance added per tap that doesn't spawn, scaled by consecutive misses. */
        const val BASE_CHANCE_STEP = 0.005

        /** How long a spawned bubble stays before drifting away. */
        const val BUBBLE_LIFETIME_SECONDS = 6.0

        /** Time before the bubble can offer to spawn again. */
        const val BASE_COOLDOWN_SECONDS = 60.0

        /** Health restored by a claim. */
        const val HEAL_AMOUNT = 500.0

        /** Cooldown after a bubble expires uncaught. */
        const val MISSED_COOLDOWN_SECONDS = 30.0
    }

    val isActive: Boolean get() = activeRemaining > 0

    /** A bubble can only spawn once the cooldown has run out, and never over an existing one. */
    val armed: Boolean get() = !isActive && cooldownRemaining <= 0.0

    /**
     * max keeps the step at 0.005 when there are no misses. Three misses give 0.015 per tap.
     */
    val chanceStep: Double get() = BASE_CHANCE_STEP * max(1, consecutiveMisses)

    data class Advance(val state: HealBubble, val missed: Boolean)

    /**
     * Advance one simulation tick. Cooldown doesn't run while a bubble is active; a bubble that
     * expires counts as a miss.
     */
    fun tick(deltaSeconds: Double): Advance {
        if (isActive) {
            // Overshoot past expiry is dropped. It does not shorten the miss cooldown.
            val remaining = activeRemaining - deltaSeconds
            return if (remaining > 0.0) Advance(copy(activeRemaining = remaining), missed = false)
            else Advance(
                copy(
                    activeRemaining = 0.0,
                    cooldownRemaining = MISSED_COOLDOWN_SECONDS,
                    spawnChance = 0.0,
                    consecutiveMisses = consecutiveMisses + 1,
                ),
                missed = true,
            )
        }
        if (cooldownRemaining <= 0.0) return Advance(this, missed = false)
        // Clamped so the cooldown lands exactly on zero and arms the bubble.
        return Advance(copy(cooldownRemaining = max(0.0, cooldownRemaining - deltaSeconds)), false)
    }

    /**
     * Roll a damaging tap against the accumulated spawn chance.
     */
    fun onDamagingTap(roll: Double): HealBubble {
        // Taps during the cooldown or while a bubble is shown never raise the chance.
        if (!armed) return this
        if (roll < spawnChance) {
            // A spawn keeps the miss count, so a later expiry makes the next step larger.
            return copy(
                activeRemaining = BUBBLE_LIFETIME_SECONDS,
                spawnChance = 0.0,
            )
        }
        // The chance starts at zero, so the first armed tap never spawns for a roll of zero or
        // more. Capped at 1.0: with no misses, 200 non-spawning taps reach it.
        return copy(spawnChance = min(1.0, spawnChance + chanceStep))
    }

    data class Claim(val state: HealBubble, val healed: Double)

    /** Catch the active bubble. With nothing active, nothing is healed. */
    fun claim(): Claim {
        if (!isActive) return Claim(this, 0.0)
        /**
         * A claim waits the full 60 s, twice the 30 s after a miss.
         */
        return Claim(
            state = copy(
                cooldownRemaining = BASE_COOLDOWN_SECONDS,
                spawnChance = 0.0,
                activeRemaining = 0.0,
                consecutiveMisses = 0,
                hasEverClaimed = true,
            ),
            healed = HEAL_AMOUNT,
        )
    }

    /** Spawns a bubble immediately. An already active bubble is left alone rather than refreshed. */
    fun forceSpawn(): HealBubble =
        if (isActive) this else copy(activeRemaining = BUBBLE_LIFETIME_SECONDS, spawnChance = 0.0)
}
