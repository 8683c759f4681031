package com.ixralix.feature.sidegames.expedition

import com.ixralix.core.domain.sidegames.roguelike.RoguelikeRun

/** A branch choice: the branch plus its clear odds. */
data class BranchOffer(
    val branch: RoguelikeRun.Branch,
    val clearChance: Double,
)
