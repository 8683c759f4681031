/*
 * Immutable talent progress snapshot: seeded defaults, acquired node IDs, optional black-hole
 * node, spent points and past runs.
 */
package com.ixralix.core.domain.model

data class TalentState(
    val seed: Long = 42L,
    val acquiredNodeIds: Set<String> = emptySet(),
    val blackHoleNodeId: String? = null,
    val expansion: Double = 1.0,
    val pointsSpent: Int = 0,
    val pastUniverses: List<UniverseRun> = emptyList()
)
