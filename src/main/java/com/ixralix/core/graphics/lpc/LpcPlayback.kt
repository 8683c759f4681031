package com.ixralix.core.graphics.lpc

import kotlin.math.abs
import kotlin.math.sin

/**
 * The clock that turns a stream of strikes into a swing the watcher can
 * follow. Everything here is deterministic and Android-free so the cadence
 * logic — the part most likely to "look wrong" — can be unit tested.
 */
object LpcPlayback {
    /**
     * Cap on a single delta fed into the clock. Long gaps (backgrounded app,
     * composition paused) must drop, not fast-forward — a fishing rod should
     * not hurl itself through the water when you come back to the screen.
     */
    const val MAX_TICK_MS = 500.0

    /** Frame rate of the tool and idle poses at speed 1. */
    const val POSE_FPS: Double = 20.0

    /**
     * A strike further apart than this is ignored rather than poisoning the
     * average with a long pause between sips.
     */
    const val MAX_STRIKE_GAP_SECONDS: Double = 10.0

    /**
     * Weight of the newest strike in the running cadence. The swing tracks
     * the session without chattering one frame per gathered item.
     */
    const val CADENCE_SMOOTHING: Double = 0.25

    /**
     * Milliseconds one frame is held at [attackSpeed]. Speed 1 matches the
     * spec's own rate; a speed-2 zealot finishes the same swing in half the
     * time. A non-positive speed falls back to the spec rate.
     */
    fun stepMillis(attackSpeed: Double): Double {
        val speed = if (attackSpeed > 0) attackSpeed else 1.0
        // 50 ms is one frame at POSE_FPS of 20 (1000 / 20). At speed 2 a frame is held 25 ms.
        return 50.0 / speed
    }

    /** Vertical idle bob in pixels at [timeMillis], shifted by [phase]. */
    fun bob(timeMillis: Long, phase: Double = 0.0): Float =
        (sin(timeMillis / 560.0 + phase) * 2.4 + sin(timeMillis / 230.0 + phase) * 0.7).toFloat()

    /**
     * A constant [tier]'s attack speed for an observed gap of [secondsPerHit]
     * between strikes. The clock must advance [tier] this many steps per
     * strike for the blow to land when the roll resolves; a flat 1.0 instead
     * looses the hit at whatever frame the clock had wandered to, and the
     * impact misses the strike entirely.
     */
    fun speedForHitInterval(tier: LpcAttackTier, secondsPerHit: Double): Double {
        if (secondsPerHit <= 0.0) return 1.0
        // For example, a tier needing 4 steps per hit with 0.5 s between strikes gives 4 / (20 *
        // 0.5) = 0.4.
        return stepsPerHit(tier) / (POSE_FPS * secondsPerHit)
    }

    /**
     * Fold a new strike gap into the running cadence. The first strike has no
     * gap to average, so it lands as-is; a non-positive gap or one past
     * [MAX_STRIKE_GAP_SECONDS] is ignored and the previous cadence is kept.
     */
    fun observedInterval(previous: Double, sampleSeconds: Double): Double =
        when {
            // The range check runs before the first-strike case, so even the first sample must be
            // a usable gap.
            sampleSeconds <= 0.0 || sampleSeconds > MAX_STRIKE_GAP_SECONDS -> previous
            // A non-positive previous value means there is no cadence yet. Otherwise 2.0 s
            // followed by a 4.0 s gap gives 2.0 + 2.0 * 0.25 = 2.5 s.
            previous <= 0.0 -> sampleSeconds
            else -> previous + (sampleSeconds - previous) * CADENCE_SMOOTHING
        }

    /**
     * Clock steps one stroke of [tier] takes. `hit.frames` is authored per
     * stroke, so not every frame of the sequence is a impact: a pingpong swing
     * that lands on one frame of four has one hit per four strokes, stopping
     * on that frame and walking all the way back. Stepping the clock every
     * stroke puts the strike a step away from that frame, and the impact looks
     * like it missed. This is how many strokes the clock takes before any frame
     * is a impact, which is the rate at which the tier actually lands blows.
     */
    fun stepsPerHit(tier: LpcAttackTier): Double {
        val frames = tier.frames.coerceAtLeast(1)
        if (tier.hitFrames.isEmpty()) return frames.toDouble()
        return when (tier.loop) {
            // For example, 8 frames with 2 hit frames lands a blow every 4 steps.
            LpcLoop.FORWARD -> frames.toDouble() / tier.hitFrames.size
            LpcLoop.PINGPONG -> {
                // A round trip over N frames is 2(N - 1) steps, so 4 frames give 6. The floor of 1
                // keeps a single-frame tier from dividing into zero.
                val span = ((frames - 1) * 2).coerceAtLeast(1)
                // Interior frames are touched twice per round trip, the two
                // ends once each.
                val hits = tier.hitFrames.sumOf {
                    // Entries in hitFrames are treated as 1-based here. With 4 frames, hit frame 4
                    // is an end (6 / 1 = 6 steps) and hit frame 2 is interior (6 / 2 = 3 steps).
                    val index = it - 1
                    if (index > 0 && index < frames - 1) 2L else 1L
                }
                val perTrip = hits.coerceAtLeast(1L)
                span.toDouble() / perTrip
            }
        }
    }

