package com.ixralix.feature.combat

/**
 * Co-op game mode, with the label shown for it.
 */
enum class CoOpGameMode(val displayName: String) {
    NORMAL("NORMAL"),
    /**
     * The label differs from the constant name, so render displayName, not name.
     */
    FUN_2X("FUN 2X"),
    HARD("HARD"),
}
