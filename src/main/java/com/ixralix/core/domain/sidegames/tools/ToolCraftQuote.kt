package com.ixralix.core.domain.sidegames.tools

import com.ixralix.core.domain.sidegames.Resource

/**
 * An affordable quote: the request with the [materials]/[goldCost] the
 * caller passed in, unchanged.
 */
data class ToolCraftQuote(
    val request: ToolCraftRequest,
    val materials: Map<Resource, Double>,
    val goldCost: Double,
)
