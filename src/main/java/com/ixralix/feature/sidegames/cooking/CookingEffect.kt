package com.ixralix.feature.sidegames.cooking

import com.ixralix.core.domain.mvi.MviEffect

/** One-off events for the cooking screen. */
sealed interface CookingEffect : MviEffect {
    data class ShowMessage(val message: String) : CookingEffect
}
