/*
 * Passes only the active side game field of each profile state downstream and drops the rest of
 * the profile.
 */
package com.ixralix.feature.sidegames.smithing

import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.domain.sidegames.ActivityId

import kotlinx.coroutines.flow.FlowCollector

class StationOccupancyMapCollector(
    private val collector: FlowCollector<ActivityId?>,
) : FlowCollector<PlayerProfileState> {
    /**
     * Null values pass through unchanged.
     */
    override suspend fun emit(value: PlayerProfileState) = collector.emit(value.activeSideGame)
}
