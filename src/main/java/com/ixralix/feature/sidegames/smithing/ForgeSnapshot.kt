package com.ixralix.feature.sidegames.smithing

import com.ixralix.core.domain.model.Rarity

/** Forge sweep, heat and strike state of the hammering surface. */
data class ForgeSnapshot(
    val markerPosition: Float,
    val sweepDirection: Float,
    val sweetSpotCentre: Float,
    val sweetSpotHalfWidth: Float,
    val heat: Float,
    val onBeat: Boolean,
    val strikesLanded: Int,
    val strikesAttempted: Int,
    val strikesRemaining: Int,
    val perfectStrikes: Int,
    val finished: Boolean,
    val oreLabel: String,
    val fuelLabel: String,
    // Maximum rarity this forge can produce.
    val rarityCap: Rarity,
)
