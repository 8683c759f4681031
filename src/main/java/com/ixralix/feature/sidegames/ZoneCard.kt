package com.ixralix.feature.sidegames

import com.ixralix.core.domain.sidegames.ResourceZone

/**
 * One resource zone as shown on the Side Games screen.
 */
data class ZoneCard(
    val zone: ResourceZone,
    /** True when the zone is currently being worked. */
    val isBeingWorked: Boolean,
    /** Roster names deployed to this zone. */
    val deployedOccupants: List<String>,
)
