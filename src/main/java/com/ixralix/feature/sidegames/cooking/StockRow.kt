package com.ixralix.feature.sidegames.cooking

import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.sidegames.Resource

/**
 * One resource, how much of it is held, and its buffed stat.
 */
data class StockRow(
    val resource: Resource,
    val held: InfinityValue,
    /** The stat this resource buffs, or null if none. */
    val buffedStat: GameStatId?,
)
