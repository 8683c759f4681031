/*
 * Projects each profile snapshot to the equipped pet id, which may be null, paired with the
 * unlocked pet ids, and forwards it.
 */
package com.ixralix.feature.combat

import com.ixralix.core.data.model.PlayerProfileState

class PetCompanionMapCollector(private val downstream: kotlinx.coroutines.flow.FlowCollector<Pair<String?, List<String>>>) : kotlinx.coroutines.flow.FlowCollector<PlayerProfileState> {
    override suspend fun emit(value: PlayerProfileState) {
        downstream.emit(Pair(value.equippedPetId, value.unlockedPets))
    }
}
