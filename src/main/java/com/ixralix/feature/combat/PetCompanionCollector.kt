package com.ixralix.feature.combat

// Bridge: update ViewModel state when equipped pet or unlocked pets change in the save flow
internal class PetCompanionCollector(private val model: CombatViewModel) :
        kotlinx.coroutines.flow.FlowCollector<Pair<String?, List<String>>> {
    override suspend fun emit(value: Pair<String?, List<String>>) {
        val (equippedId, unlockedPetIds) = value
        // A null or unrecognised equipped id leaves no pet equipped and clears the active pet
        // state.
        val equippedPet =
                equippedId?.let { com.ixralix.core.domain.pets.PetCatalog.getByIdOrNull(it) }
        // Unlocked ids missing from the catalog are dropped.
        val unlockedPets = unlockedPetIds.mapNotNull {
                com.ixralix.core.domain.pets.PetCatalog.getByIdOrNull(it)
        }
        // Reset transient pet combat state on each update
        model.activePetState =
                equippedPet?.let {
                    com.ixralix.core.domain.pets.ActivePetCombatState(it)
                }
        model.updateState { s ->
            s.copy(equippedPet = equippedPet, unlockedPets = unlockedPets)
        }
    }
}
