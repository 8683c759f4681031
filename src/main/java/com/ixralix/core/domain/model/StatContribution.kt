package com.ixralix.core.domain.model

/** A single named contribution to a stat's final rating (or to its combat-table multiplier). */
data class StatContribution(
    val source: StatSource,
    val label: String,
    val kind: ContributionKind,
    val value: Double,
)
