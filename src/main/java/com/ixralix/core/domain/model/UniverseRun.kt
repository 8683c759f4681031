/*
 * Pairs a run seed with its acquired node ids, empty by default.
 */
package com.ixralix.core.domain.model

data class UniverseRun(
    val seed: Long,
    val acquiredNodeIds: Set<String> = emptySet(),
)
