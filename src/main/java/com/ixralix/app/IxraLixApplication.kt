package com.ixralix.app

import android.app.Application
import android.util.Log
import androidx.lifecycle.ProcessLifecycleOwner
import com.ixralix.app.debug.installStrictMode
import com.ixralix.app.di.AppContainer
import com.ixralix.app.idle.IdleSessionDriver
import com.ixralix.app.security.installAppCheck
import com.ixralix.app.telemetry.CrashReporter
import com.ixralix.core.data.session.SessionStatus
import com.ixralix.core.data.sync.ProfileSyncCoordinator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Global app initialization happens here.
 */
class IxraLixApplication : Application() {

    /** Process-lifetime scope backing the save coordinator (survives Activity recreation). */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onCreate() {
        super.onCreate()

        installStrictMode()

        // Install App Check before the rest of the app is initialized.
        installAppCheck(this)

        // Must run before any AppContainer property is read, including profileSyncCoordinator
        // below.
        AppContainer.initialize(this)

        // Hydrate the profile in the background, retrying until it succeeds.
        val sync = AppContainer.profileSyncCoordinator
        // Launched rather than awaited so onCreate is not blocked. SupervisorJob keeps a failure
        // here from cancelling auto-save and the other appScope jobs.
        appScope.launch { hydrateWithRetry(sync) }

        // Begin cloud auto-save for the process lifetime.
        sync.startAutoSave(appScope)
        // Watch the status of this session.
        sync.startSessionWatch(appScope)
        // Report save failures to Crashlytics.
        appScope.launch { reportPersistentSaveFailures(sync) }
        // Drive idle sessions from the process lifecycle; process-scoped like the
        // save coordinator above.
        ProcessLifecycleOwner.get().lifecycle.addObserver(
            IdleSessionDriver(AppContainer.idleSessionCoordinator, sync, appScope),
        )
    }

    /**
     * Hydrates the profile, retrying with exponential backoff (2s base, 60s cap)
     * until it succeeds. Stops retrying if the session is held by another device.
     * A persistent failure is reported to Crashlytics once.
     */
    private suspend fun hydrateWithRetry(sync: ProfileSyncCoordinator) {
        var delayMs = INITIAL_HYDRATE_DELAY_MS
        var attempts = 0
        var reported = false
        var result = sync.hydrate()
        while (result.isFailure) {
            // Another device holds the session; stop retrying.
            if (sync.sessionStatus.value is SessionStatus.HeldByOtherDevice) return
            attempts++
            Log.w(TAG, "hydration failed; retrying in ${delayMs}ms", result.exceptionOrNull())
            // Report a persistent failure to Crashlytics once per launch.
            if (!reported && attempts >= REPORT_HYDRATION_AFTER_ATTEMPTS) {
                reported = true
                CrashReporter.setKey("hydrated", "false")
                result.exceptionOrNull()?.let {
                    CrashReporter.recordNonFatal("hydration", it, "attempts" to attempts.toString())
                }
            }
            delay(delayMs)
            // Waits run 2s, 4s, 8s, 16s, 32s, then stay at 60s.
            delayMs = (delayMs * 2).coerceAtMost(MAX_HYDRATE_DELAY_MS)
            result = sync.hydrate()
        }
        Log.i(TAG, "profile hydrated")
        // Overwrites the "false" value set when a failure was reported.
        CrashReporter.setKey("hydrated", "true")
    }

    /**
     * Watches the save-failure signal and reports it to Crashlytics, but only once the
     * profile is hydrated. Repeats of the same error are reported once.
     */
    private suspend fun reportPersistentSaveFailures(sync: ProfileSyncCoordinator) {
        var lastSignature: String? = null
        sync.lastError.collect { error ->
            if (error == null) {
                // Clearing the signature lets the same error be reported again if it returns after
                // a clear.
                lastSignature = null
            } else if (!sync.isHydrated.value) {
                // Not hydrated yet; don't report.
            } else {
                // Two errors of one class with different messages are reported separately. Errors
                // dropped before hydration leave lastSignature unchanged.
                val signature = "${error.javaClass.name}:${error.message}"
                if (signature != lastSignature) {
                    lastSignature = signature
                    CrashReporter.recordNonFatal("save", error)
                }
            }
        }
    }

    private companion object {
        const val TAG = "IxraLix"
        const val INITIAL_HYDRATE_DELAY_MS = 2_000L
        const val MAX_HYDRATE_DELAY_MS = 60_000L

        /* Attempts before a hydration failure is reported to Crashlytics. */
        const val REPORT_HYDRATION_AFTER_ATTEMPTS = 3
    }
}
