/*
 * Keeps an editable draft of the player's appearance next to the last saved copy, both taken from
 * the game repository. Player intents change only the draft or the preview settings, and Save
 * writes the draft back to the repository. Three collectors started in init keep the saved
 * appearance, the draft and the character name in step with repository changes.
 */
package com.ixralix.feature.character

import androidx.lifecycle.viewModelScope
import com.ixralix.core.data.repository.GameRepository
import com.ixralix.core.designsystem.mvi.AndroidBaseViewModel
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Draft and saved both start from the repository's current appearance, so they begin equal.
 */
class CharacterViewModel(
    private val gameRepository: GameRepository,
) : AndroidBaseViewModel<CharacterState, CharacterIntent, CharacterEffect>(
    CharacterState(
        draft = gameRepository.current.appearance,
        saved = gameRepository.current.appearance,
    ),
) {
    init {
        // distinctUntilChanged passes on only real appearance changes, so profile updates that
        // leave the appearance as it was cause no state update.
        viewModelScope.launch {
            gameRepository.gameState
                .map { it.appearance }
                .distinctUntilChanged()
                .collect { saved ->
                    updateState { state ->
                        // An external change of the saved appearance must not
                        // clobber unsaved edits the player has made.
                        if (state.hasUnsavedChanges) state.copy(saved = saved) else state.copy(draft = saved, saved = saved)
                    }
                }
        }
        viewModelScope.launch {
            // drop(1) skips the signal's first value so the seeded state is not reset at once.
            // Every later switch replaces both draft and saved, dropping any unsaved edits.
            gameRepository.characterSwitchSignal.drop(1).collect {
                val fresh = gameRepository.current.appearance
                updateState { it.copy(draft = fresh, saved = fresh) }
            }
        }
        viewModelScope.launch {
            // The name is empty when no roster entry matches the active id or the entry's name is
            // null.
            gameRepository.gameState
                .map { profile -> profile.rosterEntry(profile.activeCharacterId)?.name.orEmpty() }
                .distinctUntilChanged()
                .collect { characterName -> updateState { it.copy(characterName = characterName) } }
        }
    }

    override fun processIntent(intent: CharacterIntent) {
        when (intent) {
            is CharacterIntent.SelectCategory -> updateState { it.copy(activeCategory = intent.category) }
            is CharacterIntent.SelectPart -> updateState { state ->
                val parts = state.draft.parts.toMutableMap().apply {
                    // Clearing a part stores "none" for that category, so the key stays in the map
                    // and is not removed.
                    if (intent.item == null) put(intent.category, "none") else put(intent.category, intent.item)
                }
                state.copy(draft = state.draft.copy(parts = parts))
            }
            is CharacterIntent.SelectColor -> updateState { state ->
                state.copy(draft = state.draft.copy(colors = state.draft.colors + (intent.category to intent.ramp)))
            }
            is CharacterIntent.Save -> save()
            is CharacterIntent.Revert -> updateState { it.copy(draft = it.saved) }
            is CharacterIntent.SelectAnimation -> updateState { it.copy(previewAnimation = intent.animation) }
            is CharacterIntent.SelectFacing -> updateState { it.copy(previewFacing = intent.facing) }
            is CharacterIntent.ToggleAnimation -> updateState { it.copy(isAnimating = !it.isAnimating) }
        }
    }

    /**
     * The draft is written to the repository first, then saved is set, so Revert afterwards
     * returns to the stored appearance.
     */
    private fun save() {
        val appearance = currentState.draft
        gameRepository.updateProfile { it.copy(appearance = appearance) }
        updateState { it.copy(saved = appearance) }
        viewModelScope.launch { emitEffect(CharacterEffect.ShowToast("Appearance saved")) }
    }
}
