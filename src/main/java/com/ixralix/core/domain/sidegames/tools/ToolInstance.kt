package com.ixralix.core.domain.sidegames.tools

/**
 * One *physical* piece of field gear — a single rod, pick, axe, sickle, or pan.
 *
 * The rack holds a list of these: "three rods" means three [ToolInstance]s, some starter and some
 * higher-tier, each with its own [assignedCharacterId].
 */
data class ToolInstance(
    val kind: ToolKind,
    val tier: ToolTier,
    val origin: ToolOrigin,
    val assignedCharacterId: String? = null,
) {
    /** Granted items can never be removed from the rack. */
    val isIndestructible: Boolean get() = origin == ToolOrigin.GRANTED

    /** The starters are shared field gear. The single-holder rule applies to higher tiers only —
     *  starters are exempt. */
    val isShared: Boolean get() = tier.isStarter
}
