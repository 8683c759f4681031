/*
 * Gives the app one object for Firebase sign-in: a flow of user changes, read-only views of the
 * current user, anonymous sign-in, sign-out and a Google upgrade. Each suspending call awaits its
 * Firebase task and returns a Result, so thrown exceptions become failures. The Google path first
 * tries to link the credential to an anonymous user, then falls back to a plain sign-in.
 */
package com.ixralix.core.data.auth

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

/**
 * Wraps FirebaseAuth behind a small, app-specific API.
 */
class FirebaseAuthManager(
    private val auth: FirebaseAuth = FirebaseAuth.getInstance()
) {

    /** Emits the current [FirebaseUser] every time it changes (null on sign-out). */
    val authStateFlow: Flow<FirebaseUser?> = callbackFlow {
        val listener = FirebaseAuth.AuthStateListener { firebaseAuth ->
            trySend(firebaseAuth.currentUser)
        }
        auth.addAuthStateListener(listener)
        // awaitClose suspends the producer until the collector cancels, then unregisters the
        // listener so it does not outlive the collection.
        awaitClose { auth.removeAuthStateListener(listener) }
    }

    val currentUser: FirebaseUser? get() = auth.currentUser
    val currentUserId: String? get() = currentUser?.uid
    val isLoggedIn: Boolean get() = auth.currentUser != null

    suspend fun signInAnonymously(): Result<String> = try {
        val existingUid = currentUserId
        // Any signed-in user, anonymous or not, is reused, so repeated calls never create a second
        // anonymous account.
        if (existingUid != null) {
            Result.success(existingUid)
        } else {
            val result = auth.signInAnonymously().await()
            val user = result.user
                ?: error("Firebase user was null after anonymous sign-in.")
            Result.success(user.uid)
        }
    } catch (e: Exception) {
        Result.failure(e)
    }

    fun signOut() = auth.signOut()

    /**
     * Links the current (anonymous) account to a Google ID token, upgrading it
     * in place, or, if that Google account already exists, signs into it
     * directly instead.
     */
    suspend fun linkWithGoogle(idToken: String): Result<GoogleLinkOutcome> {
        val credential = try {
            GoogleAuthProvider.getCredential(idToken, null)
        } catch (e: Exception) {
            return Result.failure(e)
        }
        val current = auth.currentUser
        // A null or non-anonymous user skips linking and goes straight to signing in with the
        // credential.
        val wasAnonymous = current?.isAnonymous == true

        if (wasAnonymous) {
            try {
                // The !! holds because wasAnonymous is true only when current is non-null.
                val linkResult = current!!.linkWithCredential(credential).await()
                return Result.success(
                    GoogleLinkOutcome.Upgraded(
                        linkResult.user?.uid ?: error("Link returned no user.")
                    )
                )
            } catch (_: FirebaseAuthUserCollisionException) {
                // The Google account already exists; sign in to it instead.
            } catch (e: Exception) {
                return Result.failure(e)
            }
        }

        // Reached after a link collision or when no anonymous user existed.
        return try {
            val signInResult = auth.signInWithCredential(credential).await()
            Result.success(
                GoogleLinkOutcome.SwitchedToExistingAccount(
                    signInResult.user?.uid ?: error("Sign-in returned no user.")
                )
            )
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
