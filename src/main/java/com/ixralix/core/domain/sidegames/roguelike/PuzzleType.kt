/*
 * The three puzzle kinds a PuzzleData can carry, with no behaviour attached.
 */
package com.ixralix.core.domain.sidegames.roguelike

enum class PuzzleType {
    RUNE_PILLARS,
    ELEMENT_ALIGNMENT,
    STAR_LOCK
}
