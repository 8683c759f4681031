package com.ixralix.feature.combat

import com.ixralix.core.data.model.PlayerProfileState

class PetCompanionMapCollector(private val downstream: kotlinx.coroutines.flow.FlowCollector<Pair<String?, List<String>>>) : kotlinx.coroutines.flow.FlowCollector<PlayerProfileState> {
    override suspend fun emit(value: PlayerProfileState) {
        val it = value
        // Forwards only the equipped id and unlocked ids. Unrelated profile changes still emit an
        // equal pair.
        downstream.emit(Pair(it.equippedPetId, it.unlockedPets))
    }
}
