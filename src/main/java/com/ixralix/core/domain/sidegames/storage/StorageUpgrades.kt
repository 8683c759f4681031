package com.ixralix.core.domain.sidegames.storage

import kotlin.math.exp
import kotlin.math.pow

/**
 * The two side-game storage upgrades (Storage Depot, Idle Bank). Each is a track of rungs that
 * raises a multiplier; every function here takes the current rung count.
 */
object StorageUpgrades {

    /** The two storage tracks. */
    enum class StorageTrack { DEPOT, IDLE_BANK }

    /**
     * The current multiplier on [track] at [rungs] (rungs of the same track
     * stack, so this is the **product** over owned rungs).
     *
     * - [StorageTrack.DEPOT]: `1.15ʳ` — no supremum.
     * - [StorageTrack.IDLE_BANK]: `∏ₖ (1 + 0.2·0.9ᵏ)` over rungs `k = 0…r−1` —
     *   a decaying boost that converges to a finite value.
     */
    fun multiplierFor(track: StorageTrack, rungs: Int): Double {
        if (rungs <= 0) return 1.0
        return when (track) {
            // For example, five rungs give about 2.01.
            StorageTrack.DEPOT -> 1.15.pow(rungs.toDouble())
            StorageTrack.IDLE_BANK -> {
                // For example, two rungs give 1.2 × 1.18 = 1.416.
                var product = 1.0
                var factor = 0.2
                repeat(rungs) {
                    // return@repeat ends only the current iteration, so the remaining ones run but
                    // change nothing. The factor drops below 1e-15 after about 313 rungs.
                    if (factor <= 1e-15) return@repeat // decayed to float-zero: the product has converged
                    product *= 1.0 + factor
                    factor *= 0.9
                }
                product
            }
        }
    }

    /**
     * An upper bound on the multiplier as rungs → ∞: infinity for the depot, and
     * `exp(∑ 0.2·0.9ᵏ)` for the idle bank.
     */
    fun supremumFor(track: StorageTrack): Double = when (track) {
        StorageTrack.DEPOT -> Double.POSITIVE_INFINITY
        // Since 1 + x ≤ eˣ, this bounds the product by e² ≈ 7.39, but the product never reaches
        // it.
        StorageTrack.IDLE_BANK -> exp(
            0.2 /
                (1.0 - 0.9),
        )
    }

    /**
     * What buying rung `[rungsOwned] + 1` on [track] costs — the track's base gold and 10 bars,
     * both grown by `1.6` per owned rung.
     */
    fun costOfNextRung(track: StorageTrack, rungsOwned: Int): UpgradeCost {
        // A negative rung count is treated as zero. With two rungs owned, the depot costs 12800
        // gold and 25.6 bars.
        val growth = 1.6.pow(rungsOwned.coerceAtLeast(0).toDouble())
        val (gold, bars) = when (track) {
            StorageTrack.DEPOT ->
                5000.0 to
                    10.0
            StorageTrack.IDLE_BANK ->
                25000.0 to
                    10.0
        }
        return UpgradeCost(gold * growth, bars * growth)
    }

    /** A two-resource cost: gold and bars. */
    data class UpgradeCost(val gold: Double, val bars: Double)
}
