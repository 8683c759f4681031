package com.ixralix.core.domain.math

/**
 * The sort order applied after the bag is filtered.
 *
 * `label` is the compact caption a chip shows without truncating.
 */
enum class SortMode(val label: String) {
    /**
     * Declaration order fixes ordinal values and the order of entries.
     */
    POWER("Pwr"),
    LEVEL("Lvl"),
    BASE("Base"),
    RARITY("Rare"),
    PRIMARY_ROLL("RollP"),
    SECONDARY_ROLL("RollS"),
    SUBSTAT_ROLL("SubRoll"),
}
