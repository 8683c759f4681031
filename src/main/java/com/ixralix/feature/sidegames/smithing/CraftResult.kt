/*
 * Describes the outcome of a smithing craft as one of two variants, Ruined or Forged; both carry
 * heat, mastery levels gained and a depot-overflow flag, so callers can read those without
 * checking which variant they hold.
 */
package com.ixralix.feature.sidegames.smithing

import com.ixralix.core.domain.model.Rarity

/** Outcome of a craft. */
sealed interface CraftResult {
    val heat: Double
    val depotOverflowed: Boolean
    val masteryLevelsGained: Int

    /** A failed craft that returns part of its material. */
    data class Ruined(
        val materialReturned: Double,
        override val heat: Double,
        override val masteryLevelsGained: Int,
        override val depotOverflowed: Boolean
    ) : CraftResult

    /**
     * A successful craft, carrying its rarity, its yields of bars, enhancement materials and
     * stardust, plus perfect strikes, score and a record flag.
     */
    data class Forged(
        val rarity: Rarity,
        val bars: Double,
        val enhancementMats: Double,
        val stardust: Double,
        override val heat: Double,
        val perfectStrikes: Int,
        override val masteryLevelsGained: Int,
        val newRecord: Boolean,
        val score: Double,
        override val depotOverflowed: Boolean
    ) : CraftResult
}
