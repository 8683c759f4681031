package com.ixralix.core.domain.buffs

import com.ixralix.core.domain.model.GameStatId
import kotlin.math.roundToLong

/**
 * A single expiring combat stat buff. Pure Kotlin, no Android, no DI.
 *
 * A buff is a temporary bonus to one derived rating (e.g. a food `+60 ATK_SPEED for 30 minutes`).
 * It applies only while active and ages out automatically. Two buffs from different sources can
 * coexist on the same stat, while the same source does not stack with itself on one stat.
 *
 * Expiry is an *absolute* epoch-millisecond timestamp, so eviction needs no timers: callers pass
 * the current time on every read.
 */
data class ActiveBuff(
    val source: BuffSource,
    val statId: GameStatId,
    val ratingBonus: Double,
    /** Absolute time (epoch millis) at which this buff stops applying. */
    val expiresAtEpochMs: Long,
) {
    /**
     * Stacking identity: the `(source, stat)` pair. Two different sources targeting the same stat
     * coexist as a sum; the same source re-granting the same stat refreshes rather than duplicating
     * (see [ActiveBuffs.grantWithOutcome]).
     */
    data class Key(val source: BuffSource, val statId: GameStatId)

    /**
     * Built fresh on each access; equality is structural, so keys from separate buffs compare
     * equal when source and stat match.
     */
    val key: Key get() = Key(source, statId)

    /** True while the buff is still inside its window at [nowEpochMs] and carries a bonus. */
    fun isActive(nowEpochMs: Long): Boolean =
        expiresAtEpochMs > nowEpochMs && ratingBonus > 0.0

    /** How many seconds of validity remain at [nowEpochMs], floored at zero. */
    fun remainingSeconds(nowEpochMs: Long): Double =
        maxOf(0.0, (expiresAtEpochMs - nowEpochMs) / MILLIS_PER_SECOND)

    /**
     * Refresh priority "potency": the remaining duration-weighted bonus
     * `ratingBonus × remainingSeconds`. A refresh only lands when it is at least as valuable as
     * what it replaces. Once both have expired this collapses to 0 and any buff wins on a tie.
     */
    fun potency(nowEpochMs: Long): Double = ratingBonus * remainingSeconds(nowEpochMs)

    companion object {
        private const val MILLIS_PER_SECOND = 1000.0

        /**
         * Build a buff that runs for [durationSeconds] from [nowEpochMs]. Returns null when the
         * bonus is not a finite positive value, or the duration is not a finite positive value —
         * a zero-power or instantly-expired buff is not a buff, it's a no-op the caller should not
         * even store.
         *
         * [durationSeconds] is bounded to one day, so a corrupt or hostile duration can never
         * store an effectively-immortal buff.
         */
        fun of(
            source: BuffSource,
            statId: GameStatId,
            ratingBonus: Double,
            durationSeconds: Double,
            nowEpochMs: Long,
        ): ActiveBuff? {
            // NaN and infinities fail isFinite, so they are rejected here along with zero and
            // negative bonuses.
            if (!ratingBonus.isFinite() || ratingBonus <= 0.0) return null
            if (!durationSeconds.isFinite() || durationSeconds <= 0.0) return null
            // Clamp before converting to millis so the Long conversion can't overflow.
            val boundedSeconds = durationSeconds.coerceAtMost(86400.0)
            // Example: 1.5 s gives now + 1500 ms, and the one-day ceiling gives at most now +
            // 86,400,000 ms.
            val expiresAt = nowEpochMs + (boundedSeconds * MILLIS_PER_SECOND).roundToLong()
            // Catches a duration under half a millisecond, which rounds to 0 ms, and a sum that
            // overflows Long and wraps below now.
            if (expiresAt <= nowEpochMs) return null
            return ActiveBuff(
                source = source,
                statId = statId,
                ratingBonus = ratingBonus,
                expiresAtEpochMs = expiresAt,
            )
        }
    }
}
