package com.ixralix.feature.sidegames.fishing

import com.ixralix.core.domain.sidegames.fishing.RodTier

/**
 * A rod the player wants that is held by [holderName].
 */
data class PendingRodTake(
    val rod: RodTier,
    /** The worker holding the rod. */
    val holderName: String,
    /** True when that worker is stationed at the rod. */
    val isStationedAtIt: Boolean,
)
