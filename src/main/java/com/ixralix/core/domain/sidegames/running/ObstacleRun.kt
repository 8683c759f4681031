package com.ixralix.core.domain.sidegames.running

/**
 * A pure-Kotlin, model-only implementation of the *Endless Run*
 * obstacle dodger mechanism:
 *
 * ```
 * x += speed * dt                v(d) = 6 + 8*clamp(d/800, 0, 1)  m/s
 * tap while grounded: jump, airtime = JUMP_LENGTH / speed, apex 2.0 m
 * tap while airborne: fast fall at a constant 12 m/s
 * spacing(d) = 14 - 8*clamp(d/800, 0, 1)
 * ... all lengths in metres ...
 *
 * Obstacles spawn ahead of the Runner with a random type (weighted
 * by distance). A HURDLE or JUMP_BIRD must be jumped; a BIRD hits
 * between 0.6 m and 2.4 m and is passed on the ground; a PIT ends
 * the run for a Runner on the ground or landing inside it.
 * ```
 *
 * The model takes a `() -> Double` supplier in `0.0..1.0` instead
 * of a `Random` instance.
 */
data class ObstacleRun(
    val distance: Double = 0.0,
    val speed: Double = BASE_SPEED,
    val height: Double = 0.0,
    val jumpElapsed: Double = 0.0,
    val jumpDuration: Double = 0.0,
    val fastFalling: Boolean = false,
    val obstacles: List<Obstacle> = emptyList(),
    val nextSpawnAt: Double = FIRST_SPAWN,
    val cleared: Int = 0,
    val ended: EndReason? = null,
) {
    enum class ObstacleType {
        /** Jumpable low obstacle; terminates the run on contact. */
        HURDLE,

        /** Hits between 0.6 m and 2.4 m; pass it on the ground. */
        BIRD,

        /** Low bird below 1.0 m; must be jumped. */
        JUMP_BIRD,

        /** A deep gap; a grounded Runner falls. */
        PIT,
    }

    enum class EndReason { HIT_HURDLE, HIT_BIRD, HIT_JUMP_BIRD, FELL_IN_PIT }

    data class Obstacle(
        val type: ObstacleType,
        /** x-coordinate (metres) where the obstacle begins. */
        val at: Double,
        /** Length for a PIT, 0.0 for point obstacles. */
        val width: Double = 0.0,
    ) {
        val endsAt: Double get() = at + width
    }

    val airborne: Boolean get() = height > 0.0

    val finished: Boolean get() = ended != null

    /** A tap/hold: jump (grounded) or fast-fall (airborne). */
    fun onTap(): ObstacleRun =
        when {
            finished -> this
            airborne -> copy(fastFalling = true)
            else ->
                copy(
                    height = 0.0001, // just above ground so the Runner counts as airborne
                    jumpDuration = JUMP_LENGTH / speed,
                    fastFalling = false,
                )
        }

    /** Advance by [deltaSeconds]. [randomSupplier] returns values
     *  in `0.0..1.0`. */
    fun tick(deltaSeconds: Double, randomSupplier: () -> Double): ObstacleRun {
        if (finished) return this
        // A zero or negative step changes nothing and draws no random values.
        if (deltaSeconds <= 0.0) return this
        // Distance advances at the speed held before this tick; the speed for the new distance
        // applies from the next tick.
        val newDistance = distance + speed * deltaSeconds
        val newSpeed = speedAt(newDistance)
        val newHeight = heightAfter(deltaSeconds)
        // Uses the old height so that touching down during this tick counts as landing, before the
        // height is clamped to zero below.
        val landed = airborne && newHeight <= 0.0
        var run = copy(
            distance = newDistance,
            speed = newSpeed,
            height = newHeight.coerceAtLeast(0.0),
            jumpElapsed = if (newHeight > 0.0) jumpElapsed + deltaSeconds else 0.0,
            jumpDuration = if (newHeight > 0.0) jumpDuration else 0.0,
            fastFalling = if (newHeight > 0.0) fastFalling else false,
        )
        // Spawn obstacles up to the lookahead, then check collision,
        // then evict passed obstacles.
        run = run.spawnThrough(newDistance, randomSupplier)
        // Collision is checked only at the end-of-tick position and height, so each obstacle's
        // short hit depth must contain that sample point.
        val hit = run.collisionAt(newDistance, run.height, landed)
        if (hit != null) {
            run = run.copy(ended = hit)
        } else {
            // Drop obstacles more than 1 m behind the Runner and count
            // those passed this tick into `cleared`.
            val kept = run.obstacles.filterNot { it.endsAt < newDistance - 1.0 }
            // Counts from the list before eviction, against the distance held before this tick, so
            // each obstacle is counted in the single tick its end is crossed.
            val passed =
                run.obstacles.count { it.endsAt > distance && it.endsAt <= newDistance }
            run = run.copy(
                obstacles = kept,
                cleared = run.cleared + passed,
            )
        }
        return run
    }

    private fun heightAfter(deltaSeconds: Double): Double {
        if (!airborne) return 0.0
        // May go below zero; tick clamps the height to 0 and treats that as a landing.
        if (fastFalling) return height - FAST_FALL_SPEED * deltaSeconds
        // t runs 0..1 over jumpDuration; 8t(1-t) peaks at t = 0.5 with 2.0 m, matching JUMP_APEX.
        // At 6 m/s the airtime is 3 / 6 = 0.5 s.
        val t = (jumpElapsed + deltaSeconds) / jumpDuration
        return if (t >= 1.0) 0.0 else 8 * t * (1 - t)
    }

    private fun collisionAt(x: Double, h: Double, landed: Boolean): EndReason? {
        for (o in obstacles) {
            when (o.type) {
                ObstacleType.HURDLE -> {
                    if (x in o.at..(o.at + HURDLE_DEPTH) && h < HURDLE_HEIGHT) return EndReason.HIT_HURDLE
                }
                ObstacleType.BIRD -> {
                    if (x in o.at..(o.at + BIRD_DEPTH) && h > BIRD_LOW && h < BIRD_HIGH) {
                        return EndReason.HIT_BIRD
                    }
                }
                ObstacleType.JUMP_BIRD -> {
                    if (x in o.at..(o.at + BIRD_DEPTH) && h < JUMP_BIRD_HEIGHT) return EndReason.HIT_JUMP_BIRD
                }
                ObstacleType.PIT -> {
                    // Grounded, or touching down this tick, anywhere over the pit's width ends the
                    // run.
                    if (x in o.at..o.endsAt && (h <= 0.0 || landed)) return EndReason.FELL_IN_PIT
                }
            }
        }
        return null
    }

    private fun spawnThrough(newX: Double, randomSupplier: () -> Double): ObstacleRun {
        var run = this
        // Terminates because spacing is at least 6 m. From the start with newX = 0.1, obstacles
        // spawn at 12 and 26; 40 is past 30.1, so the loop stops.
        while (run.nextSpawnAt < newX + SPAWN_LOOKAHEAD) {
            val d = run.nextSpawnAt
            // One random value is drawn per spawned obstacle, so supplier call count equals spawn
            // count.
            val rand = randomSupplier()
            val type = when {
                // Type depends on the spawn position d, not the Runner's distance, so new types
                // appear up to 30 m ahead of the unlock distances.
                d < PIT_UNLOCK_DISTANCE -> ObstacleType.HURDLE
                d < BIRD_UNLOCK_DISTANCE -> if (rand < 0.5) ObstacleType.HURDLE else ObstacleType.PIT
                d < JUMP_BIRD_UNLOCK_DISTANCE -> when {
                    rand < 0.35 -> ObstacleType.HURDLE
                    rand < 0.7 -> ObstacleType.PIT
                    else -> ObstacleType.BIRD
                }
                else -> when {
                    rand < 0.25 -> ObstacleType.HURDLE
                    rand < 0.5 -> ObstacleType.PIT
                    rand < 0.75 -> ObstacleType.BIRD
                    else -> ObstacleType.JUMP_BIRD
                }
            }
            run = run.copy(
                obstacles = run.obstacles + Obstacle(type, d, if (type == ObstacleType.PIT) PIT_WIDTH else 0.0),
                nextSpawnAt = run.nextSpawnAt + spacingAt(d),
            )
        }
        return run
    }

    /**
     * At d = 400: 6 + 8 * 0.5 = 10 m/s; it stays at 14 from 800 m on.
     */
    private fun speedAt(d: Double): Double = BASE_SPEED + (MAX_SPEED - BASE_SPEED) * (d / SCALING_DISTANCE).coerceIn(0.0, 1.0)

    /**
     * At d = 400: 14 - 8 * 0.5 = 10 m; 6 m from 800 m on.
     */
    private fun spacingAt(d: Double): Double = BASE_SPACING - (BASE_SPACING - MIN_SPACING) * (d / SCALING_DISTANCE).coerceIn(0.0, 1.0)

    companion object {
        const val SPAWN_LOOKAHEAD = 30.0

        const val PIT_WIDTH = 2.0
        const val HURDLE_HEIGHT = 1.0
        const val HURDLE_DEPTH = 0.4
        const val BIRD_HIGH = 2.4
        const val BIRD_LOW = 0.6
        const val BIRD_DEPTH = 0.4
        const val JUMP_BIRD_HEIGHT = 1.0
        const val FAST_FALL_SPEED = 12.0

        /** First obstacle spawns here (metres) so the Runner has a
         *  short run-up. */
        const val FIRST_SPAWN = 12.0

        const val JUMP_APEX = 2.0

        /** Horizontal length (metres) of a jump; the airtime is this
         *  divided by the current speed. */
        const val JUMP_LENGTH = 3.0

        // ── Pacing ────────────────────────────────────────────────
        const val BASE_SPEED = 6.0

        const val MAX_SPEED = 14.0

        /** Distance (metres) at which the speed/spacing curves
         *  complete their ramp. */
        const val SCALING_DISTANCE = 800.0
        const val BASE_SPACING = 14.0
        const val MIN_SPACING = 6.0
        const val PIT_UNLOCK_DISTANCE = 200.0
        const val BIRD_UNLOCK_DISTANCE = 450.0
        const val JUMP_BIRD_UNLOCK_DISTANCE = 1000.0

        // ── Payout tunables ───────────────────────────────────────

        /**
         * `payout = 1.0 * distance` for the first 1000 m, then
         * `payout = 1000 * (1 + ln(distance / 1000))` beyond.
         */
        const val D0_METRES = 1000.0

        /** Starting state factory. */
        fun begin(): ObstacleRun = ObstacleRun()

        /** Running speed (m/s) at [distance]. */
        fun speedAtDistance(distance: Double): Double =
            BASE_SPEED + (MAX_SPEED - BASE_SPEED) *
                (distance / SCALING_DISTANCE).coerceIn(0.0, 1.0)

        fun spacingAtDistance(distance: Double): Double =
            BASE_SPACING - (BASE_SPACING - MIN_SPACING) *
                (distance / SCALING_DISTANCE).coerceIn(0.0, 1.0)

        /**
         * Payout curve: linear to [d0] then logarithmic beyond.
         */
        fun calculateCrystalPayout(
            distance: Double,
            k: Double = 1.0,
            d0: Double = D0_METRES,
        ): Double {
            if (distance <= 0.0) return 0.0
            // Both branches give k * d0 at distance = d0, so the curve is continuous. At 2000 m
            // with defaults: 1000 * (1 + ln 2) ≈ 1693.
            return if (distance <= d0) k * distance
            else k * d0 * (1 + kotlin.math.ln(distance / d0))
        }
    }
}
