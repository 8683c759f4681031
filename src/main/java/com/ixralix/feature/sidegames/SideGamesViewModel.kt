/*
 * Turns the repository's player profile into the side-games map state and passes the player's map
 * actions back to the repository. A coroutine started at construction combines the profile and
 * hydration flows into a Projection, then copies it into the UI state. Intents go through guard
 * checks to the repository's entryBlock, enterPlace and leaveSideGame calls. Results and refusals
 * reach the UI as one-shot effects. The handover and leave-warning dialogs live only in this state
 * and are cleared on confirm or cancel.
 */
package com.ixralix.feature.sidegames

import androidx.lifecycle.viewModelScope
import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.data.model.SideGameEntryBlock
import com.ixralix.core.data.model.SideGameUnlockRequirement
import com.ixralix.core.data.repository.GameRepository
import com.ixralix.core.data.sidegames.PendingWorkRegistry
import com.ixralix.core.designsystem.mvi.AndroidBaseViewModel
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.core.domain.sidegames.CharacterLocation
import com.ixralix.core.domain.sidegames.ResourceZone
import com.ixralix.feature.sidegames.ui.SideGamePresentation
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * Hosts the side-games map. It is a projection of the [GameRepository]
 * state, which performs every place transition, plus two pieces of
 * ephemeral state:
 *
 * - [pendingLeaveWarning] — the leave warning for pending work, taken from the
 *   [PendingWorkRegistry] when switch warnings are enabled.
 * - [pendingHandover] — an arena handover the player must confirm before
 *   entering a place that would leave the arena empty; cancelling changes
 *   nothing.
 */
