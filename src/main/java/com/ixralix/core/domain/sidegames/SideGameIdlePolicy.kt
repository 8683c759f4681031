package com.ixralix.core.domain.sidegames

/**
 * Idle-grant accrual policy.
 *
 * Offline seconds are scaled by a per-activity accrual multiplier, and passive yield
 * is a per-activity base rate scaled by the gear modifier from [SideGameStatBus].
 */
object SideGameIdlePolicy {

    /**
     * Per-activity accrual multiplier; gear modifiers follow [SideGameStatBus].
     */
    fun idleAccrualMultiplier(activity: ActivityId): Double = when (activity) {
        ActivityId.FISHING -> 2.0
        ActivityId.RUNNING -> 2.3
        ActivityId.ROGUELIKE -> 2.5
        ActivityId.SMITHING -> 2.2
        ActivityId.COOKING -> 2.1
    }

    /**
     * Negative seconds count as zero, so the result is never negative; 100 s of fishing nets 200
     * s.
     */
    fun netIdleSeconds(activity: ActivityId, seconds: Double): Double =
        seconds.coerceAtLeast(0.0) * idleAccrualMultiplier(activity)

    data class IdleRate(
        val activity: ActivityId,
        val base: Double,
        val modifier: Double,
    ) {
        val effective: Double get() = base * modifier
        // A modifier of 1.25 reads as 25.0 and 0.8 reads as -20.0.
        val modifierPercent: Double get() = (modifier - 1.0) * 100.0
    }

    fun baseIdleYieldRate(activity: ActivityId): Double = when (activity) {
        ActivityId.FISHING -> 0.02
        ActivityId.RUNNING -> 0.02
        ActivityId.SMITHING -> 0.016
        ActivityId.COOKING -> 0.018
        // A zero base makes roguelike effective yield zero whatever the gear modifier.
        ActivityId.ROGUELIKE -> 0.0
    }

    fun effectiveIdleYieldRate(activity: ActivityId, stats: SideGameStatBus.ActivityStats): IdleRate =
        IdleRate(
            activity = activity,
            base = baseIdleYieldRate(activity),
            modifier = SideGameStatBus.idleRateModifier(activity, stats),
        )
}
