/*
 * Flow adapter that collects the profile flow and re-emits each snapshot as an equipment value
 * list.
 */
package com.ixralix.feature.combat

import com.ixralix.core.data.model.PlayerProfileState

class EquipmentMapFlow(
        private val upstream: kotlinx.coroutines.flow.Flow<PlayerProfileState>
) : kotlinx.coroutines.flow.Flow<List<Any?>> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<List<Any?>>) {
        upstream.collect(EquipmentMapCollector(collector))
    }
}
