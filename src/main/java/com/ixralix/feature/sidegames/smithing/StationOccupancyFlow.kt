/*
 * Reports which side game each profile state marks as active, one value per profile from the
 * source.
 */
package com.ixralix.feature.sidegames.smithing

import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.domain.sidegames.ActivityId

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StationOccupancyFlow(
    private val source: Flow<PlayerProfileState>,
) : Flow<ActivityId?> {
    override suspend fun collect(collector: FlowCollector<ActivityId?>) {
        // Values may be null, and repeated values are not filtered out.
        source.collect(StationOccupancyMapCollector(collector))
    }
}
