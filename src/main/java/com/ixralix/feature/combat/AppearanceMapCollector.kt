/*
 * Adapts a collector of appearances to accept profile states: each emitted state is passed on as
 * its appearance, one for one, with no filtering.
 */
package com.ixralix.feature.combat

import com.ixralix.core.data.model.CharacterAppearance
import com.ixralix.core.data.model.PlayerProfileState

import kotlinx.coroutines.flow.FlowCollector

class AppearanceMapCollector(
    private val collector: FlowCollector<CharacterAppearance>,
) : FlowCollector<PlayerProfileState> {
    override suspend fun emit(value: PlayerProfileState) {
        collector.emit(value.appearance)
    }
}
