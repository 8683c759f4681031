// Stand-in for com.google.firebase.appcheck.FirebaseAppCheck (Firebase App Check SDK, not served
// here): installing a provider factory does nothing.
package com.google.firebase.appcheck

interface AppCheckProviderFactory

class FirebaseAppCheck private constructor() {

    @Suppress("UNUSED_PARAMETER")
    fun installAppCheckProviderFactory(factory: AppCheckProviderFactory) {
        // No App Check tokens are needed by the in-process stand-ins.
    }

    companion object {
        private val shared = FirebaseAppCheck()

        @JvmStatic
        fun getInstance(): FirebaseAppCheck = shared
    }
}
