/*
 * Holds one chest's tier, its crystal and ember payouts, and artifact and opened flags that both
 * default to false.
 */
package com.ixralix.core.domain.sidegames.roguelike

data class ChestData(
    val tier: ChestTier,
    val crystalsReward: Long,
    val voidEmbers: Int,
    val containsArtifact: Boolean = false,
    val isOpened: Boolean = false
)
