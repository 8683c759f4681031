package com.ixralix.feature.sidegames.expedition

import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.Rarity
import com.ixralix.core.domain.sidegames.Resource

/** End-of-run result. */
data class ExpeditionResult(
    val depth: Int,
    /** Whether the run ended in death. */
    val died: Boolean,
    val depthRarity: Rarity,
    val crystals: InfinityValue,
    val relicNames: List<String>,
    val shrineNames: List<String>,
    val relicsConverted: Int,
    val shrinesConverted: Int,
    val gems: Map<Resource, Int>,
    val consumed: List<ConsumedItem>,
    val masteryLevelsGained: Int,
    val isNewDepthRecord: Boolean,
)
