package com.ixralix.core.domain.sidegames.fishing

/** How a rod comes into the player's ownership. */
enum class RodAcquisition {
    /** Granted free once Fishing mastery reaches the rod's unlock level. */
    MASTERY_GRANT,

    /** Crafted from the rod's recipe materials. */
    CRAFTED_COPY,
}
