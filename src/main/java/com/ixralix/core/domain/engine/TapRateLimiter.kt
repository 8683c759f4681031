package com.ixralix.core.domain.engine

import kotlin.ranges.coerceAtMost

/**
 * Token-bucket rate limiter for manual taps. The bucket caps sustained throughput
 * (`refillPerSecond`) while letting short bursts up to `capacity` through.
 *
 * Purely time-driven: pass the caller's "now" (epoch ms) each call.
 */
class TapRateLimiter(
    private val capacity: Double = 20.0,
    private val refillPerSecond: Double = 20.0,
) {
    /**
     * The bucket starts full, so the first burst can use all of capacity.
     */
    private var tokens = capacity
    private var lastRefillMs = 0L
    private var started = false

    /** Taps denied so far. */
    var rejectedTaps = 0L
        private set

    /** True when the tap is accepted; false when the bucket is empty (the tap should be ignored). */
    fun tryAcquire(nowEpochMs: Long): Boolean {
        refill(nowEpochMs)
        // Tokens can be fractional, and a tap needs one whole token.
        if (tokens < 1.0) {
            rejectedTaps++
            return false
        }
        tokens -= 1.0
        return true
    }

    // Adds tokens for the time elapsed since the last refill, capped at capacity.
    private fun refill(nowEpochMs: Long) {
        // The first call only anchors the clock, rather than counting time since epoch zero as
        // elapsed.
        if (!started) {
            started = true
            lastRefillMs = nowEpochMs
            return
        }
        val elapsedMs = nowEpochMs - lastRefillMs
        if (elapsedMs <= 0L) {
            if (elapsedMs < 0L) lastRefillMs = nowEpochMs // a backwards clock must not mint tokens
            return
        }
        lastRefillMs = nowEpochMs
        // Example: 250 ms at 20 per second earns 5 tokens. Partial tokens carry over.
        val earned = (elapsedMs / MILLIS_PER_SECOND) * refillPerSecond
        tokens = (tokens + earned).coerceAtMost(capacity)
    }

    private companion object {
        const val MILLIS_PER_SECOND = 1000.0
    }
}
