package com.ixralix.core.domain.buffs

/**
 * Where an [ActiveBuff] came from. Pure Kotlin, no Android, no DI.
 *
 * The source is part of an [ActiveBuff]'s identity so two different buff sources that both
 * target the same stat coexist as a sum, while the *same* source can only hold one instance of
 * a stat (a re-eat or a fresh run refreshes the window instead of stacking — see
 * [ActiveBuffs.grant]).
 */
enum class BuffSource(
    val displayName: String,
) {
    /**
     * Stored by name, so a rename makes fromStorageKey return null for saved entries. Ordinal
     * breaks same-expiry sort ties, so reordering changes what capTo drops.
     */
    MEAL("Meal"),
    RUNNERS_HASTE("Runner's Haste"),
    ;

    /** Stable key for the buff store: the constant's name, not its ordinal. */
    val storageKey: String get() = name

    companion object {
        /**
         * A null or unrecognized key gives null, and matching is case-sensitive.
         */
        fun fromStorageKey(raw: String?): BuffSource? = entries.firstOrNull { it.name == raw }
    }
}
