package com.ixralix.core.domain.sidegames.tools

/**
 * Where a physical tool came from.
 */
enum class ToolOrigin {
    /** Granted gear; indestructible, so it can never be removed from the rack. */
    GRANTED,

    /** Built at the bench. Can be removed from the rack. */
    CRAFTED,
}
