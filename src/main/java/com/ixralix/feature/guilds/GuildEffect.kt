package com.ixralix.feature.guilds

import com.ixralix.core.domain.mvi.MviEffect

/** One-shot messages of the guild hall. */
sealed interface GuildEffect : MviEffect {
    data class ShowToast(val message: String) : GuildEffect
}
