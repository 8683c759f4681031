/*
 * Feeds a boolean collector from profile states, passing on each state's away-from-arena flag for
 * the active character.
 */
package com.ixralix.feature.combat

import com.ixralix.core.data.model.PlayerProfileState

import kotlinx.coroutines.flow.FlowCollector

class ArenaOccupancyMapCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<PlayerProfileState> {
    override suspend fun emit(value: PlayerProfileState) {
        collector.emit(value.isActiveCharacterAwayFromArena)
    }
}
