// Stand-in for com.google.firebase.auth.GoogleAuthProvider and AuthCredential (Firebase Auth SDK,
// not served here): a credential is the Google ID token; one token is one Google account, whose
// e-mail is the token's "email" claim.
package com.google.firebase.auth

import org.json.JSONObject
import java.util.Base64

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential =
        AuthCredential(requireNotNull(idToken) { "idToken is required" })
}

class AuthCredential internal constructor(internal val idToken: String) {
    internal val email: String? = runCatching {
        JSONObject(String(Base64.getUrlDecoder().decode(idToken.split('.')[1]))).optString("email").ifEmpty { null }
    }.getOrNull()
}
