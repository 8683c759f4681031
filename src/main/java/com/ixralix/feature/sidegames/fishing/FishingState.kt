package com.ixralix.feature.sidegames.fishing

import com.ixralix.core.domain.mvi.MviState
import com.ixralix.core.domain.sidegames.ActivityHighScore
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.core.domain.sidegames.Resource
import com.ixralix.core.domain.sidegames.fishing.CaughtFish
import com.ixralix.core.domain.sidegames.fishing.FishingCast
import com.ixralix.core.domain.sidegames.fishing.RodTier

/**
 * What the fishing screen renders.
 *
 * [cast] is the live hook state; [result] is the outcome of a cast, if any.
 */
data class FishingState(
    val isReady: Boolean = false,
    /**
     * The screen-wide lockout. While true [canCast] is false.
     */
    val isLocked: Boolean = false,
    val cast: FishingCast = FishingCast(),
    val isReeling: Boolean = false,
    val rod: RodTier = RodTier.FIRST,
    val hasChosenRod: Boolean = false,
    /** A rod the player wants that another worker holds, or null. */
    val pendingRodTake: PendingRodTake? = null,
    val rodOptions: List<RodOption> = emptyList(),
    val bait: Resource? = null,
    val baitOptions: List<BaitOption> = emptyList(),
    val masteryLevel: Int = 1,
    val masteryProgress: Double = 0.0,
    val record: ActivityHighScore = ActivityHighScore(ActivityId.FISHING),
    val idleGoldPerHour: Double = 0.0,
    /** The idle rate, expressed in percent for display. */
    val idleRatePercent: Double = 0.0,
    val creel: List<CaughtFish> = emptyList(),
    val result: CastResult? = null,
) : MviState {
    /** A cast is in flight. */
    val isCasting: Boolean get() = cast.phase != FishingCast.Phase.IDLE

    /** The tackle card is shown only between casts. */
    val showsTackle: Boolean get() = !isCasting

    /**
     * Casting needs all three at once: the screen ready, no lockout, and the hook back at IDLE. A
     * default state cannot cast, since isReady starts false. While a cast is in flight this is
     * false and the tackle card is hidden, so a second cast cannot start over the first.
     */
    val canCast: Boolean get() = isReady && !isLocked && !isCasting

    /** The cast's tension as a float for drawing. */
    val tension: Float get() = cast.tension.toFloat()

    /** The cast's haul progress as a float for drawing. */
    val haulProgress: Float get() = cast.haulProgress.toFloat()
}
