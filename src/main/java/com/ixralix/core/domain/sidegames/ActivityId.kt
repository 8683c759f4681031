package com.ixralix.core.domain.sidegames

/**
 * The 5 side activities.
 */
enum class ActivityId(val displayName: String, val isStation: Boolean) {
    /**
     * The second argument is isStation, which only SMITHING and COOKING set true.
     */
    FISHING("Fishing", false),
    RUNNING("Running", false),
    ROGUELIKE("Expedition", false),
    SMITHING("Blacksmithing", true),
    COOKING("Cooking", true),
    ;

    /** False only for the roguelike. */
    val hasIdleYield: Boolean
        get() = this != ROGUELIKE
}
