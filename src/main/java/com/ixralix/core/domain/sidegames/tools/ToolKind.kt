package com.ixralix.core.domain.sidegames.tools

/**
 * The five kinds of field gear.
 *
 * [displayName] is the name shown for the kind.
 */
enum class ToolKind(val displayName: String) {
    /**
     * Declaration order sets the order of starter pieces in ToolRack.STARTING.
     */
    ROD("Rod"),
    PICKAXE("Pickaxe"),
    AXE("Axe"),
    SICKLE("Sickle"),
    PAN("Pan"),
}
