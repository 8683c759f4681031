package com.ixralix.feature.sidegames.fishing

import com.ixralix.core.domain.sidegames.fishing.RodTier

/**
 * One rod as the rod-picker draws it.
 *
 * [claimedBy] names the worker holding the rod, or is null when nobody does.
 */
data class RodOption(
    val rod: RodTier,
    val isUnlocked: Boolean,
    val unlocksAtMasteryLevel: Int,
    val claimedBy: String? = null,
) {
    /** A tap-able choice: both unlocked and unclaimed. */
    val isAvailable: Boolean get() = isUnlocked && claimedBy == null
}
