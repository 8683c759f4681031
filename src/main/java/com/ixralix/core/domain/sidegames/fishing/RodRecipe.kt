package com.ixralix.core.domain.sidegames.fishing

import com.ixralix.core.domain.sidegames.Resource
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * Building a rod from materials.
 *
 * A crafted rod uses WOOD and BAR at its own tier, and the amounts scale with
 * the tier's square. Rod I is the starting tool, so it has no recipe.
 */
object RodRecipe {

    /** Materials needed to acquire a rod; a mastery grant costs nothing.
     *  Amounts are rounded to whole counts. */
    fun cost(rod: RodTier, acquisition: RodAcquisition): Map<Resource, Double> = when (acquisition) {
        // A grant is free at every tier.
        RodAcquisition.MASTERY_GRANT -> emptyMap()
        RodAcquisition.CRAFTED_COPY -> materialsFor(rod)
    }

    private fun materialsFor(rod: RodTier): Map<Resource, Double> {
        val tier = woodTierFor(rod) ?: return emptyMap()
        val t = tier.toDouble()
        // Rod II (tier 2) costs 48 wood and 16 bar. Rod III costs 108 and 36. Rod IV costs 192 and
        // 64.
        val scale = t.pow(2.0)
        return mapOf(
            Resource.wood(tier) to round(12.0 * scale),
            Resource.bar(tier) to round(4.0 * scale),
        )
    }

    /** Which wood/bar tier a rod is built from. The Reed Rod is the free
     *  starting tool and isn't built, so it has no recipe. */
    fun woodTierFor(rod: RodTier): Int? = if (rod.ordinal == 0) null else rod.ordinal + 1

    private fun round(v: Double): Double = v.roundToInt().toDouble()
}
