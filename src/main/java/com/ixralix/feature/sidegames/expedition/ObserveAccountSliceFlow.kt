/*
 * Exposes a stream of slices with no work done until collect is called, and each collection starts
 * its own collection of the upstream profile flow.
 */
package com.ixralix.feature.sidegames.expedition

import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.feature.sidegames.expedition.ExpeditionViewModel.ProfileSlice

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Projects the [ProfileSlice] the expedition screen reads out of a [PlayerProfileState] stream.
 */
internal class ObserveAccountSliceFlow(
    private val upstream: Flow<PlayerProfileState>,
    private val model: ExpeditionViewModel,
) : Flow<ProfileSlice> {
    /**
     * Wraps the downstream collector so every profile passes through model.slice before reaching
     * it.
     */
    override suspend fun collect(collector: FlowCollector<ProfileSlice>) =
        upstream.collect(ObserveAccountSliceCollector(collector, model))
}
