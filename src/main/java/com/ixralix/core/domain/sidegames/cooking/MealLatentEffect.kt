package com.ixralix.core.domain.sidegames.cooking

import com.ixralix.core.domain.balance.GameBalance
import com.ixralix.core.domain.model.Rarity
import com.ixralix.core.domain.sidegames.QualityScale

/**
 * Bonus effects that a meal's buff can carry, unlocked by cooking quality (quality + rarity, see
 * [QualityScale]).
 *
 *   - Lingering: when the buff expires it decays over a few seconds instead of ending abruptly.
 *   - Twin Flavour: a second stat is buffed alongside the first, at reduced strength.
 *   - Nourished: idle time accrues faster while the buff lasts.
 *   - Shared Table: the buff carries across a character switch instead of ending with the eater.
 *
 * Each threshold in [GameBalance.SideGames.Cooking.LATENT_UNLOCK_THRESHOLDS] that the combined score clears
 * unlocks the next effect on the [ladder], in declaration order.
 */
enum class MealLatentEffect(val displayName: String, val description: String) {
	/**
	 * Declaration order is the unlock order. The ladder copies entries, and forMeal takes a prefix
	 * of it, so reordering these changes which effect each threshold unlocks.
	 */
	LINGERING(
		"Lingering",
		"When the buff expires it decays over a few seconds instead of dropping off a cliff.",
	),
	TWIN_FLAVOUR(
		"Twin Flavour",
		"A second stat is buffed alongside the first, at reduced strength.",
	),
	NOURISHED(
		"Nourished",
		"Idle time accrues faster for as long as the buff lasts.",
	),
	SHARED_TABLE(
		"Shared Table",
		"The buff carries across a character switch instead of ending with the meal's eater.",
	);
	
	companion object {
		/** The full ladder, in unlock order. */
		val ladder: List<MealLatentEffect> = MealLatentEffect.entries.toList()

		/**
		 * Which latent effects this quality unlocks, in unlock order: one per threshold the combined score
		 * clears (empty below the first threshold). `coerceAtMost` guards against a threshold list longer
		 * than the ladder.
		 */
		fun forMeal(rarity: Rarity, quality: Int): List<MealLatentEffect> {
			val score = QualityScale.combinedScore(rarity, quality)
			// A score equal to a threshold counts as cleared. nextThreshold uses the strict
			// opposite, so a score never both clears and awaits the same threshold.
			val cleared = GameBalance.SideGames.Cooking.LATENT_UNLOCK_THRESHOLDS.count { score >= it }
			return ladder.take(cleared.coerceAtMost(ladder.size))
		}

		/**
		 * The next un-cleared threshold (the combined score to reach) for this quality, or null when every
		 * threshold is already cleared.
		 */
		fun nextThreshold(rarity: Rarity, quality: Int): Double? {
			val score = QualityScale.combinedScore(rarity, quality)
			// This returns the first threshold above the score in list order. That is the lowest
			// pending one only while the thresholds are listed in ascending order.
			return GameBalance.SideGames.Cooking.LATENT_UNLOCK_THRESHOLDS.firstOrNull { score < it }
		}
	}
}
