// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Auth SDK, not served here): an
// in-process account store with anonymous users, Google accounts and auth-state listeners.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseAuth private constructor() {

    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    private val listeners = mutableListOf<AuthStateListener>()

    /** Google account (its ID token) to the uid it belongs to. */
    private val googleAccounts = mutableMapOf<String, String>()

    var currentUser: FirebaseUser? = null
        private set

    fun addAuthStateListener(listener: AuthStateListener) {
        synchronized(this) { listeners += listener }
        listener.onAuthStateChanged(this)
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        synchronized(this) { listeners -= listener }
    }

    fun signInAnonymously(): Task<AuthResult> =
        Tasks.forResult(AuthResult(signIn(FirebaseUser(this, UUID.randomUUID().toString(), isAnonymous = true))))

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val uid = synchronized(this) {
            googleAccounts.getOrPut(credential.idToken) { UUID.randomUUID().toString() }
        }
        return Tasks.forResult(AuthResult(signIn(FirebaseUser(this, uid, isAnonymous = false, email = credential.email))))
    }

    fun signOut() {
        signIn(null)
    }

    /** Ties [credential]'s Google account to [user], unless it already belongs to another uid. */
    internal fun link(user: FirebaseUser, credential: AuthCredential): Boolean = synchronized(this) {
        val owner = googleAccounts.getOrPut(credential.idToken) { user.uid }
        owner == user.uid
    }

    private fun signIn(user: FirebaseUser?): FirebaseUser? {
        val snapshot = synchronized(this) {
            currentUser = user
            listeners.toList()
        }
        snapshot.forEach { it.onAuthStateChanged(this) }
        return user
    }

    companion object {
        private val shared = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = shared
    }
}

/** The result of a sign-in or link: the user it gave. */
class AuthResult(val user: FirebaseUser?)
