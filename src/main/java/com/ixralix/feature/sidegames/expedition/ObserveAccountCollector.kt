package com.ixralix.feature.sidegames.expedition

import com.ixralix.feature.sidegames.expedition.ExpeditionViewModel.Projection
import kotlinx.coroutines.flow.FlowCollector

/**
 * Folds each [Projection] into [ExpeditionState] and then settles the expedition if it was left.
 */
internal class ObserveAccountCollector(
    private val model: ExpeditionViewModel,
) : FlowCollector<Projection> {
    override suspend fun emit(value: Projection) {
        val projection = value
        model.updateState { state ->
            // While outfitting, keep only the picks that are still in the bag; once the loadout is
            // committed it stays as chosen.
            val selected = if (state.phase == ExpeditionPhase.OUTFITTING) {
                // Example: picks {a, b} with bag ids {b, c} keep only {b}; an empty bag clears
                // every pick.
                state.selectedIds.intersect(projection.bag.map { it.id }.toSet())
            } else {
                state.selectedIds
            }
            state.copy(
                isReady = projection.isHydrated,
                isLocked = projection.isLocked,
                bag = projection.bag,
                selectedIds = selected,
                bestDepth = projection.bestDepth,
            )
        }
        // Called after updateState, so settling follows the fold of this same projection.
        model.settleIfTheExpeditionWasLeft(projection)
    }
}
