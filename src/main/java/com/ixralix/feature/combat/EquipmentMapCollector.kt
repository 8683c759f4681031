package com.ixralix.feature.combat

import com.ixralix.core.data.model.PlayerProfileState

// Maps each profile snapshot to the values that affect equipment-derived stats.
class EquipmentMapCollector(private val downstream: kotlinx.coroutines.flow.FlowCollector<List<Any?>>) : kotlinx.coroutines.flow.FlowCollector<PlayerProfileState> {
    override suspend fun emit(value: PlayerProfileState) {
        val it = value
        // Only these fields reach the key list. Slots are reduced to item ids, so slot entries
        // compare equal whenever the same items are equipped.
        downstream.emit(
                    listOf(
                            it.aggregateStats,
                            it.activeBuffs,
                            it.talentState,
                            it.talentTreeState,
                            it.collectibles,
                            it.shinyCollectibles,
                            it.astralState.unlockedNodeRanks,
                            it.starlightForge,
                            it.equippedRelics,
                            it.equippedShrines,
                            it.equippedSlots.mapValues { (_, item) -> item?.id }
                    )
            )
    }
}
