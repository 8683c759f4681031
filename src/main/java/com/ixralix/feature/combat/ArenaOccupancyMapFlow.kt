/*
 * Exposes a profile-state flow as a boolean flow of the away-from-arena flag; each collect wraps
 * the collector in ArenaOccupancyMapCollector.
 */
package com.ixralix.feature.combat

import com.ixralix.core.data.model.PlayerProfileState

import kotlinx.coroutines.flow.FlowCollector

class ArenaOccupancyMapFlow(
    private val flow: kotlinx.coroutines.flow.Flow<PlayerProfileState>,
) : kotlinx.coroutines.flow.Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(ArenaOccupancyMapCollector(collector))
    }
}
