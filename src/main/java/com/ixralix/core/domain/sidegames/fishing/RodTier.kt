package com.ixralix.core.domain.sidegames.fishing

/**
 * A fishing rod. The rod bounds how big a fish you can land; the species
 * you can reach is read off [maxSize] (see [FishSpecies.isReachable]).
 */
enum class RodTier(val displayName: String, val maxSize: Double, val goldCost: Double) {
    /**
     * Entry order sets the ordinal that drives quality, tool tier, recipe tier and next.
     */
    I("Reed Rod", 50.0, 0.0),
    II("Oakwood Rod", 140.0, 250.0),
    III("Ashwood Rod", 230.0, 1400.0),
    IV("Ironwood Rod", 430.0, 7000.0);

    /**
     * This is recomputed on each read, keeping FishSpecies order.
     */
    val reachableSpecies: List<FishSpecies> get() = FishSpecies.entries.filter { it.isReachable(maxSize) }

    /**
     * This is null for the last rod.
     */
    val next: RodTier? get() = entries.getOrNull(ordinal + 1)

    companion object {
        /** The free rod you start with. */
        val FIRST = I
    }
}
