package com.ixralix.feature.forge

import com.ixralix.core.domain.mvi.MviEffect

/**
 * One-shot UI events for the forge feature.
 */
sealed interface ForgeEffect : MviEffect {
    /** Short message toast. */
    data class ShowToast(val message: String) : ForgeEffect
}
