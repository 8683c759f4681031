/*
 * Flow adapter that wraps the profile flow, so each collector receives one pet pair built by
 * PetCompanionMapCollector per upstream snapshot.
 */
package com.ixralix.feature.combat

import com.ixralix.core.data.model.PlayerProfileState

class PetCompanionMapFlow(
        private val upstream: kotlinx.coroutines.flow.Flow<PlayerProfileState>
) : kotlinx.coroutines.flow.Flow<Pair<String?, List<String>>> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Pair<String?, List<String>>>) {
        upstream.collect(PetCompanionMapCollector(collector))
    }
}
