/*
 * Sits between the raw profile stream and a downstream ProfileSlice collector, turning each
 * profile into its slice.
 */
package com.ixralix.feature.sidegames.expedition

import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.feature.sidegames.expedition.ExpeditionViewModel.ProfileSlice

import kotlinx.coroutines.flow.FlowCollector

internal class ObserveAccountSliceCollector(
    private val collector: FlowCollector<ProfileSlice>,
    private val model: ExpeditionViewModel,
) : FlowCollector<PlayerProfileState> {
    /**
     * Suspends until the downstream collector has handled the slice, so upstream waits.
     */
    override suspend fun emit(value: PlayerProfileState) = collector.emit(model.slice(value))
}
