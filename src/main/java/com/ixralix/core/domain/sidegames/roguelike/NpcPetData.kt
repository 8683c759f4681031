package com.ixralix.core.domain.sidegames.roguelike

import com.ixralix.core.domain.pets.PetDefinition

/** A pet NPC encounter in the Crystal Caverns. */
data class NpcPetData(
    val pet: PetDefinition,
    val behavior: NpcPetBehavior,
    val dialogue: String,
    val questTarget: String? = null,   // Enemy name to defeat
    val crystalBounty: Long = 0L,      // Quest completion reward
    val isInteracted: Boolean = false,
)
