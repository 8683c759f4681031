package com.ixralix.core.data.remote

import kotlinx.coroutines.flow.Flow

/**
 * Backend-agnostic interface for auth + cloud document storage.
 */
interface ProfileRemoteSource {
    /** Returns the current user's UID from an anonymous sign-in. */
    suspend fun currentUserId(): Result<String>

    /**
     * A successful result may hold null instead of a map, so callers must handle both.
     */
    suspend fun load(userId: String): Result<Map<String, Any?>?>
    suspend fun save(userId: String, data: Map<String, Any?>): Result<Unit>
    suspend fun loadCharacter(userId: String, characterId: String): Result<Map<String, Any?>?>
    suspend fun loadBank(userId: String): Result<Map<String, Any?>?>
    suspend fun saveAll(
        userId: String,
        root: Map<String, Any?>,
        characters: Map<String, Map<String, Any?>>,
        bank: Map<String, Any?>?,
    ): Result<Unit>

    /**
     * This does not suspend. Values arrive through the returned Flow and may be null.
     */
    fun observe(userId: String): Flow<Map<String, Any?>?>
}
