package com.ixralix.feature.sidegames.fishing

import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.sidegames.Resource

/**
 * One bait resource together with how much of it is held.
 */
data class BaitOption(val bait: Resource, val held: InfinityValue)
