package com.ixralix.feature.character

import kotlinx.coroutines.flow.Flow

/**
 * The game-engine side of roster slot switching.
 */
interface RosterSync {

    /**
     * `false` while the currently-observed slot is still being loaded.
     */
    val isHydrated: Flow<Boolean>

    /**
     * Loads [id]'s saved state into the running engine.
     */
    suspend fun loadCharacter(id: String): Result<Unit>

    /**
     * Pushes all pending progress out.
     */
    suspend fun flush(): Result<Unit>

    /**
     * Emits whether the game engine is locked out.
     */
    val isLockedOut: Flow<Boolean>
}
