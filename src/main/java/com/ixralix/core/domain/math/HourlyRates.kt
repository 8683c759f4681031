package com.ixralix.core.domain.math

/**
 * Estimated per-hour kill, EXP, gold and shard rates.
 */
data class HourlyRates(
    val killsPerHour: Double,
    val expPerHour: Double,
    val goldPerHour: Double,
    val shardsPerHour: Double,
) {
    /**
     * This is a shared all-zero instance, and copy() can set individual rates from this baseline.
     */
    companion object {
        /** All rates zero. */
        val ZERO = HourlyRates(
            killsPerHour = 0.0,
            expPerHour = 0.0,
            goldPerHour = 0.0,
            shardsPerHour = 0.0,
        )
    }
}
