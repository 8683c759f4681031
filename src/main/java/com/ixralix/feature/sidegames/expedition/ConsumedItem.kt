package com.ixralix.feature.sidegames.expedition

import com.ixralix.core.domain.model.Rarity

/** One item consumed during an expedition. */
data class ConsumedItem(
    val name: String,
    val rarity: Rarity,
    val baseLevel: Int,
    val enhancementLevel: Int,
    val power: Double,
)
