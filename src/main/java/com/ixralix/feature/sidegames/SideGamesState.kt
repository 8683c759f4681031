package com.ixralix.feature.sidegames

import com.ixralix.core.data.model.SideGameUnlockRequirement
import com.ixralix.core.domain.mvi.MviState
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.core.domain.sidegames.CharacterLocation
import com.ixralix.core.domain.sidegames.ResourceZone

/**
 * State for the Side Games shell.
 *
 * [isReady] and [unlockRequirement] tell whether the side games are
 * available yet; a null [unlockRequirement] means they are unlocked.
 */
data class SideGamesState(
    val isReady: Boolean = false,
    val unlockRequirement: SideGameUnlockRequirement? = null,
    val activities: List<ActivityCard> = emptyList(),
    val zones: List<ZoneCard> = emptyList(),
    /** Where the active character currently stands. */
    val activeLocation: CharacterLocation = CharacterLocation.Arena,
    /** Name of the active character. */
    val activeCharacterName: String = "",
    /** Roster names currently in [com.ixralix.core.domain.sidegames.CharacterLocation.Arena]. */
    val arenaHolders: List<String> = emptyList(),
    /** A handover awaiting confirmation; null when none is pending. */
    val pendingHandover: PendingHandover? = null,
    /** A warning awaiting confirmation before leaving; null when none is pending. */
    val pendingLeaveWarning: String? = null,
) : MviState {
    /** True when no unlock requirement remains. */
    val isUnlocked: Boolean get() = unlockRequirement == null

    /** The side game the active character currently works, or `null`. */
    val activeSideGame: ActivityId? get() = activeLocation.activityOrNull

    /** The zone the active character currently works, or `null`. */
    val activeZone: ResourceZone? get() = activeLocation.zoneOrNull

    /**
     * Whether the active character is away from the
     * [com.ixralix.core.domain.sidegames.CharacterLocation.Arena].
     */
    val isAwayFromArena: Boolean get() = !activeLocation.holdsArena
}
