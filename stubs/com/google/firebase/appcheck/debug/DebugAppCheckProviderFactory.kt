// Stand-in for com.google.firebase.appcheck.debug.DebugAppCheckProviderFactory (Firebase App Check
// debug provider, not served here): a marker that can be installed, nothing more.
package com.google.firebase.appcheck.debug

import com.google.firebase.appcheck.AppCheckProviderFactory

class DebugAppCheckProviderFactory private constructor() : AppCheckProviderFactory {
    companion object {
        private val shared = DebugAppCheckProviderFactory()

        @JvmStatic
        fun getInstance(): DebugAppCheckProviderFactory = shared
    }
}
