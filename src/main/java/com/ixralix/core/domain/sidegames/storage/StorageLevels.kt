package com.ixralix.core.domain.sidegames.storage

import com.ixralix.core.domain.sidegames.storage.StorageUpgrades.StorageTrack

/**
 * The current Storage Upgrades rung count on each track; the track *formulas* live in
 * [StorageUpgrades].
 */
data class StorageLevels(val depotRungs: Int = 0, val idleBankRungs: Int = 0) {

    /** Rung count on [track]. */
    fun rungsOn(track: StorageTrack): Int = when (track) {
        StorageTrack.DEPOT -> depotRungs
        StorageTrack.IDLE_BANK -> idleBankRungs
    }

    /** Current multiplier on [track] (the product over owned rungs). */
    fun multiplierOn(track: StorageTrack): Double = StorageUpgrades.multiplierFor(track, rungsOn(track))

    /** These levels with [track] advanced one rung. */
    fun plusRung(track: StorageTrack): StorageLevels = when (track) {
        // Levels are immutable, so the caller must keep the returned copy. No rung limit is
        // checked here.
        StorageTrack.DEPOT -> copy(depotRungs = depotRungs + 1)
        StorageTrack.IDLE_BANK -> copy(idleBankRungs = idleBankRungs + 1)
    }

    companion object {
        /**
         * With zero rungs on both tracks, each multiplier is 1.0.
         */
        val NONE = StorageLevels()
    }
}
