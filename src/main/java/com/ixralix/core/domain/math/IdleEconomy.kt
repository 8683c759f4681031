package com.ixralix.core.domain.math

import com.ixralix.core.domain.sidegames.storage.StorageLevels
import com.ixralix.core.domain.sidegames.storage.StorageUpgrades
import kotlin.math.floor

/**
 * Idle-time economy.
 *
 * Two earning paths accumulate into ONE shared balance pool:
 *  - Earned idle: active app time * 1x, optionally scaled by a bonus multiplier.
 *  - Daily free idle: 4 hours granted once per calendar day.
 *
 * Both paths draw from the same capped pool.
 *
 * On resume the [settleIdleBalance] function consumes stored balance against elapsed real
 * seconds, applies the idle effectiveness multiplier, and simulates passive combat to credit
 * gold and EXP.
 */
object IdleEconomy {

    // ---- Pool caps ----

    /** 100 h maximum balance in the shared idle pool. */
    const val MAX_IDLE_BALANCE_SECONDS = 100L * 3600L  // 360_000 s

    // ---- Earned idle ----

    /**
     * Earn rate: 1 idle second per active play second. The bonus multiplier scales the
     * accrued amount on top of this rate.
     */
    const val EARNED_IDLE_RATE: Double = 1.0

    /** Bonus multiplier for accrued earned idle seconds. */
    const val BONUS_EARN_MULTIPLIER: Double = 2.0

    // ---- Daily free idle ----

    /** Daily free idle grant: 4 hours of idle balance, granted once per calendar day. */
    const val FREE_DAILY_IDLE_SECONDS = 4L * 3600L  // 14_400 s

    /** Milliseconds per calendar day. Used to derive "today" from the epoch clock. */
    const val MILLIS_PER_DAY = 86_400_000L

    const val SECONDS_PER_HOUR = 3600L

    // ---- Idle equipment / passive combat ----

    /** Curve parameter for the idle effectiveness multiplier in [effectiveIdleMultiplier]. */
    const val IDLE_EFF_MAX_CAP: Double = 4.0

    /** Gold yielded per stage per simulated kill during passive idling. */
    const val IDLE_GOLD_PER_STAGE = 15L

    /** EXP yielded per stage per simulated kill during passive idling. */
    const val IDLE_EXP_PER_STAGE = 20L

    /** Simulated passive kills per consumed idle second during idle settlement. */
    const val IDLE_KILLS_PER_SECOND = 1.0

    /**
     * Returns the effective idle multiplier for a given idle-efficiency [rating]. The result
     * is never below 1.0, so the multiplier never reduces the base rate.
     */
    fun effectiveIdleMultiplier(rating: Double): Double =
        CombatMath.calculateAsymptoticStat(
            flatRating = rating,
            maxCap = IDLE_EFF_MAX_CAP,
        ).coerceAtLeast(1.0)

    /** Pool ceiling scaled by the idle-bank storage upgrade. */
    fun maxIdleBalanceSeconds(levels: StorageLevels): Long =
        (MAX_IDLE_BALANCE_SECONDS.toDouble() * levels.multiplierOn(StorageUpgrades.StorageTrack.IDLE_BANK)).toLong()

    // ---- Accrual ----

    data class AccrualResult(
        /** New balance after accrual, capped at the pool ceiling. */
        val newBalanceSeconds: Long,
        /** Seconds actually added this call (may be 0 if already at cap). */
        val accruedSeconds: Long,
    )

