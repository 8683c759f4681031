// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Auth SDK, not served here): a uid,
// whether it is anonymous, its Google e-mail, and linking a Google credential to it.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseUser internal constructor(
    private val auth: FirebaseAuth,
    val uid: String,
    isAnonymous: Boolean,
    email: String? = null,
) {
    var isAnonymous: Boolean = isAnonymous
        private set

    /** The linked Google account's e-mail; null while anonymous. */
    var email: String? = email
        private set

    /** Fails with [FirebaseAuthUserCollisionException] when the Google account is another user's. */
    fun linkWithCredential(credential: AuthCredential): Task<AuthResult> {
        if (!auth.link(this, credential)) {
            return Tasks.forException(
                FirebaseAuthUserCollisionException("This credential is already associated with a different user account."),
            )
        }
        isAnonymous = false
        email = credential.email
        return Tasks.forResult(AuthResult(this))
    }
}
