package com.ixralix.feature.sidegames.expedition

/**
 * Where the expedition stands, from party outfitting through dungeon encounters to SETTLED. Each
 * INTERACTING_ phase waits on a player choice for that event kind. SETTLED means the run is over.
 */
enum class ExpeditionPhase {
    /** Outfitting the party. */
    PARTY_OUTFITTING,
    /** Equipment assembly before committing to the run. */
    OUTFITTING,
    /** Reviewing the setup before heading down. */
    CONFIRMING,
    /** Between encounters: awaiting the player's next move. */
    DUNGEON_EXPLORING,
    /** A combat encounter is in progress. */
    IN_COMBAT,
    /** A chest event awaiting the player's choice. */
    INTERACTING_CHEST,
    /** A mining event awaiting the player's choice. */
    INTERACTING_MINING,
    /** A trap awaiting the player's choice. */
    INTERACTING_TRAP,
    /** An NPC encounter awaiting the player's choice. */
    INTERACTING_NPC,
    /** A puzzle awaiting the player's choice. */
    INTERACTING_PUZZLE,
    /** At a merchant. */
    MERCHANT,
    /** Drafting a boon. */
    BOON_DRAFT,
    /** Resting at a rest site. */
    REST_SITE,
    /** Descending to the next level. */
    DESCENDING,
    /** Run over. */
    SETTLED,
}
