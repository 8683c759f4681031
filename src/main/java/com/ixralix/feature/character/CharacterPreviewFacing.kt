package com.ixralix.feature.character

/** Preview facings; [row] is the sprite sheet row for that direction. */
enum class CharacterPreviewFacing(val displayName: String, val row: Int) {
    /**
     * Declaration order differs from row order (UP 0, LEFT 1, DOWN 2, RIGHT 3), so index by row,
     * never ordinal.
     */
    DOWN("Front", 2),
    RIGHT("Right", 3),
    LEFT("Left", 1),
    UP("Back", 0),
}
