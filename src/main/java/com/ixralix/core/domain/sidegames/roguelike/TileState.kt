/*
 * Tracks how far a map tile has been uncovered by the player.
 */
package com.ixralix.core.domain.sidegames.roguelike

enum class TileState {
    HIDDEN,
    REVEALED,
    VISITED
}
