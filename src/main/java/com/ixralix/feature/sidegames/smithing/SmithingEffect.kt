package com.ixralix.feature.sidegames.smithing

import com.ixralix.core.domain.mvi.MviEffect

/** One-time effects of the forge. */
sealed interface SmithingEffect : MviEffect {
    /** A message to show on the screen. */
    data class ShowMessage(val message: String) : SmithingEffect
}
