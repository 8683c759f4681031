package com.ixralix.core.domain.sidegames.fishing

import com.ixralix.core.domain.sidegames.tools.ToolKind
import com.ixralix.core.domain.sidegames.tools.ToolRack
import com.ixralix.core.domain.sidegames.tools.ToolTier

/**
 * How you earn rods: Fishing mastery crossing [unlockLevel]. The rungs are the
 * progression ladder above the always-free Reed Rod.
 * A [RodTier] alone does not mean you own a rod; this pairs it with the effective
 * Fishing mastery level ([RodAcquisition.MASTERY_GRANT]).
 */
object RodProgression {

    /** The Fishing level at which a rod is granted. */
    fun unlockLevel(rod: RodTier): Int = when (rod) {
        // Mastery below 1 unlocks no rod, and best() then falls back to FIRST.
        RodTier.I -> 1
        RodTier.II -> 3
        RodTier.III -> 8
        RodTier.IV -> 15
    }

    /**
     * Inclusive: mastery 3 unlocks Rod II.
     */
    fun isUnlocked(rod: RodTier, masteryLevel: Int): Boolean = masteryLevel >= unlockLevel(rod)

    /** The strongest rod the current mastery level earns (or your free Reed Rod). */
    fun best(masteryLevel: Int): RodTier =
        RodTier.entries.lastOrNull { isUnlocked(it, masteryLevel) } ?: RodTier.FIRST

    /** The tool tier matching a rod (Rod I is tier 1). */
    fun toolTier(rod: RodTier): ToolTier = ToolTier(rod.ordinal + 1)

    /** Grants every rod the mastery level earns onto the rack. */
    fun rodsEarnedAt(rack: ToolRack, masteryLevel: Int): ToolRack =
        RodTier.entries
            .filter { isUnlocked(it, masteryLevel) }
            .fold(rack) { r, rod -> r.grant(ToolKind.ROD, toolTier(rod)) }
}
