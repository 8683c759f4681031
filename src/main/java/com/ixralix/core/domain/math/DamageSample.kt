package com.ixralix.core.domain.math

/**
 * One timestamped damage sample.
 */
data class DamageSample(
    val amount: Double,
    /** Time of the sample, in milliseconds. */
    val timestampMs: Long,
)
