package com.ixralix.feature.sidegames

import com.ixralix.core.domain.sidegames.ActivityId

/** An activity on the card: whether it is being played, and the idle characters present there. */
data class ActivityCard(
    val activity: ActivityId,
    val isBeingPlayed: Boolean,
    val idleOccupants: List<String>,
)
