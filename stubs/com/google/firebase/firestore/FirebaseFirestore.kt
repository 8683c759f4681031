// Stand-in for com.google.firebase.firestore.FirebaseFirestore (Cloud Firestore SDK, not served
// here): an in-process document store keyed by path ("users/{uid}/characters/{id}"), shared by
// every getInstance(), with merge writes, batches and document snapshot listeners.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.Date

/**
 * Keeps every document in one shared map keyed by full path and runs merge writes and snapshot
 * listeners synchronously on the caller's thread. Real Firestore delivers listener events
 * asynchronously, on the main thread by default, and reads server timestamps back as Timestamp,
 * not Date.
 */
class FirebaseFirestore private constructor() {

    private val documents = mutableMapOf<String, Map<String, Any?>>()
    private val listeners = mutableMapOf<String, MutableList<(DocumentSnapshot?, Exception?) -> Unit>>()

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath)

    fun batch(): WriteBatch = WriteBatch(this)

    internal fun read(path: String): DocumentSnapshot = synchronized(this) { DocumentSnapshot(documents[path]) }

    /** Applies every (path, data) write with merge at once, then tells the listeners. */
    internal fun write(writes: List<Pair<String, Map<String, Any?>>>): Task<Void> {
        val notify = synchronized(this) {
            writes.forEach { (path, data) -> documents[path] = merge(documents[path].orEmpty(), data) }
            writes.map { it.first }.distinct().flatMap { path ->
                val snapshot = DocumentSnapshot(documents[path])
                listeners[path].orEmpty().map { listener -> { listener(snapshot, null) } }
            }
        }
        notify.forEach { it() }
        return Tasks.forResult(null)
    }

    internal fun listen(path: String, listener: (DocumentSnapshot?, Exception?) -> Unit): ListenerRegistration {
        val snapshot = synchronized(this) {
            listeners.getOrPut(path) { mutableListOf() } += listener
            DocumentSnapshot(documents[path])
        }
        listener(snapshot, null)
        return ListenerRegistration { synchronized(this) { listeners[path]?.remove(listener) } }
    }

    /** Firestore's set-with-merge: nested maps merge, [FieldValue] sentinels resolve. */
    private fun merge(old: Map<String, Any?>, new: Map<String, Any?>): Map<String, Any?> {
        val out = LinkedHashMap(old)
        for ((key, value) in new) {
            when {
                value === FieldValue.DELETE -> out.remove(key)
                value === FieldValue.SERVER_TIMESTAMP -> out[key] = Date()
                value is Map<*, *> -> {
                    @Suppress("UNCHECKED_CAST")
                    out[key] = merge(old[key] as? Map<String, Any?> ?: emptyMap(), value as Map<String, Any?>)
                }
                else -> out[key] = value
            }
        }
        return out
    }

    companion object {
        private val shared = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = shared
    }
}
