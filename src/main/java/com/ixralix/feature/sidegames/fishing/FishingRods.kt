package com.ixralix.feature.sidegames.fishing

import com.ixralix.core.domain.sidegames.fishing.RodProgression
import com.ixralix.core.domain.sidegames.fishing.RodTier
import com.ixralix.core.domain.sidegames.tools.ToolInstance

/**
 * Rod list and unlock gates for the Fishing UI. The ladder itself is [RodProgression]; this only
 * shapes it for the picker.
 */
object FishingRods {
    /** The Fishing mastery level that unlocks [rod]. */
    fun unlockLevel(rod: RodTier): Int = RodProgression.unlockLevel(rod)

    fun isUnlocked(rod: RodTier, masteryLevel: Int): Boolean = RodProgression.isUnlocked(rod, masteryLevel)

    /** Best rod at [masteryLevel]. */
    fun best(masteryLevel: Int): RodTier = RodProgression.best(masteryLevel)

    /** All rods in [RodTier.entries] order, each gated by the Fishing mastery level. */
    fun options(masteryLevel: Int): List<RodOption> = RodTier.entries.map {
        // The unlock level rides along even for locked rods so the picker can show the level still
        // needed.
        RodOption(it, isUnlocked(it, masteryLevel), unlockLevel(it))
    }

    /** [options] with each rod's current holder attached, for the picker. */
    fun optionsFor(masteryLevel: Int, holderOf: (RodTier) -> String?): List<RodOption> =
        options(masteryLevel).map { it.copy(claimedBy = holderOf(it.rod)) }

    /**
     * The last rod whose tool tier matches the tier of [tool]; the first rod when [tool] is null
     * or no rod matches.
     */
    fun heldBest(tool: ToolInstance?): RodTier {
        // No tool held means the first rod.
        val tier = tool?.tier ?: return RodTier.entries.first()
        // When several rods share one tool tier, the one latest in RodTier.entries order wins; a
        // tier no rod carries falls back to the first rod, like a null tool.
        return RodTier.entries.lastOrNull { RodProgression.toolTier(it) == tier } ?: RodTier.entries.first()
    }
}
