// Stand-in for com.google.firebase.firestore.WriteBatch, SetOptions and FieldValue (Cloud Firestore
// SDK, not served here): batched merge writes to the in-process store, committed all at once.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task

class WriteBatch internal constructor(private val firestore: FirebaseFirestore) {

    private val writes = mutableListOf<Pair<String, Map<String, Any?>>>()

    fun set(documentRef: DocumentReference, data: Map<String, Any?>, options: SetOptions): WriteBatch {
        writes += documentRef.path to data
        return this
    }

    fun commit(): Task<Void> = firestore.write(writes.toList())
}

/** Only merge writes are used, so merge() is the one option. */
class SetOptions private constructor() {
    companion object {
        private val MERGE = SetOptions()

        @JvmStatic
        fun merge(): SetOptions = MERGE
    }
}

/** Sentinel values resolved by the store when written. */
class FieldValue private constructor() {
    companion object {
        internal val DELETE = FieldValue()
        internal val SERVER_TIMESTAMP = FieldValue()

        @JvmStatic
        fun delete(): FieldValue = DELETE

        @JvmStatic
        fun serverTimestamp(): FieldValue = SERVER_TIMESTAMP
    }
}
