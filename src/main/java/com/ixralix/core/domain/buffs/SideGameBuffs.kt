package com.ixralix.core.domain.buffs

import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.sidegames.cooking.Meal
import com.ixralix.core.domain.sidegames.running.RunningMath

/**
 * Side-game → combat buff mapping. Pure Kotlin.
 *
 * Converts the two side-game outcomes — a cooked [Meal] and a Runner's Haste
 * [Payout][RunningMath.Payout] — into [ActiveBuff]s. This is the single place the
 * "food/run buffs combat" rule lives, so it is testable without an Android context; screens
 * call here, then hand the buff to [com.ixralix.core.domain.buffs.ActiveBuffs].
 */
object SideGameBuffs {

    /** The stat a Runner's Haste run feeds. */
    val HASTE_STAT: GameStatId = GameStatId.ATK_SPEED

    /**
     * Wrap a cooked [meal] as a combat buff starting at [nowEpochMs]. Returns null for a degenerate
     * meal (non-positive rating or duration — see [ActiveBuff.of]). Coexists with any same-stat run
     * buff ([com.ixralix.core.domain.buffs.ActiveBuffs.ratingBonuses] sums them).
     */
    fun fromMeal(meal: Meal, nowEpochMs: Long): ActiveBuff? =
        ActiveBuff.of(
            source = BuffSource.MEAL,
            statId = meal.statId,
            ratingBonus = meal.ratingBonus,
            durationSeconds = meal.durationSeconds,
            nowEpochMs = nowEpochMs,
        )

    /**
     * Wrap a settled Runner's Haste [payout] as a combat buff starting at [nowEpochMs]. Returns
     * null for a degenerate payout (see [ActiveBuff.of]). A fresh run *refreshes* a prior run's
     * window rather than stacking — [com.ixralix.core.domain.buffs.ActiveBuffs.grant] keeps
     * one instance of `(RUNNERS_HASTE, ATK_SPEED)`.
     */
    fun fromRun(payout: RunningMath.Payout, nowEpochMs: Long): ActiveBuff? =
        ActiveBuff.of(
            source = BuffSource.RUNNERS_HASTE,
            statId = HASTE_STAT,
            ratingBonus = payout.hasteRating,
            durationSeconds = payout.hasteSeconds,
            nowEpochMs = nowEpochMs,
        )
}
