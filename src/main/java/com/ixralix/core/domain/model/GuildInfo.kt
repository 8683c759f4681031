/*
 * Immutable snapshot of one guild; the defaults give a level 1 guild with zero experience, one
 * member out of thirty slots, and no buffs.
 */
package com.ixralix.core.domain.model

data class GuildInfo(
    val guildId: String,
    val name: String,
    val tag: String,
    val description: String,
    val level: Int = 1,
    val exp: Long = 0,
    val maxExp: Long = 1000,
    val memberCount: Int = 1,
    val maxMembers: Int = 30,
    val guildMasterName: String = "Player",
    val guildBuffs: List<GuildBuff> = emptyList()
)
