package com.ixralix.feature.talents

import androidx.lifecycle.viewModelScope
import com.ixralix.core.data.repository.GameRepository
import com.ixralix.core.designsystem.mvi.AndroidBaseViewModel
import com.ixralix.core.domain.engine.TalentUniverseEngine
import com.ixralix.core.domain.model.StarTier
import com.ixralix.core.domain.model.Vec2
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * View-model for the Talents screen — the star-map of this universe.
 *
 * The field is derived here from the saved talent state and regenerated whenever that state
 * changes, so a freshly-picked star and a freshly-generated Big Bang are both reflected
 * immediately. The field is generated around the black hole coordinate of the saved state.
 */
class TalentsViewModel(
    private val gameRepository: GameRepository,
) : AndroidBaseViewModel<TalentsState, TalentsIntent, TalentsEffect>(TalentsState()) {

    init {
        viewModelScope.launch {
            // Only changes of talentState or of whether a Big Bang is possible (stage, stance) reach
            // the collector, so other game-state updates never regenerate the field. A Big Bang or
            // a new pick arrives here rather than through processIntent.
            gameRepository.gameState
                .map { it.talentState to gameRepository.canGenerateBigBang(it) }
                .distinctUntilChanged()
                .collect { (saved, bigBangReady) ->
                    val centre = TalentUniverseEngine.blackHoleCoord(saved.seed, saved)
                    // The field depends on both the seed and the black hole coordinate of the
                    // saved state, so the same saved state always yields the same layout.
                    val field = TalentUniverseEngine.generateField(saved.seed, centre)
                    updateState {
                        val reachable = TalentUniverseEngine.reachableNodes(field, saved)
                        // universeCount counts the current universe, so with no past universes it
                        // reads 1, and after two Big Bangs it reads 3.
                        it.copy(
                            field = field,
                            talentState = saved,
                            reachableIds = reachable.map { node -> node.id }.toSet(),
                            atHorizon = TalentUniverseEngine.isAtHorizon(field, saved),
                            canBigBang = bigBangReady,
                            universeCount = saved.pastUniverses.size + 1,
                            universeGrants = TalentUniverseEngine.totalStatGrants(saved),
                        )
                    }
                }
        }
    }

    override fun processIntent(intent: TalentsIntent) {
        when (intent) {
            is TalentsIntent.PanCamera -> updateState {
                // Pan deltas accumulate. An offset of (10, 5) panned by dx 3, dy -2 becomes (13,
                // 3).
                it.copy(cameraOffset = Vec2(it.cameraOffset.x + intent.dx, it.cameraOffset.y + intent.dy))
            }
            is TalentsIntent.InspectNode -> updateState { it.copy(inspectedNodeId = intent.nodeId) }
            TalentsIntent.DismissInspect -> updateState { it.copy(inspectedNodeId = null) }
            TalentsIntent.RecenterCamera -> updateState { it.copy(cameraOffset = Vec2.ORIGIN) }
            TalentsIntent.ToggleTracker -> updateState { it.copy(showTracker = !it.showTracker) }

            TalentsIntent.GenerateBigBang -> {
                // The repository is called before the coroutine starts. The new universe itself
                // reaches the screen through the gameState collector, so this branch only resets
                // the camera and closes the inspect panel.
                val generated = gameRepository.generateBigBang()
                viewModelScope.launch {
                    if (generated) {
                        updateState { it.copy(cameraOffset = Vec2.ORIGIN, inspectedNodeId = null) }
                        emitEffect(TalentsEffect.StarAcquired(StarTier.PRISMATIC, displayName = "Big Bang \u2014 a new universe"))
                    } else {
                        emitEffect(TalentsEffect.ShowError("Clear more stages to power a Big Bang."))
                    }
                }
            }

            is TalentsIntent.ConfirmSelect -> {
                // Gate 1: selecting stars requires the universe to be unlocked.
                if (!gameRepository.isUniverseUnlocked()) {
                    viewModelScope.launch {
                        emitEffect(TalentsEffect.ShowError("Unlock a Capstone Stance and reach Stage 100 first."))
                    }
                    // Each failed gate returns before the repository is touched, so nothing is
                    // saved.
                    return
                }

                // Gate 2: the node must not already be in the player's acquired set.
                if (currentState.talentState.acquiredNodeIds.contains(intent.nodeId)) {
                    viewModelScope.launch {
                        emitEffect(TalentsEffect.ShowError("That star is already aligned."))
                    }
                    return
                }

                // Gate 3: the node must exist in the field generated from the current seed.
                val node = TalentUniverseEngine.nodeById(currentState.talentState.seed, intent.nodeId)
                if (node == null) {
                    viewModelScope.launch {
                        emitEffect(TalentsEffect.ShowError("That star does not exist in this universe."))
                    }
                    return
                }

                // All UI-level gates passed. Delegate to the repository for the save operation.
                // A null result means the repository refused the selection.
                val reached = gameRepository.selectTalent(intent.nodeId)
                viewModelScope.launch {
                    if (reached == null) {
                        emitEffect(TalentsEffect.ShowError("That star is beyond your sphere of influence."))
                        return@launch
                    }
                    // On success, recenter the camera and close the inspect panel.
                    updateState { it.copy(cameraOffset = Vec2.ORIGIN, inspectedNodeId = null) }
                    val tier = node.tier
                    emitEffect(TalentsEffect.StarAcquired(tier, displayName = tier.displayName))
                    // HorizonReached is emitted only after StarAcquired, so the acquired star is
                    // announced first.
                    if (reached.reachedHorizon) {
                        emitEffect(TalentsEffect.HorizonReached)
                    }
                }
            }
        }
    }
}
