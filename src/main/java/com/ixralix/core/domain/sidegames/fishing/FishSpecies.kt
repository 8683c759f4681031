package com.ixralix.core.domain.sidegames.fishing

/**
 * The fishing catch table — one row per species, smallest at the top.
 *
 * `minSize`/`avgSize`/`maxSize` describe the size range of a caught fish; `minSize` gates whether a rod can
 * reach the species.  `spawnWeight` is the relative chance a bite lands this species.
 */
enum class FishSpecies(
	val displayName: String,
	val minSize: Double,
	val avgSize: Double,
	val maxSize: Double,
	val baseValue: Double,
	val spawnWeight: Double,
) {
	/**
	 * The spawn weights sum to 100 (26+24+20+14+10+6), so each reads directly as a percentage
	 * chance per bite.
	 */
	SILT_MINNOW("Silt Minnow", minSize = 4.0, avgSize = 9.0, maxSize = 18.0, baseValue = 6.0, spawnWeight = 26.0),
	REED_PERCH("Reed Perch", minSize = 12.0, avgSize = 24.0, maxSize = 46.0, baseValue = 22.0, spawnWeight = 24.0),
	COPPER_CARP("Copper Carp", minSize = 20.0, avgSize = 41.0, maxSize = 88.0, baseValue = 65.0, spawnWeight = 20.0),
	GLASS_EEL("Glass Eel", minSize = 30.0, avgSize = 62.0, maxSize = 140.0, baseValue = 140.0, spawnWeight = 14.0),
	ASHFIN_PIKE("Ashfin Pike", minSize = 45.0, avgSize = 96.0, maxSize = 210.0, baseValue = 320.0, spawnWeight = 10.0),
	/**
	 * isReachable checks only minSize, so a rod needs a max size of at least 80 to reach this row.
	 * Below 4 it reaches nothing.
	 */
	DEEPVAULT_STURGEON("Deepvault Sturgeon", minSize = 80.0, avgSize = 180.0, maxSize = 420.0, baseValue = 900.0, spawnWeight = 6.0);

	/** True if a rod with [rodMaxSize] can land this species at all. */
	fun isReachable(rodMaxSize: Double): Boolean = minSize <= rodMaxSize
}
