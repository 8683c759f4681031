package com.ixralix.feature.sidegames.fishing

import com.ixralix.core.domain.mvi.MviEffect

/** One-off events for the fishing screen. */
sealed interface FishingEffect : MviEffect {
    data class ShowMessage(val message: String) : FishingEffect
}
