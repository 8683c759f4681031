package com.ixralix.feature.sidegames.running

import com.ixralix.core.domain.mvi.MviEffect

/** One-off events for the running screen. */
sealed interface RunningEffect : MviEffect {
    data class ShowMessage(val message: String) : RunningEffect
}
