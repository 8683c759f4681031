package com.ixralix.core.domain.sidegames.tools

/**
 * Why a tool move was refused.
 */
sealed interface ToolRefusal {
    /** The requested tool of this kind and tier is not owned. */
    data class NotOwned(val kind: ToolKind, val tier: ToolTier) : ToolRefusal

    /** Every copy of the tool is already claimed by the listed holders. */
    data class AllClaimed(
        val kind: ToolKind,
        val tier: ToolTier,
        val holders: List<String>,
    ) : ToolRefusal

    /** The tool cannot be destroyed. */
    data class Indestructible(val tool: ToolInstance) : ToolRefusal
}
