package com.ixralix.feature.sidegames.smithing

import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.domain.sidegames.SideGameStatBus

import kotlinx.coroutines.flow.FlowCollector

/**
 * Recomputes activity stats from the repository for every profile emission; nothing is
 * deduplicated here.
 */
class ArenaStatsMapCollector(
    private val collector: FlowCollector<SideGameStatBus.ActivityStats>,
    private val model: SmithingViewModel,
) : FlowCollector<PlayerProfileState> {
    // Only the profile is passed; the first two parameters keep their defaults.
    override suspend fun emit(value: PlayerProfileState) =
        collector.emit(model.gameRepository.activityStats(state = value))
}
