package com.ixralix.app.telemetry

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Thin wrapper around [FirebaseCrashlytics]. Keeps the SDK calls in one
 * place so it's obvious what's being sent where.
 *
 * Each non-fatal report carries `phase` and the exception that was raised.
 * Anything else a caller wants surfaced in a report goes in via `keys`.
 */
object CrashReporter {

    /**
     * Fetched on every access rather than cached in a field.
     */
    private val crashlytics: FirebaseCrashlytics
        get() = FirebaseCrashlytics.getInstance()

    /**
     * Tie subsequent reports to [uid]. Null or blank ids are ignored.
     */
    fun setUser(uid: String?) {
        if (!uid.isNullOrBlank()) crashlytics.setUserId(uid)
    }

    /** Attach a custom key/value so it ships with the next crash report. */
    fun setKey(key: String, value: String) = crashlytics.setCustomKey(key, value)

    /**
     * Record a handled exception without killing the process.
     *
     * @param phase coarse label for where we were when it failed; stored as
     * the `phase` custom key.
     */
    fun recordNonFatal(phase: String, throwable: Throwable, vararg keys: Pair<String, String>) {
        // Read once so every call below goes to the same instance.
        val cm = crashlytics
        cm.setCustomKey("phase", phase)
        // Keys are set after `phase`, so a caller key named "phase" overrides it; keys stay set
        // for later reports too.
        for ((k, v) in keys) cm.setCustomKey(k, v)
        // A null message appears as "null" in the log line.
        cm.log("non-fatal [$phase]: ${throwable.message}")
        cm.recordException(throwable)
    }
}
