package com.ixralix.feature.sidegames.running

import com.ixralix.core.domain.mvi.MviIntent

/**
 * Every input the running side game takes; being sealed, a when over these cases needs no else
 * branch.
 */
sealed interface RunningIntent : MviIntent {
    /** A frame tick of [deltaSeconds] of real time. */
    data class Tick(val deltaSeconds: Double) : RunningIntent

    /** Start a run. */
    data object StartRun : RunningIntent

    /** The player's tap. */
    data object Tap : RunningIntent

    /** Flip the boost on or off. */
    data object ToggleBoost : RunningIntent

    /** End the run by choice. */
    data object Retire : RunningIntent

    /** Leave the summary card. */
    data object DismissSummary : RunningIntent
}
