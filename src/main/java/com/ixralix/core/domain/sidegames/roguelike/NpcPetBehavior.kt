package com.ixralix.core.domain.sidegames.roguelike

/** Behavior types for NPC pets encountered in the Crystal Caverns. */
enum class NpcPetBehavior {
    /**
     * Declaration order sets each ordinal and values() order; reordering changes both.
     */
    RECRUIT,
    QUEST_GIVER,
    WOUNDED_RESCUE,
    ROGUE_AMBUSH,
}
