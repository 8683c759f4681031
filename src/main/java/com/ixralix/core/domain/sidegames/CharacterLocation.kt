package com.ixralix.core.domain.sidegames

/**
 * The mutually-exclusive place a character can be in.
 * A character is in exactly ONE place at a time:
 *  - [Arena]: the local arena. This is the default and what an unknown or missing stored value
 *    is treated as.
 *  - [SideGame]: deployed to a side-game [ActivityId].
 *  - [Zone]: deployed to mine a [ResourceZone].
 *
 * Serialized as a type-discriminated string via [storageKey]/[fromStorageKey].
 * A null stored value maps to [Arena].
 */
sealed interface CharacterLocation {

    data object Arena : CharacterLocation

    data class SideGame(val activity: ActivityId) : CharacterLocation

    data class Zone(val zone: ResourceZone) : CharacterLocation

    /** True when the character is in the arena. */
    val holdsArena: Boolean get() = this is Arena

    /** The activity this location runs, or null when not on a side-game. */
    val activityOrNull: ActivityId? get() = (this as? SideGame)?.activity

    /** The mining target, or null when not deployed to a zone. */
    val zoneOrNull: ResourceZone? get() = (this as? Zone)?.zone

    /**
     * Stable serialized form: `"ARENA"`, `"SIDE_GAME:<ActivityId.name>"`, or
     * `"ZONE:<ResourceZone.name>"`. Round-trips through [fromStorageKey].
     */
    val storageKey: String
        get() = when (this) {
            is Arena -> ARENA_KEY
            is SideGame -> "$SIDE_GAME_PREFIX${activity.name}"
            is Zone -> "$ZONE_PREFIX${zone.name}"
        }

    companion object {
        /** Canonical default location. */
        val DEFAULT: CharacterLocation get() = Arena

        /**
         * These strings and the enum names are what gets persisted; renaming either makes old
         * stored values decode as Arena.
         */
        private const val ARENA_KEY = "ARENA"
        private const val SIDE_GAME_PREFIX = "SIDE_GAME:"
        private const val ZONE_PREFIX = "ZONE:"

        /** The flat set of every single-pick destination — arena plus one per activity and zone. */
        val all: List<CharacterLocation>
            get() = listOf(Arena) +
                ActivityId.entries.map { SideGame(it) } +
                ResourceZone.entries.map { Zone(it) }

        /**
         * Decodes a persisted [storageKey]. Anything unrecognised (null/unknown id) coerces
         * to [Arena] so a corrupt value never crashes the load path.
         */
        fun fromStorageKey(raw: String?): CharacterLocation = when {
            // Null is tested first so raw is non-null in later branches. Only an exact "ARENA"
            // matches here; "ARENA:x" reaches the else branch, which also yields Arena.
            raw == null || raw == ARENA_KEY -> Arena
            raw.startsWith(SIDE_GAME_PREFIX) -> {
                val name = raw.removePrefix(SIDE_GAME_PREFIX)
                // Exact, case-sensitive name match; firstOrNull instead of valueOf, so an empty or
                // unknown name yields Arena rather than throwing.
                ActivityId.entries.firstOrNull { it.name == name }
                    ?.let { SideGame(it) }
                    ?: Arena
            }
            raw.startsWith(ZONE_PREFIX) -> {
                val name = raw.removePrefix(ZONE_PREFIX)
                // Same fallback as side games: an unknown zone name becomes Arena.
                ResourceZone.entries.firstOrNull { it.name == name }
                    ?.let { Zone(it) }
                    ?: Arena
            }
            else -> Arena
        }
    }
}