class SideGamesViewModel(
    private val gameRepository: GameRepository,
    private val pendingWork: PendingWorkRegistry = PendingWorkRegistry(),
) : AndroidBaseViewModel<SideGamesState, SideGamesIntent, SideGamesEffect>(
    initialState = SideGamesState(),
) {

    /**
     * Observation starts as soon as the view model exists, so state fills in when the repository
     * first emits.
     */
    init {
        observeOccupancy()
    }

    private fun observeOccupancy() {
        viewModelScope.launch {
            // combine re-projects whenever either flow emits. Because Projection is a data class,
            // distinctUntilChanged compares it field by field and skips an emission that would
            // rebuild identical state.
            combine(gameRepository.gameState, gameRepository.isHydrated, ::project)
                .distinctUntilChanged()
                .collect { projection ->
                    updateState { current ->
                        current.copy(
                            isReady = projection.isHydrated,
                            unlockRequirement = projection.unlockRequirement,
                            activities = projection.activities,
                            zones = projection.zones,
                            activeLocation = projection.activeLocation,
                            activeCharacterName = projection.activeCharacterName,
                            arenaHolders = projection.arenaHolders,
                            pendingHandover = if (
                                current.pendingHandover != null &&
                                projection.handoverRequired
                            ) {
                                // An open handover dialog stays only while the repository still
                                // reports that a handover is required. If the arena gets a holder
                                // some other way, the dialog closes by itself, and a new one is
                                // never opened here.
                                current.pendingHandover
                            } else {
                                null
                            },
                        )
                    }
                }
        }
    }

    override fun processIntent(intent: SideGamesIntent) {
        when (intent) {
            is SideGamesIntent.OpenActivity -> openPlace(CharacterLocation.SideGame(intent.activity))
            is SideGamesIntent.OpenZone -> openPlace(CharacterLocation.Zone(intent.zone))
            is SideGamesIntent.ConfirmHandover -> confirmHandover(intent.characterId)
            is SideGamesIntent.CancelHandover -> updateState { it.copy(pendingHandover = null) }
            is SideGamesIntent.LeaveSideGame -> requestLeave()
            is SideGamesIntent.ConfirmLeave -> {
                // The warning is cleared first so the dialog closes even if leaveSideGame returns
                // early or the repository call fails.
                updateState { it.copy(pendingLeaveWarning = null) }
                leaveSideGame()
            }
            is SideGamesIntent.CancelLeave -> updateState { it.copy(pendingLeaveWarning = null) }
        }
    }

    private fun project(
        state: PlayerProfileState,
        isHydrated: Boolean,
    ): Projection {
        // The map is built once and shared by the activity and zone cards. A place with nobody
        // idling there has no key, so orEmpty gives its card an empty list.
        val idleOccupants = idleOccupantNames(state)
        return Projection(
            isHydrated = isHydrated,
            unlockRequirement = state.sideGameUnlockRequirement,
            activities = ActivityId.entries.map { activity ->
                ActivityCard(
                    activity = activity,
                    isBeingPlayed = state.activeSideGame == activity,
                    idleOccupants = idleOccupants[CharacterLocation.SideGame(activity)].orEmpty(),
                )
            },
            zones = ResourceZone.entries.map { zone ->
                ZoneCard(
                    zone = zone,
                    isBeingWorked = state.activeZone == zone,
                    deployedOccupants = idleOccupants[CharacterLocation.Zone(zone)].orEmpty(),
                )
            },
            activeLocation = state.activeLocation,
            activeCharacterName = state.rosterEntry(state.activeCharacterId)?.name.orEmpty(),
            arenaHolders = state.arenaHolders.map { it.name },
            handoverRequired = state.arenaHandoverRequired,
        )
    }

    /** Roster members grouped by where they are staying, excluding the active
     * character and anyone holding the arena. */
    private fun idleOccupantNames(
        state: PlayerProfileState,
    ): Map<CharacterLocation, List<String>> =
        state.roster
            .filter { it.id != state.activeCharacterId && !it.location.holdsArena }
            .groupBy({ it.location }, { it.name })

    private fun openPlace(destination: CharacterLocation) {
        // Entry rules are not checked until the repository is hydrated, so early taps only get a
        // message.
        if (!currentState.isReady) {
            message("Still loading your account. Try again in a moment.")
            return
        }
        // Opening the current location never calls the repository. It just reports arrival so the
        // UI can move on.
        if (currentState.activeLocation == destination) {
            // Already standing there — a no-op open, trivially ready.
            viewModelScope.launch { emitEffect(SideGamesEffect.EnteredPlace(destination)) }
            return
        }
        // The repository decides whether entry is blocked. A null block means direct entry with no
        // handover character, while ArenaWouldBeEmpty opens the handover dialog with the
        // repository's candidates.
        when (val block = gameRepository.entryBlock(destination)) {
            null -> enter(destination, null)
            is SideGameEntryBlock.Locked -> message(lockedMessage(block.requirement))
            is SideGameEntryBlock.ArenaWouldBeEmpty ->
                updateState { it.copy(pendingHandover = PendingHandover(destination, block.candidates)) }
            is SideGameEntryBlock.HandoverUnavailable -> message(
                "That character cannot take the arena.",
            )
        }
    }

    private fun confirmHandover(characterId: String) {
        // A confirm with no dialog pending is ignored, for example after the observer cleared it.
        val pending = currentState.pendingHandover ?: return
        enter(pending.destination, characterId)
    }

    private fun enter(destination: CharacterLocation, handoverCharacterId: String?) {
        // enterPlace returns its outcome synchronously. The handover dialog is cleared whether or
        // not entry succeeded, and the failure message says nothing changed.
        val entered = gameRepository.enterPlace(destination, handoverCharacterId)
        updateState { it.copy(pendingHandover = null) }
        viewModelScope.launch {
            if (entered) {
                emitEffect(SideGamesEffect.EnteredPlace(destination))
            } else {
                emitEffect(
                    SideGamesEffect.ShowMessage(
                        "Could not enter ${SideGamePresentation.label(destination)}. Nothing was changed.",
                    ),
                )
            }
        }
    }

    private fun requestLeave() {
        // Leaving only applies while the character is away from the arena. Otherwise the intent
        // does nothing.
        if (!currentState.isAwayFromArena) return
        // A warning is looked up only when a side game is active and switch warnings are enabled
        // in the current profile. If any step yields null, the player leaves at once with no
        // dialog.
        val warning = currentState.activeSideGame
            ?.takeIf { gameRepository.current.switchWarningsEnabled }
            ?.let { pendingWork.warningFor(it) }
        if (warning == null) {
            leaveSideGame()
            return
        }
        updateState { it.copy(pendingLeaveWarning = warning) }
    }

    private fun leaveSideGame() {
        // This check runs again because ConfirmLeave reaches here directly, and the state may have
        // changed while the warning was shown.
        if (!currentState.isAwayFromArena) return
        val left = gameRepository.leaveSideGame()
        viewModelScope.launch {
            if (left) {
                emitEffect(SideGamesEffect.LeftSideGame)
            } else {
                emitEffect(SideGamesEffect.ShowMessage("Could not return to the arena."))
            }
        }
    }

    private fun lockedMessage(requirement: SideGameUnlockRequirement): String {
        // Each unmet condition adds a clause. With stage 5 required at stage 3, and 4 characters
        // required with 2 owned, the text reads "Side-games are locked. To open them, reach stage
        // 5 (you are at 3) and have 4 characters (you have 2)."
        val needs = buildList {
            if (requirement.needsMoreStage) {
                add(
                    "reach stage ${requirement.requiredLifetimeStage} " +
                        "(you are at ${requirement.currentLifetimeStage})",
                )
            }
            if (requirement.needsMoreCharacters) {
                add(
                    "have ${requirement.requiredCharacters} characters " +
                        "(you have ${requirement.currentCharacters})",
                )
            }
        }
        return "Side-games are locked. To open them, ${needs.joinToString(" and ")}."
    }

    private fun message(text: String) {
        // Messages are sent as effects, not stored in state, so a message is not shown again when
        // the state is re-rendered.
        viewModelScope.launch { emitEffect(SideGamesEffect.ShowMessage(text)) }
    }

    /**
     * Snapshot of one combined emission. handoverRequired is never copied into UI state; it only
     * decides whether an open handover dialog survives.
     */
    private data class Projection(
        val isHydrated: Boolean,
        val unlockRequirement: SideGameUnlockRequirement?,
        val activities: List<ActivityCard>,
        val zones: List<ZoneCard>,
        val activeLocation: CharacterLocation,
        val activeCharacterName: String,
        val arenaHolders: List<String>,
        val handoverRequired: Boolean,
    )
}
