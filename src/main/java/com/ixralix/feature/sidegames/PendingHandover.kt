package com.ixralix.feature.sidegames

import com.ixralix.core.data.model.ArenaHandoverCandidate
import com.ixralix.core.domain.sidegames.CharacterLocation

/** A handover awaiting a pick: the destination and the characters who could take it. */
data class PendingHandover(
    val destination: CharacterLocation,
    val candidates: List<ArenaHandoverCandidate>,
)
