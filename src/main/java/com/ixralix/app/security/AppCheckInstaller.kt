package com.ixralix.app.security

import android.app.Application
import android.util.Log

import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.appcheck.debug.DebugAppCheckProviderFactory

/** Installs the debug App Check provider and logs where to register its token. */
fun installAppCheck(app: Application) {
    val firebaseAppCheck = FirebaseAppCheck.getInstance()
    firebaseAppCheck.installAppCheckProviderFactory(
        DebugAppCheckProviderFactory.getInstance(),
    )
    Log.i(
        "AppCheck",
        "Debug App Check provider installed. Watch logcat for the debug token and register " +
            "it in the Firebase console (App Check → Manage debug tokens).",
    )
}
