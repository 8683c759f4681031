package com.ixralix.core.data.remote

import com.ixralix.core.data.auth.FirebaseAuthManager
import kotlinx.coroutines.flow.Flow

/**
 * Delegates to [FirebaseAuthManager] and [FirestoreDataSource].
 */
class FirebaseProfileRemoteSource(
    private val authManager: FirebaseAuthManager,
    private val dataSource: FirestoreDataSource,
) : ProfileRemoteSource {

    /**
     * Every call runs anonymous sign-in, so the returned id or the sign-in failure is passed back
     * in this Result.
     */
    override suspend fun currentUserId(): Result<String> = authManager.signInAnonymously()

    override suspend fun load(userId: String): Result<Map<String, Any?>?> =
        dataSource.loadProfileData(userId)

    override suspend fun save(userId: String, data: Map<String, Any?>): Result<Unit> =
        dataSource.saveProfileData(userId, data)

    override suspend fun loadCharacter(userId: String, characterId: String): Result<Map<String, Any?>?> =
        dataSource.loadCharacterData(userId, characterId)

    override suspend fun loadBank(userId: String): Result<Map<String, Any?>?> =
        dataSource.loadBankData(userId)

    /**
     * Root, character maps and the optional bank go to the data source together in one call,
     * unchanged; a null bank goes as an empty map.
     */
    override suspend fun saveAll(
        userId: String,
        root: Map<String, Any?>,
        characters: Map<String, Map<String, Any?>>,
        bank: Map<String, Any?>?,
    ): Result<Unit> = dataSource.saveAll(userId, root, characters, bank.orEmpty())

    override fun observe(userId: String): Flow<Map<String, Any?>?> =
        dataSource.observeProfileData(userId)
}
