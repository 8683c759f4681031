/*
 * One guild member's entry, with rank, weekly contribution and online status.
 */
package com.ixralix.core.domain.model

data class GuildMember(
    val memberId: String,
    val name: String,
    val level: Int,
    val rank: GuildRank,
    val weeklyContribution: Long,
    val isOnline: Boolean
)
