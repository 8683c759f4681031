/*
 * Immutable forage bush state: by default it has three searches left and no find.
 */
package com.ixralix.feature.sidegames.zones

import com.ixralix.core.domain.sidegames.Resource

public data class ForageBush(
    val index: Int,
    val searchesLeft: Int = 3,
    val lastFound: Resource? = null,
    val isRustling: Boolean = false
)
