package com.ixralix.feature.talents

import com.ixralix.core.domain.mvi.MviEffect

/** One-shot messages of the talent tree screen. */
sealed interface TalentTreeEffect : MviEffect {
    data class ShowToast(val message: String) : TalentTreeEffect
}
