package com.ixralix.feature.sidegames.fishing

import com.ixralix.core.domain.mvi.MviIntent
import com.ixralix.core.domain.sidegames.Resource
import com.ixralix.core.domain.sidegames.fishing.RodTier

/**
 * Everything the UI can ask of the fishing game.
 */
sealed interface FishingIntent : MviIntent {
    /** A frame elapsed, [deltaSeconds] long. */
    data class Tick(val deltaSeconds: Double) : FishingIntent

    /** Pick [rod] for fishing. */
    data class SelectRod(val rod: RodTier) : FishingIntent

    /** Change the bait; null means no bait. */
    data class SelectBait(val bait: Resource?) : FishingIntent

    /** Stop fishing. */
    data object EndSession : FishingIntent

    /** Ask to take [rod]; awaits confirmation. */
    data class TakeRod(val rod: RodTier) : FishingIntent

    /** The water was pressed. */
    data object PressWater : FishingIntent

    /** The water was released. */
    data object ReleaseWater : FishingIntent

    /** Craft [rod]. */
    data class CraftRod(val rod: RodTier) : FishingIntent

    /** Dismiss the shown result. */
    data object DismissResult : FishingIntent

    /** Confirm taking the rod. */
    data object ConfirmRodTake : FishingIntent

    /** Back out of taking the rod. */
    data object CancelRodTake : FishingIntent
}
