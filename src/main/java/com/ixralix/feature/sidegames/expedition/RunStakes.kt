/*
 * Bundles a crystal amount, relic and shrine counts, and a gem count per resource into one value.
 */
package com.ixralix.feature.sidegames.expedition

import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.sidegames.Resource

data class RunStakes(
    val crystals: InfinityValue,
    val relics: Int,
    val shrines: Int,
    val gems: Map<Resource, Int>,
)
