package com.ixralix.feature.sidegames.expedition

import com.ixralix.core.domain.mvi.MviEffect

/**
 * Effects of the expedition feature. RunEnded reports the reached depth whether or not the run
 * ended in death.
 */
sealed interface ExpeditionEffect : MviEffect {
    /** The expedition ended, by death ([died]) or otherwise, at [depth]. */
    data class RunEnded(val died: Boolean, val depth: Int) : ExpeditionEffect

    /** A message to show on the screen. */
    data class ShowMessage(val message: String) : ExpeditionEffect
}
