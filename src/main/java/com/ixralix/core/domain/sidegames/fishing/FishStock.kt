package com.ixralix.core.domain.sidegames.fishing

import com.ixralix.core.domain.model.Rarity
import kotlin.math.pow

/**
 * The bounded fish collection.
 *
 * Bounded — `size <= capacity`.
 * When the stock is full, keeping a fish means making space: the **least-valuable** members are released
 * to free slots (see [addAll]).
 */
data class FishStock(
	val fish: List<CaughtFish> = emptyList(),
) {
	/** A fresh catch (not yet placed anywhere). */
	fun add(caught: CaughtFish): FishStock = copy(fish = fish + caught)

	/**
	 * Store a batch of caught fish, enforcing the per-character [capacity] bound by auto-releasing any excess.
	 *
	 * Stored and incoming fish are considered together:  the weakest of the combined pool goes until the stock fits.
	 * A release happens only when the pool exceeds capacity;
	 * below it every fish is simply kept.
	 * Released fish are returned as [Deposit.salvaged] so the caller can pay their
	 * gold once (released fish arrive in non-decreasing [CaughtFish.catchScore] order, since the weakest go first).
	 * A no-op (everything kept, nothing salvaged) for an
	 * empty [catch] list.
	 */
	fun addAll(
		catch: List<CaughtFish>,
		capacity: Int,
	): Deposit {
		// Returning early means an empty catch releases nothing, even if the stored stock already
		// exceeds capacity.
		if (catch.isEmpty()) return Deposit(this, emptyList(), emptyList())

		// A negative capacity becomes 0, which releases every fish, stored ones included. Anything
		// above MAX_FISH is capped at 500.
		val cap = capacity.coerceIn(0, MAX_FISH)
		val combined = fish + catch
		if (combined.size <= cap) return Deposit(copy(fish = combined), catch, emptyList())

		// Over capacity:  release the weakest (lowest catch score) from the combined pool until it fits.
		// Stored fish are included so an older weak fish can be swapped out for a better new one.
		val keptTagged = ArrayList<Pair<CaughtFish, Boolean>>(combined.size)
		// Stored fish are tagged false and go first. On equal scores the strict < below picks the
		// earliest index, so an older fish is released before a new one.
		for (f in fish) keptTagged += f to false
		for (f in catch) keptTagged += f to true
		val salvaged = ArrayList<CaughtFish>(combined.size - cap)
		while (keptTagged.size > cap) {
			var weakest = 0
			// If no score is below MAX_VALUE (for example, all are NaN), index 0 is released.
			var weakestScore = Double.MAX_VALUE
			for (i in keptTagged.indices) {
				val score = keptTagged[i].first.catchScore
				if (score < weakestScore) {
					weakestScore = score
					weakest = i
				}
			}
			salvaged += keptTagged.removeAt(weakest).first
		}
		val kept = copy(fish = keptTagged.map { it.first })
		// Only incoming fish that survived are reported, in arrival order.
		val storedNew = keptTagged.mapNotNull { (f, wasNew) -> if (wasNew) f else null }
		return Deposit(kept, storedNew, salvaged)
	}

	/**
	 * Remove the first occurrence of [caught] from the stock.  Returns `null` if it was not there.
	 */
	fun remove(caught: CaughtFish): FishStock? {
		// Matching is data-class equality, so identical duplicates are interchangeable and the
		// first one is removed.
		val idx = fish.indexOfFirst { it == caught }
		if (idx < 0) return null
		return copy(fish = fish.subList(0, idx) + fish.subList(idx + 1, fish.size))
	}

	/**
	 * Fish of [rarity] or higher, strongest first.
	 */
	fun atLeast(rarity: Rarity): List<CaughtFish> = fish.filter { it.rarity.ordinal >= rarity.ordinal }.sortedByDescending { it.catchScore }

	/** The single strongest fish in the stock, or `null` when empty. */
	val best: CaughtFish? get() = fish.maxByOrNull { it.catchScore }

	val size: Int get() = fish.size

	/** Outcome of [addAll]:  the new stock, which incoming fish were kept, and which were salvaged (released) because the stock was full. */
	data class Deposit(
		val stock: FishStock,
		val stored: List<CaughtFish>,
		val salvaged: List<CaughtFish>,
	) {
		/** The gold the released fish are worth back (see [CaughtFish.goldValue]); the caller credits this once. */
		val salvageGold: Double get() = salvaged.sumOf { it.goldValue }
	}

	companion object {
		/** Hard ceiling on the stock size. */
		const val MAX_FISH = 500

		/** Effective fish-stock capacity for a character given their Fishing [masteryLevel] (1 = first learn) and their highest stage.
		 * A base of 40 holds is compounded by 1.1 per mastery level above the first and by 1.0015 per stage,
		 * then clamped between the base and [MAX_FISH]. */
		fun capacityFor(
			masteryLevel: Int,
			maxStage: Int,
		): Int {
			val base = 40.0
			val byMastery = 1.1.pow((masteryLevel - 1).coerceAtLeast(0))
			val byStage = 1.0015.pow(maxStage.coerceAtLeast(0))
			// For example, mastery 5 and stage 100 give 40 × 1.4641 × about 1.1617, which is about
			// 68.03, giving 68.
			val raw = base * byMastery * byStage
			// A NaN result reads as base.  coerceAtLeast clamps a negative level or stage.
			if (raw.isNaN()) return base.toInt()
			// toInt saturates on overflow; the clamp keeps the result within base..MAX_FISH.
			return raw.toInt().coerceIn(base.toInt(), MAX_FISH)
		}
	}
}
