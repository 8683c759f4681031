/*
 * Wraps a profile-state flow as a flow of appearances; each collect starts collecting the source
 * and pushes states through an AppearanceMapCollector.
 */
package com.ixralix.feature.combat

import com.ixralix.core.data.model.CharacterAppearance
import com.ixralix.core.data.model.PlayerProfileState

import kotlinx.coroutines.flow.FlowCollector

class AppearanceMapFlow(
    private val flow: kotlinx.coroutines.flow.Flow<PlayerProfileState>,
) : kotlinx.coroutines.flow.Flow<CharacterAppearance> {
    override suspend fun collect(collector: FlowCollector<CharacterAppearance>) {
        flow.collect(AppearanceMapCollector(collector))
    }
}
