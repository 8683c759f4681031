/*
 * Possible outcomes of a sign-in attempt: token, user cancel, missing client ID, or error.
 */
package com.ixralix.app.auth

sealed interface GoogleSignInResult {
    data class Success(val idToken: String) : GoogleSignInResult
    data object Cancelled : GoogleSignInResult
    data object NotConfigured : GoogleSignInResult
    data class Failed(val cause: Throwable) : GoogleSignInResult
}
