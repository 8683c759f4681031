package com.ixralix.core.data.model

import com.ixralix.core.domain.sidegames.CharacterLocation

/**
 * One character that the selected character would replace in the arena slot.
 */
data class ArenaHandoverCandidate(
    val id: String,
    val name: String,
    val location: CharacterLocation,
) {
    /** True when this character does not currently hold the arena. */
    val endsIdleAssignment: Boolean get() = !location.holdsArena
}
