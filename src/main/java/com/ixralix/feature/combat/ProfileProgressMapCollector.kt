package com.ixralix.feature.combat

import com.ixralix.core.data.model.PlayerProfileState

import kotlinx.coroutines.flow.FlowCollector

class ProfileProgressMapCollector<T>(
    private val downstream: FlowCollector<Int>,
) : FlowCollector<T> {
    /**
     * The value is cast unchecked, so a non-PlayerProfileState throws ClassCastException.
     */
    override suspend fun emit(value: T) {
        downstream.emit((value as PlayerProfileState).playerMaxStage)
    }
}
