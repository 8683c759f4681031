package com.ixralix.core.domain.sidegames.roguelike

/** Individual mining node in a crystal cavern room. */
data class MiningNodeData(
    val type: MiningNodeType,
    val crystalsRemaining: Long,
    val totalCrystals: Long,
    val isDepleted: Boolean = false,
)
