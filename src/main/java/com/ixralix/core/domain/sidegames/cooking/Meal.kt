package com.ixralix.core.domain.sidegames.cooking

import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.Rarity
import com.ixralix.core.domain.sidegames.QualityScale

/**
 * A plated meal: a stat rating bonus held for a duration, graded by rarity and quality.
 */
data class Meal(
    val displayName: String,
    val statId: GameStatId,
    val ratingBonus: Double,
    val durationSeconds: Double,
    val rarity: Rarity,
    val quality: Int,
    /** Final cook score from the pan. */
    val cookScore: Double,
) {
    /**
     * Recomputed from rarity and quality on every read.
     */
    val latentEffects: List<MealLatentEffect> get() = MealLatentEffect.forMeal(rarity, quality)

    /** Score combining rarity and quality. */
    val combinedScore: Double get() = QualityScale.combinedScore(rarity, quality)

    /**
     * A 5.0 bonus held for 600 s gives 5.0 × 600 / 100 = 30.0.
     */
    val potencyScore: Double get() = ratingBonus * durationSeconds / 100.0

    val label: String
        get() = "$displayName — ${rarity.displayName}, ${QualityScale.label(quality)}"
}
