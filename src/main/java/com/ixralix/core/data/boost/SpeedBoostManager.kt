/*
 * Tracks one double-speed boost as an absolute expiry time in epoch milliseconds, published
 * through a read-only StateFlow. Each check compares it with a caller-supplied clock, and zero
 * reads as inactive.
 */
package com.ixralix.core.data.boost

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class SpeedBoostManager {
    private val _boostExpiryEpochMs = MutableStateFlow(0L)
    val boostExpiryEpochMs: StateFlow<Long> = _boostExpiryEpochMs.asStateFlow()

    /**
     * Stacks: adds [durationMs] to the current remaining boost time (or starts fresh if inactive).
     */
    fun activateDoubleSpeed(durationMs: Long = 5 * 60_000L, now: Long = System.currentTimeMillis()) {
        val current = _boostExpiryEpochMs.value
        // A boost that is still running is extended from its expiry, and an expired one restarts
        // from now. For example, expiry 1,000,000 at now 900,000 with the default duration becomes
        // 1,300,000.
        val newExpiry = if (current > now) {
            current + durationMs
        } else {
            now + durationMs
        }
        _boostExpiryEpochMs.value = newExpiry
    }

    fun isDoubleSpeedActive(now: Long = System.currentTimeMillis()): Boolean =
        _boostExpiryEpochMs.value > now

    fun remainingBoostSeconds(now: Long = System.currentTimeMillis()): Long {
        val remainingMs = _boostExpiryEpochMs.value - now
        // Integer division truncates, so 1,999 ms left reports 1 second, and a past expiry reports
        // 0.
        return (remainingMs / 1000).coerceAtLeast(0)
    }

    fun clearBoost() {
        _boostExpiryEpochMs.value = 0L
    }
}
