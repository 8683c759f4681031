package com.ixralix.core.domain.model

/**
 * multiplierValue is stored as given; this class derives nothing from currentValue.
 */
data class GuildBuff(
    val type: GuildBuffType,
    val currentValue: Int,
    val minLevelToUnlock: Int,
    val multiplierValue: Double
)
