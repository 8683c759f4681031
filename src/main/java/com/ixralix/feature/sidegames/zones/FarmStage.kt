package com.ixralix.feature.sidegames.zones

/**
 * Growth stages of a farm plot, with ordinals fixed from EMPTY to MATURE.
 */
public enum class FarmStage {
    EMPTY,
    SEEDLING,
    GROWING,
    MATURE
}
