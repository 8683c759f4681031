/*
 * Intent cases for side games: opening a zone or activity, answering a handover pick, and a leave
 * request that is then confirmed or cancelled.
 */
package com.ixralix.feature.sidegames

import com.ixralix.core.domain.mvi.MviIntent
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.core.domain.sidegames.ResourceZone

sealed interface SideGamesIntent : MviIntent {
    data class OpenZone(val zone: ResourceZone) : SideGamesIntent

    data class OpenActivity(val activity: ActivityId) : SideGamesIntent

    data object CancelHandover : SideGamesIntent

    /**
     * Carries only the picked character's id, as a String.
     */
    data class ConfirmHandover(val characterId: String) : SideGamesIntent

    data object LeaveSideGame : SideGamesIntent

    data object ConfirmLeave : SideGamesIntent

    data object CancelLeave : SideGamesIntent
}
