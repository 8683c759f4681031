package com.ixralix.feature.combat

import com.ixralix.core.data.model.PlayerProfileState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each profile state to the player's highest reached stage.
class ProfileProgressMap(
    private val flow: Flow<PlayerProfileState>,
) : Flow<Int> {
    /**
     * Forwards one stage per upstream state without deduplicating, so repeated states emit the
     * same stage again.
     */
    override suspend fun collect(collector: FlowCollector<Int>) {
        flow.collect(ProfileProgressMapCollector(collector))
    }
}
