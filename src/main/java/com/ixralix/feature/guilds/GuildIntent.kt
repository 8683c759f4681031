/*
 * User actions the guild screen can send as MviIntent types: joining, leaving or creating a guild,
 * contributing a gold amount, switching tabs and editing the create form's name and tag.
 */
package com.ixralix.feature.guilds

import com.ixralix.core.domain.mvi.MviIntent

sealed interface GuildIntent : MviIntent {
    data object LeaveGuild : GuildIntent
    data class JoinGuild(val guildId: String) : GuildIntent
    data class CreateGuild(val name: String, val tag: String) : GuildIntent
    data class ContributeGold(val amount: Double) : GuildIntent
    data class SelectTab(val tab: GuildTab) : GuildIntent
    data class UpdateCreateName(val name: String) : GuildIntent
    data class UpdateCreateTag(val tag: String) : GuildIntent
}
