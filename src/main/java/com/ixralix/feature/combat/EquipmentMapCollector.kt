/*
 * Turns each profile snapshot into a flat list of the fields that feed equipment-derived stats and
 * forwards it downstream, one list per snapshot.
 */
package com.ixralix.feature.combat

import com.ixralix.core.data.model.PlayerProfileState

// Maps each profile snapshot to the values that affect equipment-derived stats.
class EquipmentMapCollector(private val downstream: kotlinx.coroutines.flow.FlowCollector<List<Any?>>) : kotlinx.coroutines.flow.FlowCollector<PlayerProfileState> {
    override suspend fun emit(value: PlayerProfileState) {
        // Equipped slots are reduced to item ids, so an empty slot maps to null and the list holds
        // ids rather than whole items.
        downstream.emit(
                    listOf(
                            value.aggregateStats,
                            value.activeBuffs,
                            value.talentState,
                            value.talentTreeState,
                            value.collectibles,
                            value.shinyCollectibles,
                            value.astralState.unlockedNodeRanks,
                            value.starlightForge,
                            value.equippedRelics,
                            value.equippedShrines,
                            value.equippedSlots.mapValues { (_, item) -> item?.id }
                    )
            )
    }
}
