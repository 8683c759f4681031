package com.ixralix.core.domain.sidegames.fishing

import com.ixralix.core.domain.sidegames.Resource
import com.ixralix.core.domain.sidegames.ResourceGroup

/** The opening slice of the bait ladder — see [Resource.bait]. */
object BaitTiers {
	/**
	 * Tiers count from 1. opening covers tiers 1 to 3, and tierOf falls back to 1 for null or
	 * non-bait input.
	 */
	fun at(tier: Int): Resource = Resource.bait(tier)

	/** Bait tiers 1 to 3. */
	val opening: List<Resource> get() = (1..3).map { at(it) }

	/** The tier of [bait], defaulting to tier 1 for anything that isn't a bait. */
	fun tierOf(bait: Resource?): Int = bait?.takeIf { it.group == ResourceGroup.BAIT }?.tier ?: 1
}
