package com.ixralix.core.domain.math

import kotlin.math.abs

/**
 * Shard-drop income scaling.
 */
object IncomeScaling {

    /** Shard income growth factor. */
    const val SHARD_INCOME_GROWTH = 1.0055

    /**
     * Ceiling for [shardStageMultiplier]; also returned when the raw multiplier is not finite.
     */
    const val MAX_STAGE_MULTIPLIER = 1e300

    /** Shard drop multiplier for [stage]: the enemy excess-HP multiplier, capped at [MAX_STAGE_MULTIPLIER]. */
    fun shardStageMultiplier(stage: Int): Double {
        val raw = EnemyScaling.excessHpMultiplier(stage)
        // abs(raw) <= Double.MAX_VALUE is false for NaN and both infinities, so those fall back to
        // the ceiling.
        val capped = if (abs(raw) <= Double.MAX_VALUE) minOf(MAX_STAGE_MULTIPLIER, raw) else MAX_STAGE_MULTIPLIER
        return capped
    }
}
