package com.ixralix.core.domain.engine

import com.ixralix.core.domain.model.GameStatId

/**
 * Represents pre-calculated maps holding bonus values inherited from the player's
 * collection of Lifetime Crystals.
 */
data class LifetimeCrystalBonuses(
    /**
     * Map containing multipliers for a specific stat (e.g. STR -> 1.25 for +25%).
     * Stats lacking an entry register as having a neutral multiplier of 1.0.
     */
    val statMultiplierBonuses: Map<GameStatId, Double>,
    
    /**
     * Map containing raw base value additions for specific stats (e.g. HP -> 1000.0).
     * Stats lacking an entry register as having a base addition of 0.0.
     */
    val statBaseAdditionBonuses: Map<GameStatId, Double>
)
