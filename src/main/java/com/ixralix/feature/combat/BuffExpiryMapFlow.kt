/*
 * Turns a profile-state flow into a nullable expiry-time flow; each collect builds a
 * BuffExpiryMapCollector sharing this view model for clock reads.
 */
package com.ixralix.feature.combat

import com.ixralix.core.data.model.PlayerProfileState

import kotlinx.coroutines.flow.FlowCollector

class BuffExpiryMapFlow(
    private val flow: kotlinx.coroutines.flow.Flow<PlayerProfileState>,
    private val model: CombatViewModel,
) : kotlinx.coroutines.flow.Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        flow.collect(BuffExpiryMapCollector(collector, model))
    }
}
