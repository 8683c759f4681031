package com.ixralix.core.domain.model

/**
 * multiplier is stored as given; this class derives nothing from level.
 */
data class GuildBuff(
    val type: GuildBuffType,
    val level: Int,
    val unlockedAtGuildLevel: Int,
    val multiplier: Double
)
