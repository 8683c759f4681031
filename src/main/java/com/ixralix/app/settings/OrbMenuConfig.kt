package com.ixralix.app.settings

import com.ixralix.app.navigation.OverlayDestination

/**
 * The companion orbs shown on the left and on the right, and whether snake mode is on.
 */
data class OrbMenuConfig(
    val leftOrbs: List<OverlayDestination>,
    val rightOrbs: List<OverlayDestination>,
    val snakeMode: Boolean,
) {
    /** The left-side orbs. */
    val enabledOrbs: List<OverlayDestination>
        get() = leftOrbs
}
