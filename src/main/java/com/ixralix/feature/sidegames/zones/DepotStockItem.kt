/*
 * Immutable value pairing a resource with its current amount and soft cap.
 */
package com.ixralix.feature.sidegames.zones

import com.ixralix.core.domain.sidegames.Resource

public data class DepotStockItem(
    val resource: Resource,
    val amount: Double,
    val softCap: Double
)
