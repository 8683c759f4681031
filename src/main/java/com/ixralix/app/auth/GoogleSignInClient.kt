/*
 * Wraps Android Credential Manager to get a Google ID token, reading the web client ID string
 * resource both for isConfigured and at the start of each requestIdToken call. requestIdToken
 * builds a Google ID option and a credential request, shows the system account picker through the
 * lazily created manager, and turns each outcome into a GoogleSignInResult instead of throwing.
 */
package com.ixralix.app.auth

import android.content.Context
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.ixralix.game.R

/**
 * Credential Manager 래퍼. [requestIdToken]으로 Google ID 토큰을 받아온다.
 */
class GoogleSignInClient(private val context: Context) {

    /**
     * Created on first use, so building the client or reading isConfigured does not create a
     * CredentialManager.
     */
    private val credentialManager: CredentialManager by lazy {
        CredentialManager.create(context)
    }

    val isConfigured: Boolean
        get() = context.getString(R.string.google_web_client_id).isNotBlank()

    /**
     * 계정 선택 UI를 띄워 ID 토큰을 받는다. [activityContext]는 시스템 UI를 띄울 Context다.
     * 웹 클라이언트 ID가 비어 있으면 [GoogleSignInResult.NotConfigured]를 돌려주고,
     * 성공/취소/실패를 [GoogleSignInResult]로 모두 흡수한다.
     */
    suspend fun requestIdToken(activityContext: Context): GoogleSignInResult {
        val webClientId = context.getString(R.string.google_web_client_id)
        // A blank ID returns NotConfigured before any picker UI is shown.
        if (webClientId.isBlank()) return GoogleSignInResult.NotConfigured
        return try {
            // Passing false lets the picker offer every Google account on the device, not only
            // ones already authorized for this app.
            val option = GetGoogleIdOption.Builder()
                .setFilterByAuthorizedAccounts(false)
                .setServerClientId(webClientId)
                .build()
            val request = GetCredentialRequest.Builder()
                .addCredentialOption(option)
                .build()
            // Suspends until the user picks an account, cancels, or the request fails.
            val response = credentialManager.getCredential(activityContext, request)
            val credential = response.credential
            if (credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                val googleCredential = GoogleIdTokenCredential.createFrom(credential.data)
                GoogleSignInResult.Success(googleCredential.idToken)
            } else {
                GoogleSignInResult.Failed(IllegalStateException("Unexpected credential type: ${credential.type}"))
            }
        } catch (_: GetCredentialCancellationException) {
            // This clause sits before the general Exception clause, so a user cancel is reported
            // as Cancelled rather than Failed.
            GoogleSignInResult.Cancelled
        } catch (error: Exception) {
            GoogleSignInResult.Failed(error)
        }
    }
}
