/*
 * Each profile state received from the upstream flow is passed downstream as its playerMaxStage
 * value alone.
 */
package com.ixralix.feature.combat

import com.ixralix.core.data.model.PlayerProfileState

import kotlinx.coroutines.flow.FlowCollector

class ProfileProgressMapCollector(
    private val downstream: FlowCollector<Int>,
) : FlowCollector<PlayerProfileState> {
    override suspend fun emit(value: PlayerProfileState) {
        downstream.emit(value.playerMaxStage)
    }
}
