/*
 * Immutable MviState snapshot of the guild screen. Defaults describe a player outside any guild,
 * on the Overview tab, with zero gold and contribution, empty member and guild lists, an empty
 * create form and nothing loading.
 */
package com.ixralix.feature.guilds

import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.GuildInfo
import com.ixralix.core.domain.model.GuildMember
import com.ixralix.core.domain.mvi.MviState

data class GuildState(
    val isInGuild: Boolean = false,
    val currentGuild: GuildInfo? = null,
    val members: List<GuildMember> = emptyList(),
    val availableGuilds: List<GuildInfo> = emptyList(),
    val selectedTab: GuildTab = GuildTab.OVERVIEW,
    val playerGold: InfinityValue = InfinityValue.ZERO,
    val playerContribution: Double = 0.0,
    val createGuildName: String = "",
    val createGuildTag: String = "",
    val isLoading: Boolean = false
) : MviState
