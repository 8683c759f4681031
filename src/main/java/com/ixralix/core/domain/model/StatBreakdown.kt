package com.ixralix.core.domain.model

/**
 * Explains how one [GameStatId]'s [finalRating] and derived [finalEffect] were produced from
 * named [StatContribution]s.
 */
data class StatBreakdown(
    val statId: GameStatId,
    val contributions: List<StatContribution>,
    val finalRating: Double,
    val finalEffect: Double,
    val effectFormat: EffectFormat,
) {
    /** Fold the rating chain (base + adds, × multipliers, + flats). */
    fun foldRating(): Double {
        var baseAndAdds = 0.0
        // Multipliers compound. With none, base plus adds passes through unchanged.
        var multiplier = 1.0
        var flat = 0.0
        contributions.forEach { c ->
            when (c.kind) {
                ContributionKind.BASE, ContributionKind.RATING_ADD -> baseAndAdds += c.value
                ContributionKind.MULTIPLIER -> multiplier *= c.value
                ContributionKind.FLAT_ADD -> flat += c.value
                ContributionKind.EFFECT_MULTIPLIER -> Unit // effect-only; never in the rating fold
            }
        }
        // Multipliers scale base and adds only, and flats are added after. For example, base 10,
        // add 5, ×1.2 and flat 3 give 21.
        return baseAndAdds * multiplier + flat
    }

    /** Product of all effect multipliers. */
    fun combatMultiplier(): Double = contributions
        .filter { it.kind == ContributionKind.EFFECT_MULTIPLIER }
        .fold(1.0) { acc, c -> acc * c.value }
}
