/*
 * Tracks each node's level by ID and the active stance, defaulting to NONE.
 */
package com.ixralix.core.domain.model

data class TalentTreeState(
    val nodeLevels: Map<String, Int> = emptyMap(),  // (nodeId, level)
    val activeStance: ActiveStance = ActiveStance.NONE
)
