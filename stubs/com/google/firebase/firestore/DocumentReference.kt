// Stand-in for com.google.firebase.firestore.CollectionReference, DocumentReference,
// DocumentSnapshot and ListenerRegistration (Cloud Firestore SDK, not served here): paths into the
// in-process store of the FirebaseFirestore stand-in.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class CollectionReference internal constructor(private val firestore: FirebaseFirestore, val path: String) {
    fun document(documentPath: String): DocumentReference = DocumentReference(firestore, "$path/$documentPath")
}

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, val path: String) {

    fun collection(collectionPath: String): CollectionReference = CollectionReference(firestore, "$path/$collectionPath")

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(firestore.read(path))

    fun set(data: Map<String, Any?>, options: SetOptions): Task<Void> = firestore.write(listOf(path to data))

    /** The listener hears the document now and after every write to it. */
    fun addSnapshotListener(listener: (DocumentSnapshot?, Exception?) -> Unit): ListenerRegistration =
        firestore.listen(path, listener)
}

class DocumentSnapshot internal constructor(private val stored: Map<String, Any?>?) {

    fun exists(): Boolean = stored != null

    /** The document's fields (null values kept, as Firestore does), or null when it does not exist. */
    @Suppress("UNCHECKED_CAST")
    val data: Map<String, Any>? get() = stored as Map<String, Any>?
}

fun interface ListenerRegistration {
    fun remove()
}