    /**
     * Accrues earned-idle seconds into the shared pool.
     *
     * @param currentBalanceSeconds Current pool balance.
     * @param activePlaySeconds     Seconds the app was in the foreground since the last tick.
     * @param bonusMultiplier       Multiplier applied to the earned seconds (default 1.0).
     * @param cap                   Pool ceiling (default [MAX_IDLE_BALANCE_SECONDS]).
     */
    fun accrueEarnedIdle(
        currentBalanceSeconds: Long,
        activePlaySeconds: Long,
        bonusMultiplier: Double = 1.0,
        cap: Long = MAX_IDLE_BALANCE_SECONDS,
    ): AccrualResult {
        // Zero or negative play time returns the balance untouched, so nothing is accrued.
        if (activePlaySeconds <= 0L) return AccrualResult(currentBalanceSeconds, 0L)
        // Fractions are floored, so 7 s at multiplier 1.5 earns 10 s. The default multiplier is
        // 1.0, not BONUS_EARN_MULTIPLIER.
        val earned = floor(activePlaySeconds * EARNED_IDLE_RATE * bonusMultiplier).toLong()
        val newBalance = min(cap, currentBalanceSeconds + earned)
        // Accrued seconds come from the clamped balance, so 359,990 plus 30 earned reaches 360,000
        // and reports 10.
        return AccrualResult(newBalance, newBalance - currentBalanceSeconds)
    }

    // ---- Daily free idle ----

    data class DailyGrantResult(
        /** New balance after grant (or unchanged if already granted today). */
        val newBalanceSeconds: Long,
        /** Seconds actually granted (0 if already granted today). */
        val grantedSeconds: Long,
        /** Epoch-day number recorded in the returned state. */
        val newGrantedEpochDay: Long,
        /** Whether a grant was performed this call. */
        val granted: Boolean,
    )

    /**
     * Grants the daily free 4-hour idle block if today differs from [lastGrantedEpochDay].
     *
     * "Today" is the whole-day quotient of [nowEpochMs] divided by [MILLIS_PER_DAY]. The
     * caller supplies [lastGrantedEpochDay] and [nowEpochMs]; this function is pure.
     *
     * @param currentBalanceSeconds Current shared pool balance.
     * @param lastGrantedEpochDay   Epoch day of the previous grant.
     * @param nowEpochMs            Current wall-clock epoch milliseconds (from the caller).
     * @param cap                   Pool ceiling.
     */
    fun grantDailyFreeIdle(
        currentBalanceSeconds: Long,
        lastGrantedEpochDay: Long,
        nowEpochMs: Long,
        cap: Long = MAX_IDLE_BALANCE_SECONDS,
    ): DailyGrantResult {
        /**
         * The day index counts from UTC epoch milliseconds, so it rolls over at UTC midnight. For
         * example, 90,000,000 ms is day 1.
         */
        val today = nowEpochMs / MILLIS_PER_DAY
        /**
         * Only equality is tested, so any other day number, earlier or later, triggers a grant.
         */
        if (today == lastGrantedEpochDay) {
            return DailyGrantResult(
                newBalanceSeconds = currentBalanceSeconds,
                grantedSeconds = 0L,
                newGrantedEpochDay = lastGrantedEpochDay,
                granted = false,
            )
        }
        /**
         * Example: 350,000 + 14,400 is capped at 360,000, granting 10,000 seconds.
         */
        val newBalance = min(cap, currentBalanceSeconds + FREE_DAILY_IDLE_SECONDS)
        /**
         * At a full pool the day is still recorded, so granted is true with 0 seconds and the
         * day's grant is spent.
         */
        return DailyGrantResult(
            newBalanceSeconds = newBalance,
            grantedSeconds = newBalance - currentBalanceSeconds,
            newGrantedEpochDay = today,
            granted = true,
        )
    }

    // ---- Settlement ----

    data class SettlementResult(
        /** Balance after consuming idle seconds, in seconds. */
        val newBalanceSeconds: Long,
        /** Seconds actually consumed. */
        val consumedSeconds: Long,
        /** Total simulated combat duration = consumedSeconds. */
        val simulatedCombatSeconds: Long,
        /** Gold credited from passive idle combat. */
        val goldEarned: InfinityValue,
        /** EXP credited from passive idle combat. */
        val expEarned: InfinityValue,
        /** Updated lastActiveEpochMs — always nowEpochMs after settlement. */
        val newLastActiveEpochMs: Long,
    )

