package com.ixralix.feature.character

import com.ixralix.core.domain.mvi.MviEffect

/** One-shot messages of the roster screen. */
sealed interface RosterEffect : MviEffect {
    data class ShowError(val message: String) : RosterEffect
    data class SwitchedTo(val name: String) : RosterEffect
    data class ShowMessage(val text: String) : RosterEffect
}
