package com.ixralix.feature.character

import com.ixralix.core.domain.mvi.MviIntent

/**
 * Intents for managing the character roster -- distinct from
 * [com.ixralix.feature.character.CharacterIntent], which edits a single
 * character's appearance.
 */
sealed interface RosterIntent : MviIntent {
    data object StartCreate : RosterIntent
    data class StartRename(val id: String) : RosterIntent

    /** Edit of the name being entered (create or rename). */
    data class NameDraftChanged(val value: String) : RosterIntent

    /**
     * Neither confirm intent carries a name, so the text must come from earlier NameDraftChanged
     * intents.
     */
    data object ConfirmCreate : RosterIntent
    data object ConfirmRename : RosterIntent
    data object CancelNameEntry : RosterIntent

    data class SelectCharacter(val id: String) : RosterIntent
}
