package com.ixralix.core.domain.sidegames.fishing

import com.ixralix.core.domain.math.CombatMath
import com.ixralix.core.domain.model.Rarity
import com.ixralix.core.domain.sidegames.SideGameStatBus
import com.ixralix.core.domain.sidegames.SideGameStatBus.ActivityStats

/**
 * The Fishing session's pure state machine, advanced in narrative seconds.
 *
 *   IDLE → (cast) → CASTING(0.6s arc) → WAITING(bite wait)
 *        → BITING(hook window) → tap → REELING(game of nerve)
 *        → LANDED → (land) → IDLE
 *
 * Pure state in, state out: updates return new copies, the caller assigns.
 */
data class FishingCast(
    val phase: Phase = Phase.IDLE,
    val rod: RodTier = RodTier.FIRST,
    val baitTier: Int = 1,

    /** Seconds left in the current timed phase (casting arc / bite wait /
     *  hook window). Unused while REELING / LANDED. */
    val phaseRemaining: Double = 0.0,
    /** The rolled bite wait waiting for the CASTING arc to finish. */
    val pendingBiteWaitSeconds: Double = 0.0,

    // ── The reel mini-game ────────────────────────────────────────────────────
    /** Tension meter, 0.0–1.0. ≥ 1.0 snaps the line. The share of the fight
     *  spent inside the green band gates Perfect. */
    val tension: Double = 0.0,
    /** The fish's mood walk, −1.0 ↔ +1.0. */
    val drift: Double = 0.0,
    /** 0.0–1.0; landed at 1.0. Only accrues while the reeler is pulling. */
    val haulProgress: Double = 0.0,
    /** Fight time so far / of it spent inside the green band — the Perfect
     *  gate measures the fraction (> 0.6). */
    val fightSeconds: Double = 0.0,
    val greenBandSeconds: Double = 0.0,

    val hookedSpecies: FishSpecies? = null,
    val hookedRarity: Rarity? = null,
    /** The fish's character this bite: scales how hard its drift tugs the
     *  tension. */
    val fightIntensity: Double = 1.0,
) {
    enum class Phase { IDLE, CASTING, WAITING, BITING, REELING, LANDED }

    val isFighting: Boolean get() = phase == Phase.REELING
    val inGreenBand: Boolean
        get() = tension >= 0.68 && tension <= 0.9

    /** Fraction of the whole fight spent inside the green band. */
    val greenBandFraction: Double
        get() = if (fightSeconds <= 0.0) 0.0
                else (greenBandSeconds / fightSeconds).coerceIn(0.0, 1.0)

    /** The Perfect gate: `> 0.6` of the fight time in the green band. */
    val qualifiesForPerfect: Boolean get() = greenBandFraction > 0.6

    enum class Event {
        NONE,
        CAST_LANDED,
        BITE,
        MISSED_HOOK,
        LINE_SNAPPED,
        LANDED;
    }

    /**
     * Starts a cast from IDLE: the bite wait is rolled now and held until
     * the casting arc finishes.
     */
    fun cast(stats: ActivityStats, randomSupplier: () -> Double): FishingCast {
        // Outside IDLE the same instance is returned and no bite wait is rolled.
        if (phase != Phase.IDLE) return this
        // Resetting first clears any fight or hooked fish left from a built state.
        return reset().copy(
            phase = Phase.CASTING,
            phaseRemaining = 0.6,
            pendingBiteWaitSeconds = FishingMath.biteWaitSeconds(stats, randomSupplier),
        )
    }

    /**
     * Hooks the rolled fish while the hook window is open; a tap in any
     * other phase is swallowed and the cast is unchanged.
     */
    fun onTap(): FishingCast = when (phase) {
        // The hook lands: a fresh fight state, keeping the rolled species /
        // rarity / fight intensity.
        Phase.BITING -> copy(
            phase = Phase.REELING,
            phaseRemaining = 0.0,
            tension = 0.0,
            drift = 0.0,
            haulProgress = 0.0,
            fightSeconds = 0.0,
            greenBandSeconds = 0.0,
        )
        else -> this
    }

    /** What a [tick] stepped: the reader can dispatch the UI pop (timeline
     *  item, banner, juice) without re-diffing the state. */
    data class Advance(val state: FishingCast, val event: Event)

    /**
     * Advances [deltaSeconds] of narrative time.
     *
     * `reeling` is whether the player is pulling on the line during the fight.
     */
    fun tick(
        deltaSeconds: Double,
        reeling: Boolean,
        stats: ActivityStats,
        randomSupplier: () -> Double,
    ): Advance {
        /**
         * A zero or negative delta never moves a timer.
         */
        if (deltaSeconds <= 0.0) return Advance(this, Event.NONE)
        return when (phase) {
            Phase.IDLE, Phase.LANDED -> Advance(this, Event.NONE)

            Phase.CASTING -> {
                val left = phaseRemaining - deltaSeconds
                // A delta that overshoots the arc is dropped. The full bite wait still starts in
                // WAITING.
                if (left > 0.0) Advance(copy(phaseRemaining = left), Event.NONE)
                else Advance(
                    copy(
                        phase = Phase.WAITING,
                        phaseRemaining = pendingBiteWaitSeconds,
                        pendingBiteWaitSeconds = 0.0,
                    ),
                    Event.CAST_LANDED,
                )
            }

            Phase.WAITING -> {
                val left = phaseRemaining - deltaSeconds
                if (left > 0.0) Advance(copy(phaseRemaining = left), Event.NONE)
                else {
                    // The bite: roll the hooked species and its rarity now.
                    val species = FishingMath.rollSpecies(rod, baitTier, randomSupplier)
                    // The species is drawn before the rarity, and fightIntensity depends on both.
                    // Reordering these changes which values a fixed random sequence produces.
                    val rarity = CombatMath.rollRarity(stats.luckRating, randomSupplier = randomSupplier)
                    Advance(
                        copy(
                            phase = Phase.BITING,
                            phaseRemaining = FishingMath.hookWindowSeconds(stats),
                            hookedSpecies = species,
                            hookedRarity = rarity,
                            fightIntensity = FishingMath.fightIntensity(species, rarity),
                        ),
                        Event.BITE,
                    )
                }
            }

            Phase.BITING -> {
                val left = phaseRemaining - deltaSeconds
                // A missed hook resets the cast and discards the rolled fish.
                if (left > 0.0) Advance(copy(phaseRemaining = left), Event.NONE)
                else Advance(reset(), Event.MISSED_HOOK)
            }

            Phase.REELING -> tickReeling(deltaSeconds, reeling, randomSupplier)
        }
    }

    private fun tickReeling(
        deltaSeconds: Double,
        reeling: Boolean,
        randomSupplier: () -> Double,
    ): Advance {
        // The fish's mood: a smoothed random walk, clamped to −1..+1.
        val inertia = 0.88
        // This draw happens every reeling tick, before any other roll, so it shifts the sequence a
        // seeded supplier hands to later rolls.
        val target = randomSupplier() * 2.0 - 1.0
        // Each tick keeps 88% of the old drift. From drift 0 with a target of +1, the new drift is
        // 0.12.
        val newDrift = (inertia * drift + (1.0 - inertia) * target)
            .coerceIn(-1.0, 1.0)

        // Tension: reeling pulls it up, slack lets it fall; the fish's drift,
        // scaled by its fight intensity, pushes it around.
        val pull = if (reeling) 0.62 else -0.52
        // Per second, reeling adds 0.62 and slack removes 0.52, plus up to ±0.55 × fightIntensity
        // from drift. With intensity 1: reeling against drift −1 still climbs 0.07/s, and slack
        // with drift +1 still climbs 0.03/s.
        val newTension = (tension +
            (pull + 0.55 * newDrift * fightIntensity) * deltaSeconds
            ).coerceAtLeast(0.0)
        // Tension is floored at 0 but never capped, so any value of 1.0 or more snaps the line.
        // The check comes before the haul update, so a snap wins even on a tick that would have
        // landed the fish.
        if (newTension >= 1.0) return Advance(reset(), Event.LINE_SNAPPED)

        // Same inclusive bounds as inGreenBand, applied to the new tension; the two must stay in
        // step.
        val inBand = newTension >= 0.68 && newTension <= 0.9
        val advanced = copy(
            tension = newTension,
            drift = newDrift,
            haulProgress = haulProgress +
                (if (reeling) 0.3 * deltaSeconds else 0.0),
            fightSeconds = fightSeconds + deltaSeconds,
            greenBandSeconds = greenBandSeconds + if (inBand) deltaSeconds else 0.0,
        )
        // Haul grows only while reeling, at 0.3 per second, so landing takes at least about 3.33 s
        // of pulling. Overshoot is clamped to 1.0.
        return if (advanced.haulProgress >= 1.0) {
            Advance(advanced.copy(phase = Phase.LANDED, haulProgress = 1.0), Event.LANDED)
        } else {
            Advance(advanced, Event.NONE)
        }
    }

    /**
     * Lands the fish: rolls size / quality (+ the Perfect roll and the
     * bonus fish) and returns the state back to IDLE.
     * Returns null outside LANDED. Mastery XP per fish: [FishingMath.masteryXp],
     * on the Landing.
     */
    fun land(stats: ActivityStats, randomSupplier: () -> Double): Landing? {
        if (phase != Phase.LANDED) return null
        // LANDED is reached only through BITING, which sets species and rarity, so these guards
        // hold only for hand-built states.
        val species = hookedSpecies ?: return null
        val rarity = hookedRarity ?: return null

        // Perfect = qualifying fight (>60% in band) × the Perfect roll.
        val isPerfect = qualifiesForPerfect && SideGameStatBus.rollPerfect(stats, randomSupplier)
        val fish = CaughtFish(
            species = species,
            rarity = rarity,
            sizeCm = FishingMath.rollSize(species, rod, isPerfect, stats, randomSupplier),
            quality = FishingMath.rollQuality(rod, isPerfect, stats, randomSupplier),
            perfectReel = isPerfect,
        )

        // Bonus yield: a second fish of the same species and rarity.
        val hasTwoFish = randomSupplier() < SideGameStatBus.bonusYieldChance(stats)
        val bonus = if (hasTwoFish) CaughtFish(
            species = species,
            rarity = rarity,
            sizeCm = FishingMath.rollSize(species, rod, false, stats, randomSupplier),
            quality = FishingMath.rollQuality(rod, false, stats, randomSupplier),
        ) else null

        // Nutrients: doubled when a bonus fish comes along.
        val nutrients = (if (hasTwoFish) 2.0 else 1.0) * 1.0

        // The returned state is IDLE and keeps only the rod and bait tier.
        return Landing(reset(), fish, bonus, nutrients)
    }

    /** The outcome of landing a fish: the reset cast, the catch and the
     *  nutrients it yields. */
    data class Landing(
        val state: FishingCast,
        val fish: CaughtFish,
        val bonusFish: CaughtFish? = null,
        val nutrients: Double = 0.0,
    ) {
        /**
         * Holds one or two fish.
         */
        val allFish: List<CaughtFish> get() = listOfNotNull(fish, bonusFish)

        /** Total Fishing mastery XP for this landing. */
        val masteryXp: Double get() = allFish.sumOf { FishingMath.masteryXp(it) }
    }

    /**
     * Rod and bait tier survive every reset; everything else returns to its default.
     */
    private fun reset(): FishingCast = FishingCast(rod = rod, baitTier = baitTier)

    companion object {
        // Returns a state already in CASTING.
        fun begin(
            rod: RodTier,
            baitTier: Int = 1,
            stats: ActivityStats,
            randomSupplier: () -> Double,
        ): FishingCast = FishingCast(rod = rod, baitTier = baitTier).cast(stats, randomSupplier)
    }
}
