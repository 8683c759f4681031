package com.ixralix.core.data.model

/**
 * Why a side game cannot be entered for a character.
 */
sealed interface SideGameEntryBlock {
    /** The side game's unlock requirement is not met. */
    data class Locked(val requirement: SideGameUnlockRequirement) : SideGameEntryBlock

    /**
     * Entering would leave the arena empty, so a handover is required. Carries the handover
     * targets.
     */
    data class ArenaWouldBeEmpty(val candidates: List<ArenaHandoverCandidate>) : SideGameEntryBlock

    /**
     * A handover would be needed but no trustworthy candidate list is available.
     */
    data object HandoverUnavailable : SideGameEntryBlock
}
