// Stand-in for androidx.credentials.playservices.CredentialProviderPlayServicesImpl
// (androidx.credentials:credentials-play-services-auth, which hands sign-in to Google Play services,
// absent here). Credential Manager 1.3.0 on SDK 34+ first uses the framework's credential service
// when getSystemService("credential") gives one (Robolectric's SDK 35 gives one that never answers,
// so a host without it is set up: ShadowServiceManager.setServiceAvailability("credential", false)),
// else, as on SDK 33 and below, the provider class named by the androidx.credentials.CREDENTIAL_PROVIDER_KEY
// meta-data of a manifest service: this class. It answers a Google ID option with the ID token (an
// unsigned JWT) of the account "picked" in [chosenEmail]; no account picked means the player closed the picker.
package androidx.credentials.playservices

import android.content.Context
import android.os.CancellationSignal
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.Base64
import java.util.concurrent.Executor

@Suppress("UNUSED_PARAMETER")
class CredentialProviderPlayServicesImpl(context: Context) : CredentialProvider {

    override fun isAvailableOnDevice(): Boolean = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        val option = request.credentialOptions.filterIsInstance<GetGoogleIdOption>().firstOrNull()
        val email = chosenEmail
        executor.execute {
            when {
                option == null -> callback.onError(NoCredentialException("Only Google ID options are stood in."))
                email == null -> callback.onError(GetCredentialCancellationException("The account picker was closed."))
                else -> callback.onResult(
                    GetCredentialResponse(
                        GoogleIdTokenCredential.Builder().setId(email).setIdToken(idToken(email, option.serverClientId)).build(),
                    ),
                )
            }
        }
    }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ): Unit = throw UnsupportedOperationException("Only sign-in is stood in.")

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ): Unit = throw UnsupportedOperationException("Only sign-in is stood in.")

    private fun idToken(email: String, audience: String): String {
        val encoder = Base64.getUrlEncoder().withoutPadding()
        fun part(json: String) = encoder.encodeToString(json.toByteArray())
        return part("""{"alg":"none","typ":"JWT"}""") + "." +
            part("""{"iss":"https://accounts.google.com","aud":"$audience","sub":"$email","email":"$email"}""") + "."
    }

    companion object {
        /** The Google account the picker answers with, or null when the player closes it. */
        @JvmStatic
        var chosenEmail: String? = "player@example.com"
    }
}