    /**
     * Settles the idle balance on app resume.
     *
     * Consumes `min(currentBalanceSeconds, elapsed * E_idle)` from the pool. The effective
     * multiplier E_idle accelerates how fast the balance drains per real-world second — an
     * E_idle of 4.0 means 1 real second "spends" 4 idle seconds of balance.
     *
     * Passive combat simulation: for each consumed idle second, the player fights
     * [IDLE_KILLS_PER_SECOND] enemies at [currentStage] (at least 1), yielding
     * [IDLE_GOLD_PER_STAGE] gold and [IDLE_EXP_PER_STAGE] EXP per stage per kill.
     *
     * When there is no previous anchor, [currentBalanceSeconds] is 0 or elapsed is 0 the
     * result is a no-op snapshot with `newLastActiveEpochMs = nowEpochMs`.
     *
     * @param currentBalanceSeconds Balance at time of departure.
     * @param lastActiveEpochMs     Wall-clock time the app was last active.
     * @param nowEpochMs            Current wall-clock time.
     * @param idleEffRating         Total idle-efficiency rating.
     * @param currentStage          Current stage index (1-based).
     */
    fun settleIdleBalance(
        currentBalanceSeconds: Long,
        lastActiveEpochMs: Long,
        nowEpochMs: Long,
        idleEffRating: Double,
        currentStage: Int,
    ): SettlementResult {
        /**
         * A non-positive anchor is treated as never set, and the returned anchor starts the next
         * measurement from now.
         */
        if (lastActiveEpochMs <= 0L) {
            // No previous anchor: nothing elapsed to settle.
            return SettlementResult(
                newBalanceSeconds = currentBalanceSeconds,
                consumedSeconds = 0L,
                simulatedCombatSeconds = 0L,
                goldEarned = InfinityValue.ZERO,
                expEarned = InfinityValue.ZERO,
                newLastActiveEpochMs = nowEpochMs,
            )
        }
        /**
         * Integer division drops sub-second remainders, so 2,500 ms counts as 2 s. A clock that
         * moved backwards gives 0 instead of a negative span.
         */
        val realElapsedSeconds = ((nowEpochMs - lastActiveEpochMs) / 1_000L).coerceAtLeast(0L)
        /**
         * Both early exits still move the anchor to now, so time passed with an empty pool is
         * never settled later.
         */
        if (realElapsedSeconds == 0L || currentBalanceSeconds <= 0L) {
            return SettlementResult(
                newBalanceSeconds = currentBalanceSeconds,
                consumedSeconds = 0L,
                simulatedCombatSeconds = 0L,
                goldEarned = InfinityValue.ZERO,
                expEarned = InfinityValue.ZERO,
                newLastActiveEpochMs = nowEpochMs,
            )
        }

        /**
         * This is never below 1.0, so at least one balance second drains per real second while the
         * balance lasts.
         */
        val eIdle = effectiveIdleMultiplier(idleEffRating)
        /**
         * Example: 100 s elapsed at multiplier 2.5 asks for 250 s, and a balance of 200 limits
         * consumption to 200. floor drops fractional seconds.
         */
        val balanceToConsume = minOf(
            currentBalanceSeconds,
            floor(realElapsedSeconds * eIdle).toLong(),
        )

        // Passive income multiplier: each simulated second at currentStage.
        val stage = currentStage.coerceAtLeast(1)
        val killsSimulated = balanceToConsume.toDouble() * IDLE_KILLS_PER_SECOND
        /**
         * Example: 200 consumed seconds at stage 3 give 200 * 3 * 15 = 9,000 gold and 200 * 3 * 20
         * = 12,000 EXP. The stage product is computed as Long.
         */
        val gold = InfinityValue.of(killsSimulated).times((stage * IDLE_GOLD_PER_STAGE).toDouble())
        val exp = InfinityValue.of(killsSimulated).times((stage * IDLE_EXP_PER_STAGE).toDouble())

        /**
         * Consumption never exceeds the balance, so the new balance is never negative.
         */
        return SettlementResult(
            newBalanceSeconds = currentBalanceSeconds - balanceToConsume,
            consumedSeconds = balanceToConsume,
            simulatedCombatSeconds = balanceToConsume,
            goldEarned = gold,
            expEarned = exp,
            newLastActiveEpochMs = nowEpochMs,
        )
    }

    /**
     * This local Long min is used by the cap clamps, because kotlin.math.min is not imported here.
     */
    private fun min(a: Long, b: Long): Long = if (a < b) a else b
}
