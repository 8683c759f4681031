package com.ixralix.core.domain.sidegames.fishing

import com.ixralix.core.domain.model.Rarity

/**
 * One fish in the catch-bag: a species stamped with its rarity, the size it turned out to be, its [quality]
 * and whether it was landed with a perfect reel.
 */
data class CaughtFish(
	val species: FishSpecies,
	val rarity: Rarity,
	val sizeCm: Double,
	val quality: Int = 1,
	val perfectReel: Boolean = false,
) {
	/** The catch score, for sorting.  See [FishingMath.catchScore]. */
	val catchScore: Double get() = FishingMath.catchScore(this)

	/** This fish's gold yield. */
	val goldValue: Double get() = FishingMath.value(this)

	/** The caught-fish record label: rarity, species and whole-centimetre size. */
	val recordLabel: String get() = "${rarity.displayName} ${species.displayName}, ${sizeCm.toInt()}cm"
}
