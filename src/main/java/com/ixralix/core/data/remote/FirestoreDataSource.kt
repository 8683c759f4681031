/*
 * Reads and writes one user's Firestore data, kept in a root user document, one document per
 * character in a characters subcollection, and one bank document. Each read returns the document's
 * map, or null when the document does not exist, wrapped in a Result. Exceptions are caught and
 * returned as Result.failure rather than thrown. saveAll stamps every payload with a server
 * timestamp and passes them to commitAll, which writes them all in one batch. rootPayload builds
 * every root write, and observeProfileData streams live changes to the root document.
 */
package com.ixralix.core.data.remote

import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

/** Per-aggregate Firestore access. */
class FirestoreDataSource(
    firestoreProvider: () -> FirebaseFirestore = { FirebaseFirestore.getInstance() },
) {
    // The provider runs only on first access, so building this class does not touch Firestore.
    private val firestore by lazy(firestoreProvider)

    private fun userDoc(userId: String) = firestore.collection(USERS_COLLECTION).document(userId)

    private fun characterDoc(userId: String, characterId: String) =
        userDoc(userId).collection(CHARACTERS_COLLECTION).document(characterId)

    // The bank is always the single document users/{userId}/bank/main.
    private fun bankDoc(userId: String) = userDoc(userId).collection(BANK_COLLECTION).document(BANK_DOCUMENT)

    suspend fun loadCharacterData(userId: String, characterId: String): Result<Map<String, Any>?> =
        readDoc { characterDoc(userId, characterId) }

    suspend fun loadBankData(userId: String): Result<Map<String, Any>?> = readDoc { bankDoc(userId) }

    /**
     * Full save of root, characters and bank in one batch. Legacy root keys are deleted from the
     * root document.
     */
    suspend fun saveAll(
        userId: String,
        root: Map<String, Any?>,
        characters: Map<String, Map<String, Any?>>,
        bank: Map<String, Any?>,
    ): Result<Unit> {
        // One sentinel is reused for every document; the server fills in the time when the write
        // is applied, not the client clock.
        val stamp = FieldValue.serverTimestamp()
        val rootWithConvenience = rootPayload(RootWrite.FULL_SAVE, root, stamp)
        // Map plus overrides any updatedAt the caller already put in a character map.
        val charactersWithTimestamp = characters.mapValues { (_, d) -> d + (FIELD_UPDATED_AT to stamp) }
        val bankWithTimestamp = bank + (FIELD_UPDATED_AT to stamp)
        return commitAll(userId, rootWithConvenience, charactersWithTimestamp, bankWithTimestamp)
    }

    // The reference is built inside the try, so an error while creating it is also returned as a
    // failure.
    private suspend fun readDoc(ref: () -> DocumentReference): Result<Map<String, Any>?> = try {
        val snap = ref().get().await()
        Result.success(if (snap.exists()) snap.data else null)
    } catch (e: Exception) {
        Result.failure(e)
    }

    internal suspend fun commitAll(
        userId: String,
        root: Map<String, Any?>,
        characters: Map<String, Map<String, Any?>>,
        bank: Map<String, Any?>,
    ): Result<Unit> = try {
        val batch = firestore.batch()
        // Merge keeps fields that are absent from the maps; a field is removed only where a map
        // holds FieldValue.delete().
        batch.set(userDoc(userId), root, SetOptions.merge())
        characters.forEach { (characterId, data) ->
            batch.set(characterDoc(userId, characterId), data, SetOptions.merge())
        }
        batch.set(bankDoc(userId), bank, SetOptions.merge())
        // A batch applies all its writes or none, so a failed commit leaves no partial save.
        batch.commit().await()
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Root-profile write for a session claim. Unlike saveAll this deletes no legacy profile fields.
     */
    suspend fun saveProfileData(userId: String, data: Map<String, Any?>): Result<Unit> =
        writeRoot(userId, rootPayload(RootWrite.SESSION_CLAIM, data, FieldValue.serverTimestamp()))

    internal suspend fun writeRoot(userId: String, payload: Map<String, Any?>): Result<Unit> = try {
        userDoc(userId).set(payload, SetOptions.merge()).await()
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun loadProfileData(userId: String): Result<Map<String, Any>?> = try {
        // Same read as readDoc, on the root document.
        val snap = firestore.collection(USERS_COLLECTION).document(userId).get().await()
        Result.success(if (snap.exists()) snap.data else null)
    } catch (e: Exception) {
        Result.failure(e)
    }

    fun observeProfileData(userId: String): Flow<Map<String, Any>?> = callbackFlow {
        val docRef = firestore.collection(USERS_COLLECTION).document(userId)
        val listenerRegistration = docRef.addSnapshotListener { snapshot, e ->
            if (e != null) {
                // A listener error ends the flow with that exception, which collectors receive.
                close(e)
                return@addSnapshotListener
            }
            if (snapshot != null && snapshot.exists()) {
                trySend(snapshot.data)
            } else {
                // A missing or deleted root document is emitted as null.
                trySend(null)
            }
        }
        // Keeps the flow open until the collector cancels, then removes the listener.
        awaitClose { listenerRegistration.remove() }
    }

    enum class RootWrite { FULL_SAVE, SESSION_CLAIM }

    companion object {
        const val USERS_COLLECTION = "users"
        const val CHARACTERS_COLLECTION = "characters"
        const val BANK_COLLECTION = "bank"
        const val BANK_DOCUMENT = "main"
        const val FIELD_UPDATED_AT = "updatedAt"

        /**
         * The stamp is put after the data, so it replaces any updatedAt in data. For FULL_SAVE,
         * each key in ProfileSerializer.LEGACY_ROOT_KEYS maps to FieldValue.delete(). Because map
         * plus lets the right side win, this delete also overrides a legacy key that is present in
         * data.
         */
        internal fun rootPayload(kind: RootWrite, data: Map<String, Any?>, stamp: Any): Map<String, Any?> {
            val payload = buildMap {
                putAll(data)
                put(FIELD_UPDATED_AT, stamp)
            }
            return if (kind == RootWrite.FULL_SAVE) payload +
                ProfileSerializer.LEGACY_ROOT_KEYS.associateWith { FieldValue.delete() } else payload
        }
    }
}
