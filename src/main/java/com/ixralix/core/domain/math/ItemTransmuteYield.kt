package com.ixralix.core.domain.math

import com.ixralix.core.domain.model.StarlightCoreRarity

/**
 * Result of transmuting one item.
 *
 * @property dust       Dust awarded.
 * @property gemTier    Gem tier awarded, or null if none.
 * @property gems       Number of gems awarded.
 */
data class ItemTransmuteYield(
    val dust: Double = 0.0,
    val gemTier: StarlightCoreRarity? = null,
    val gems: Double = 0.0,
) {
    /**
     * NONE is all defaults: zero dust, no gem tier and zero gems.
     */
    companion object { val NONE = ItemTransmuteYield() }
}
