package com.ixralix.core.domain.sidegames

/** The activity zones that produce resources. */
enum class ResourceZone(val displayName: String) {
    /**
     * The governingMastery when must list every entry declared here.
     */
    MINING("Mining"),
    WOODCHOPPING("Woodchopping"),
    GATHERING("Gathering"),
    FARMING("Farming"),
    ;
}
