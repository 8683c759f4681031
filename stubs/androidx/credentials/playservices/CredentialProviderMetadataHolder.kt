// Stand-in for androidx.credentials.playservices.CredentialProviderMetadataHolder
// (credentials-play-services-auth): the manifest service whose meta-data names the provider class.
package androidx.credentials.playservices

import android.app.Service
import android.content.Intent
import android.os.IBinder

class CredentialProviderMetadataHolder : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
