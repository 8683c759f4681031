/*
 * Maps each profile state to its buffs' next expiry, computed against the model clock read at
 * emission time, and passes that nullable value downstream.
 */
package com.ixralix.feature.combat

import com.ixralix.core.data.model.PlayerProfileState

import kotlinx.coroutines.flow.FlowCollector

class BuffExpiryMapCollector(
    private val collector: FlowCollector<Long?>,
    private val model: CombatViewModel,
) : FlowCollector<PlayerProfileState> {
    override suspend fun emit(value: PlayerProfileState) {
        collector.emit(
            value.activeBuffs.nextExpiryEpochMs(model.clock().toLong()),
        )
    }
}
