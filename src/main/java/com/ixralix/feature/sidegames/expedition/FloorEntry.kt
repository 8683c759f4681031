package com.ixralix.feature.sidegames.expedition

import com.ixralix.core.domain.sidegames.Resource

/**
 * One floor of the descent and what was found there. [survived] tells whether the floor was survived.
 */
data class FloorEntry(
    val depth: Int,
    val branchName: String,
    val survived: Boolean,
    val foundRelic: Boolean,
    val foundShrine: Boolean,
    val foundGem: Resource?,
)