    /**
     * Advance [cursor] by [deltaMillis] at [attackSpeed]. Steps whole frames
     * only — every spec frame is held for a fixed delay, so a partial frame
     * is a wait, not a pose. Hit frames raise [Cursor.struck] so the
     * caller can release a katana swoosh in lock-step with the blow.
     */
    fun advance(
        cursor: Cursor,
        tier: LpcAttackTier,
        deltaMillis: Double,
        attackSpeed: Double = 1.0,
    ): Cursor {
        val frames = tier.frames.coerceAtLeast(1)
        // Oversized deltas are dropped whole, not clamped, so the accumulator does not grow.
        // Clearing struck stops a stale strike from replaying.
        if (deltaMillis <= 0.0 || deltaMillis > MAX_TICK_MS) return cursor.copy(struck = false)
        val stepMs = stepMillis(attackSpeed)
        var accumulator = cursor.accumulatorMs + deltaMillis
        var index = cursor.index
        var forward = cursor.forward
        var struck = false
        // One tick can take several steps, and struck is set if any of them reaches a hit frame.
        while (accumulator >= stepMs) {
            accumulator -= stepMs
            val before = index
            when (tier.loop) {
                LpcLoop.FORWARD -> index = (index + 1) % frames
                LpcLoop.PINGPONG -> {
                    if (frames == 1) {
                        index = 0
                    } else if (forward) {
                        // At the last frame the clock turns and steps back at once, so each end is
                        // shown once per trip.
                        if (index + 1 >= frames) {
                            forward = false
                            index -= 1
                        } else {
                            index += 1
                        }
                    } else {
                        if (index - 1 <= 0) {
                            forward = true
                            index = 0
                        } else {
                            index -= 1
                        }
                    }
                }
            }
            // A step that leaves the index unchanged, as with a single frame, never counts as a
            // strike.
            if (index != before && tier.isHitFrame(index)) struck = true
        }
        // Clamps an index carried in from a longer sequence.
        return Cursor(
            index = index.coerceIn(0, frames - 1),
            forward = forward,
            accumulatorMs = accumulator,
            struck = struck,
        )
    }

    /**
     * Rewind [cursor] to the nearest impact frame of [tier], always at rest.
     *
     * A real swing is not continuous: it winds up, strikes, and returns to
     * ready, and only the strike does any work. Returning to the tier's hit
     * frames lines the blow up with the pose. Among frames the same distance
     * away it prefers the one the clock was already heading toward, so the
     * swing completes its path rather than reversing into its own wind-up.
     */
    fun alignToHit(tier: LpcAttackTier, cursor: Cursor): Cursor {
        val frames = tier.frames.coerceAtLeast(1)
        // Clamped so a cursor from another tier still measures a valid distance.
        val at = cursor.index.coerceIn(0, frames - 1)
        val direction = if (cursor.forward) 1 else -1
        val nearest = (0 until frames)
            .filter { tier.isHitFrame(it) }
            .minWithOrNull(
                compareBy<Int>(
                    { abs(it - at) },
                    // Break a tie in the direction the clock was moving.
                    { if ((it - at) * direction >= 0) 0 else 1 },
                    { it },
                ),
            )
            ?: return cursor.copy(struck = false)
        // Resetting the accumulator makes the next step a full step away from the impact frame.
        return cursor.copy(index = nearest, accumulatorMs = 0.0, struck = false)
    }

    /** The decoded frame [cursor] is on. */
    fun frameAt(
        tier: LpcAttackTier,
        manifest: LpcManifest,
        cursor: Cursor,
    ): LpcFrameCode? = tier.sequence.getOrNull(cursor.index)
        ?.let { LpcFrameCode.parse(it, manifest.rowNames) }

    /**
     * Where the clock sits inside a tier's frame sequence. [index] points into
     * [LpcAttackTier.sequence]; [accumulatorMs] holds the unspent remainder so
     * sub-frame time is carried across ticks instead of dropped; [struck] is
     * `true` on the tick that reached a hit frame.
     */
    data class Cursor(
        val index: Int = 0,
        val forward: Boolean = true,
        val accumulatorMs: Double = 0.0,
        val struck: Boolean = false,
    )
}
