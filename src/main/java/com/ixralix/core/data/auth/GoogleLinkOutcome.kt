package com.ixralix.core.data.auth

/** What [FirebaseAuthManager.linkWithGoogle] did with the Google account. */
sealed interface GoogleLinkOutcome {
    /** The anonymous account was linked in place and keeps its [uid]. */
    data class Upgraded(val uid: String) : GoogleLinkOutcome

    /** The Google account already existed, so the app signed into it as [uid]. */
    data class SwitchedToExistingAccount(val uid: String) : GoogleLinkOutcome
}
