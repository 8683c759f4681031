/*
 * Three MviEffect cases for side games: a message to show, a destination place entered, or leaving
 * the side game.
 */
package com.ixralix.feature.sidegames

import com.ixralix.core.domain.mvi.MviEffect
import com.ixralix.core.domain.sidegames.CharacterLocation

sealed interface SideGamesEffect : MviEffect {
    data class ShowMessage(val message: String) : SideGamesEffect

    data class EnteredPlace(val destination: CharacterLocation) : SideGamesEffect

    data object LeftSideGame : SideGamesEffect
}
