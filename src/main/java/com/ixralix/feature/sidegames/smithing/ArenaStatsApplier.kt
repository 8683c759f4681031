package com.ixralix.feature.sidegames.smithing

import com.ixralix.core.domain.sidegames.SideGameStatBus
import com.ixralix.core.domain.sidegames.smithing.ForgeStrike

import kotlinx.coroutines.flow.FlowCollector

/**
 * Records the pushed [SideGameStatBus.ActivityStats] and, only while a forge is
 * live, refreshes the rendered snapshot from it.
 */
internal class ArenaStatsApplier(
    private val model: SmithingViewModel,
) : FlowCollector<SideGameStatBus.ActivityStats> {
    override suspend fun emit(value: SideGameStatBus.ActivityStats) {
        // Stored before the forge check, so stats arriving while idle are kept for later
        // snapshots.
        model.activityStats = value
        // No live forge means nothing rendered to refresh.
        val live: ForgeStrike = model.forge ?: return
        model.updateState { it.copy(forge = with(model) { live.snapshot() }) }
    }
}
