package com.ixralix.feature.character

import androidx.lifecycle.viewModelScope
import com.ixralix.core.data.model.CharacterSummary
import com.ixralix.core.data.repository.GameRepository
import com.ixralix.core.designsystem.mvi.AndroidBaseViewModel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * Drives the roster screen entirely as MVI: one immutable [RosterState], derived reactively
 * from the roster plus [RosterSync]'s lifecycle, updated only through [processIntent].
 *
 * ## How switching stays consistent
 * Selecting a character runs three steps in order:
 *  1. `sync.flush()` commits the character that is *leaving*;
 *  2. `sync.loadCharacter(id)` pulls the one *coming in* into memory;
 *  3. only then does [GameRepository.switchActiveCharacter] run.
 * If step 1 fails, nothing moves and the user is told, keeping the current character.
 * If step 2 fails, nothing has been swapped, and the user is told that nothing was changed.
 *
 * ## Predictability
 * [RosterProjection] folds the roster with both [RosterSync] signals in a single `combine`,
 * so every emission changes the state in one update.
 */
class RosterViewModel(
    private val gameRepository: GameRepository,
    private val sync: RosterSync,
) : AndroidBaseViewModel<RosterState, RosterIntent, RosterEffect>(RosterState(characterCap = 10)) {

    /**
     * One transform from the roster and the sync signals into the state this screen shows.
     * Carrying it as a single value keeps the update atomic: it lands as one [updateState].
     *
     * A data class, so that `distinctUntilChanged` drops emissions in which nothing the screen
     * shows changed.
     */
    private data class RosterProjection(
        val roster: List<CharacterSummary>,
        val activeCharacterId: String,
        val unlockedSlots: Int,
        val nextUnlockStage: Long?,
        val accountMaxStage: Int,
        val isHydrated: Boolean,
        val isLocked: Boolean,
    )

    init {
        // Derived, never pushed: the projection is recomputed on every emission of the roster or
        // the sync signals.
        observeRoster()
    }

    private fun observeRoster() {
        viewModelScope.launch {
            // combine emits nothing until the repository and both sync flows have each emitted
            // once, so the state keeps its initial values until then.
            combine(
                gameRepository.gameState,
                sync.isHydrated,
                sync.isLockedOut,
            ) { state, hydrated, locked ->
                RosterProjection(
                    roster = state.rosterWithActiveRefreshed(),
                    activeCharacterId = state.activeCharacterId,
                    unlockedSlots = state.unlockedCharacterSlots,
                    nextUnlockStage = state.nextCharacterUnlockStage,
                    accountMaxStage = state.accountLifetimeMaxStage,
                    isHydrated = hydrated,
                    isLocked = locked,
                )
            }
                .distinctUntilChanged()
                .collect { projection ->
                    updateState {
                        // Only the derived fields are overwritten; name-entry fields and
                        // switchingToId belong to intents and survive every roster emission.
                        it.copy(
                            characters = projection.roster,
                            activeCharacterId = projection.activeCharacterId,
                            isReady = projection.isHydrated,
                            isLocked = projection.isLocked,
                            unlockedSlots = projection.unlockedSlots,
                            nextUnlockStage = projection.nextUnlockStage,
                            accountMaxStage = projection.accountMaxStage,
                        )
                    }
                }
        }
    }

    override fun processIntent(intent: RosterIntent) {
        when (intent) {
            is RosterIntent.SelectCharacter -> selectCharacter(intent.id)
            is RosterIntent.StartCreate -> updateState { it.copy(isCreating = true, renamingId = null, nameDraft = "") }
            is RosterIntent.ConfirmCreate -> createCharacter()
            is RosterIntent.StartRename -> updateState {
                it.copy(
                    renamingId = intent.id,
                    isCreating = false,
                    // Pre-filled, so confirming without typing is a rename to the same name
                    // rather than an accidental wipe.
                    nameDraft = it.characters.firstOrNull { ch -> ch.id == intent.id }?.name.orEmpty(),
                )
            }
            is RosterIntent.ConfirmRename -> renameCharacter()
            is RosterIntent.CancelNameEntry -> updateState { it.copy(renamingId = null, isCreating = false, nameDraft = "") }
            is RosterIntent.NameDraftChanged -> updateState { it.copy(nameDraft = intent.value) }
        }
    }

    private fun selectCharacter(id: String) {
        val state = currentState
        if (id == state.activeCharacterId || state.isBusy) return
        // The gates run before the busy marker is set, so a refused tap leaves the state untouched
        // and only shows the message.
        mutationGuard(state)?.let { guard ->
            viewModelScope.launch { emitEffect(RosterEffect.ShowError(guard)) }
            return
        }

        // Set synchronously, so a second tap in the same frame bounces off the isBusy check
        // above instead of starting a second switch.
        updateState { it.copy(switchingToId = id, isCreating = false, renamingId = null) }
        viewModelScope.launch {
            try {
                // 1. Persist the character that is leaving before anything is replaced.
                sync.flush().onFailure {
                    emitEffect(
                        RosterEffect.ShowError(
                            "Could not save your current character, so the switch was cancelled. " +
                                (it.message ?: "Check your connection and try again."),
                        ),
                    )
                    // Returning from the launch still runs the finally block, so the busy marker
                    // is cleared on every path, including cancellation.
                    return@launch
                }
                // 2. Bring the incoming character into memory; a failure here stops the switch.
                sync.loadCharacter(id).onFailure {
                    emitEffect(RosterEffect.ShowError("Could not load that character. Nothing was changed."))
                    return@launch
                }
                // 3. Both rows are settled in memory; now swap the active character.
                if (!gameRepository.switchActiveCharacter(id)) {
                    emitEffect(RosterEffect.ShowError("Could not switch to that character."))
                    return@launch
                }
                // The name is read after the switch; an id missing from the roster yields an empty
                // name rather than a failure.
                emitEffect(RosterEffect.SwitchedTo(currentState.characters.firstOrNull { it.id == id }?.name.orEmpty()))
            } finally {
                updateState { it.copy(switchingToId = null) }
            }
        }
    }

    private fun createCharacter() {
        val state = currentState
        // A blank draft is reported before the loading and lockout gates, so that message wins
        // even before hydration.
        val name = state.usableDraft ?: run {
            viewModelScope.launch { emitEffect(RosterEffect.ShowError("Give your character a name.")) }
            return
        }
        mutationGuard(state)?.let { guard ->
            viewModelScope.launch { emitEffect(RosterEffect.ShowError(guard)) }
            return
        }
        // Checked before the busy marker and the save, so a full or stage-locked roster costs no
        // flush. The repository can still refuse later, which is why a null id is handled below.
        if (!gameRepository.canCreateCharacter()) {
            viewModelScope.launch { emitEffect(RosterEffect.ShowError(createRefusal(state))) }
            return
        }

        // Marks the screen busy with the current character while the creation runs.
        updateState { it.copy(switchingToId = it.activeCharacterId, isCreating = false, nameDraft = "") }
        viewModelScope.launch {
            try {
                // Save the current character before a new one is created.
                sync.flush().onFailure {
                    emitEffect(
                        RosterEffect.ShowError(
                            "Could not save your current character, so nothing was created. " +
                                (it.message ?: "Check your connection and try again."),
                        ),
                    )
                    return@launch
                }
                // Unlike a switch, nothing is loaded first; the new character comes only from the
                // repository call.
                val id = gameRepository.createCharacter(name, System.currentTimeMillis())
                if (id == null) {
                    // Re-read the state: it may have changed while the save was running.
                    emitEffect(RosterEffect.ShowError(createRefusal(currentState)))
                } else {
                    // Reported with the name as submitted rather than re-read from the roster.
                    emitEffect(RosterEffect.SwitchedTo(name))
                }
            } finally {
                // Clears the busy marker set above.
                updateState { it.copy(switchingToId = null) }
            }
        }
    }

    private fun renameCharacter() {
        val state = currentState
        // A confirm with no rename in progress is ignored without a message.
        val id = state.renamingId ?: return
        val name = state.usableDraft ?: run {
            viewModelScope.launch { emitEffect(RosterEffect.ShowError("A name cannot be blank.")) }
            return
        }
        mutationGuard(state)?.let { guard ->
            viewModelScope.launch { emitEffect(RosterEffect.ShowError(guard)) }
            return
        }

        // Runs synchronously with no save and no busy marker, so the gates above are the only
        // checks.
        val renamed = gameRepository.renameCharacter(id, name)
        // The editor closes whether or not the rename succeeded.
        updateState { it.copy(renamingId = null, nameDraft = "") }
        viewModelScope.launch {
            if (renamed) emitEffect(RosterEffect.ShowMessage("Renamed to $name"))
            else emitEffect(RosterEffect.ShowError("Could not rename that character."))
        }
    }

    /**
     * The gates shared by every mutation, checked against the state that is on screen:
     * nothing before hydration, nothing while the account is locked out.
     */
    private fun mutationGuard(state: RosterState): String? = when {
        !state.isReady -> "Still loading your account. Try again in a moment."
        state.isLocked -> "This account is being played on another device."
        else -> null
    }

    /**
     * The reason a create would be refused, phrased for the player. Evaluated both to gate the
     * create intent and, again, to explain a refusal after the save.
     */
    private fun createRefusal(state: RosterState): String {
        // Copied to a local so the null check below can smart-cast it to a non-null value.
        val next = state.nextUnlockStage
        // Checked in this order: a stage lock with a known stage, a stage lock without one, then
        // the cap. For example, nextUnlockStage 40 and accountMaxStage 32 read "unlocks at stage
        // 40. Your furthest is 32."
        return if (state.isStageLocked && next != null) {
            "Your next character unlocks at stage $next. Your furthest is ${state.accountMaxStage}."
        } else if (state.isStageLocked) {
            "Your next character is not unlocked yet."
        } else {
            "You already have all ${state.characterCap} characters."
        }
    }
}
