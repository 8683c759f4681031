/*
 * Keeps the talent-tree screen state in step with the repository's game state and sends user
 * intents on to it. At init, one coroutine maps each game state to its tree state, max stage and
 * hero level, drops repeats, and rebuilds the UI state through project. The selected category and
 * the inspected node are carried over from the current UI state. Intents either change that local
 * selection or call the repository, so the tree redraws only when gameState emits a changed
 * triple. All feedback leaves as toast effects.
 */
package com.ixralix.feature.talents

import androidx.lifecycle.viewModelScope
import com.ixralix.core.data.repository.GameRepository
import com.ixralix.core.designsystem.mvi.AndroidBaseViewModel
import com.ixralix.core.domain.engine.TalentEngine
import com.ixralix.core.domain.engine.TalentTreeCatalog
import com.ixralix.core.domain.model.ActiveStance
import com.ixralix.core.domain.model.TalentCategory
import com.ixralix.core.domain.model.TalentTreeState
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Talent tree + stance MVI ViewModel.
 *
 * State is projected from GameRepository.gameState (talent state + progression
 * + universe). Allocation/respec/stance go through the repository passthroughs.
 */
class TalentTreeViewModel(
    private val gameRepository: GameRepository
) : AndroidBaseViewModel<TalentTreeUiState, TalentTreeIntent, TalentTreeEffect>(
    TalentTreeUiState()
) {

    init {
        viewModelScope.launch {
            // The whole Triple is compared, so a change in universe unlock alone does not
            // re-project; isUniverseUnlocked is read only when tree, stage or level changes. The
            // updateState lambda reads the current selection, so a repository update never resets
            // the tab or the inspected node.
            gameRepository.gameState
                .map { Triple(it.talentTreeState, it.playerMaxStage, it.playerStats.level) }
                .distinctUntilChanged()
                .collect { (tree, maxStage, level) ->
                    updateState { current ->
                        project(
                            treeState = tree,
                            maxStage = maxStage,
                            heroLevel = level,
                            universeUnlocked = gameRepository.isUniverseUnlocked(),
                            currentCategory = current.selectedCategory,
                            currentInspected = current.inspectedNodeId
                        )
                    }
                }
        }
    }

    override fun processIntent(intent: TalentTreeIntent) {
        when (intent) {
            is TalentTreeIntent.SelectCategory -> updateState {
                it.copy(selectedCategory = intent.category)
            }
            is TalentTreeIntent.InspectNode -> updateState {
                it.copy(inspectedNodeId = intent.nodeId)
            }
            is TalentTreeIntent.Allocate -> handleAllocate(intent.nodeId)
            is TalentTreeIntent.SelectStance -> handleSelectStance(intent.stance)
            is TalentTreeIntent.Respec -> {
                // The toast is shown without checking what the respec changed.
                gameRepository.respecTalents()
                toast("Talents respecced.")
            }
        }
    }

    /**
     * Pure projection of the talent tree state into UI state.
     */
    internal fun project(
        treeState: TalentTreeState,
        maxStage: Int,
        heroLevel: Int,
        universeUnlocked: Boolean,
        currentCategory: TalentCategory = TalentCategory.ATTACKER,
        currentInspected: String? = null
    ): TalentTreeUiState {
        // Available points are earned minus spent, for example 10 earned and 7 spent gives 3. No
        // clamp is applied here.
        val earned = TalentEngine.earnedPoints(maxStage, heroLevel)
        val spent = TalentEngine.spentPoints(treeState)
        val nodes = TalentTreeCatalog.nodes.map { node ->
            val level = treeState.nodeLevels[node.id] ?: 0
            // Every node is checked against the same snapshot, and allocatable is true only for an
            // Ok verdict.
            val verdict = TalentEngine.canAllocate(treeState, node.id, maxStage, heroLevel)
            // For a capstone node at level 1 whose stance is not active, stanceSelectable is true.
            // At level 0 it is false. If its stance is already active, isActiveStance is true
            // instead. Non-capstone nodes get false for both.
            TalentNodeUi(
                node = node,
                level = level,
                allocatable = verdict == TalentEngine.Allocation.Ok,
                lockReason = lockReason(verdict),
                isCapstone = node.capstone != null,
                stanceSelectable = node.capstone != null &&
                    level > 0 &&
                    treeState.activeStance != node.capstone,
                isActiveStance = node.capstone != null &&
                    treeState.activeStance == node.capstone
            )
        }
        return TalentTreeUiState(
            nodeUis = nodes,
            selectedCategory = currentCategory,
            inspectedNodeId = currentInspected,
            activeStance = treeState.activeStance,
            availablePoints = earned - spent,
            earnedPoints = earned,
            spentPoints = spent,
            maxStage = maxStage,
            heroLevel = heroLevel,
            universeUnlocked = universeUnlocked
        )
    }

    /**
     * UnknownNode gives null, like Ok, so handleAllocate shows its generic fallback text. When the
     * catalog has no node for an id, prerequisite and block messages show the raw id.
     */
    private fun lockReason(verdict: TalentEngine.Allocation): String? = when (verdict) {
        TalentEngine.Allocation.Ok -> null
        TalentEngine.Allocation.AlreadyMaxed -> "Maxed"
        TalentEngine.Allocation.NotEnoughPoints -> "Not enough points"
        TalentEngine.Allocation.UnknownNode -> null
        is TalentEngine.Allocation.MissingPrereq ->
            "Requires ${TalentTreeCatalog.node(verdict.nodeId)?.displayName ?: verdict.nodeId}"
        is TalentEngine.Allocation.Blocked ->
            "Locked by ${TalentTreeCatalog.node(verdict.byNodeId)?.displayName ?: verdict.byNodeId}"
        is TalentEngine.Allocation.InsufficientInvestment ->
            "Needs ${verdict.needed} in ${categoryName(verdict.category)}"
    }

    private fun categoryName(c: TalentCategory): String = c.displayName

    private fun handleAllocate(nodeId: String) {
        // Reads the repository snapshot rather than the UI state, so the check uses the latest
        // stage and level even if the projection has not caught up.
        val state = gameRepository.current
        val verdict = TalentEngine.canAllocate(
            state = state.talentTreeState,
            nodeId = nodeId,
            maxStage = state.playerMaxStage,
            level = state.playerStats.level
        )
        // A failed pre-check shows the specific reason and skips the repository call.
        if (verdict != TalentEngine.Allocation.Ok) {
            toast(lockReason(verdict) ?: "Can't allocate that.")
            return
        }
        gameRepository.allocateTalent(nodeId)
        // The success toast appears only when the catalog knows the id.
        TalentTreeCatalog.node(nodeId)?.let { toast("${it.displayName} ranked up.") }
    }

    private fun handleSelectStance(stance: ActiveStance) {
        val before = gameRepository.current.talentTreeState.activeStance
        // Returning early here keeps the later before/after comparison from reading an
        // already-active stance as an accepted change.
        if (before == stance) {
            toast("Stance already active: ${stance.displayName}.")
            return
        }
        gameRepository.selectStance(stance)
        // Re-read to confirm the repo actually accepted it (capstone unlocked).
        val after = gameRepository.current.talentTreeState.activeStance
        if (after == stance) {
            toast("Stance set: ${stance.displayName}.")
        } else {
            toast("Unlock ${stance.displayName}'s capstone first.")
        }
    }

    private fun toast(message: String) {
        // Each toast launches its own coroutine, so emitting the effect happens off the caller and
        // intent handling returns at once.
        viewModelScope.launch { emitEffect(TalentTreeEffect.ShowToast(message)) }
    }
}
