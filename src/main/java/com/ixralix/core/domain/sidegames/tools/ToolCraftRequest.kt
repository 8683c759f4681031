package com.ixralix.core.domain.sidegames.tools

/**
 * A craft job for tool `kind` at `tier`, requested by `characterId`.
 */
data class ToolCraftRequest(
    val kind: ToolKind,
    val tier: ToolTier,
    val characterId: String,
)
