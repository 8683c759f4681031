package com.ixralix.feature.sidegames.smithing

import com.ixralix.core.domain.sidegames.Resource

/** One ingredient row in the recipe-readiness preview. */
data class RecipeLine(
    val resource: Resource,
    val required: Double,
    val heldLabel: String,
    val affordable: Boolean,
    val blockedByPolicy: Boolean = false,
)
