/*
 * Turns the stream of profile states into activity stats, one per profile, computed by the view
 * model's game repository.
 */
package com.ixralix.feature.sidegames.smithing

import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.domain.sidegames.SideGameStatBus

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ArenaStatsFlow(
    private val source: Flow<PlayerProfileState>,
    private val model: SmithingViewModel,
) : Flow<SideGameStatBus.ActivityStats> {
    override suspend fun collect(collector: FlowCollector<SideGameStatBus.ActivityStats>) {
        // Each call to collect collects the source anew.
        source.collect(ArenaStatsMapCollector(collector, model))
    }
}
