package com.ixralix.feature.character

import com.ixralix.core.domain.mvi.MviEffect

/** One-shot messages of the character builder. */
sealed interface CharacterEffect : MviEffect {
    data class ShowToast(val message: String) : CharacterEffect
}
