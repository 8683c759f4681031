package com.ixralix.app.session

import android.content.Context
import android.os.Build

import java.util.UUID

/**
 * Gives this install a stable random session id and a human-readable device label.
 * The session id is generated once on first launch and persisted.
 */
class DeviceIdentity(context: Context) {

    private val prefs = context.applicationContext
        .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    val sessionId: String = prefs.getString(KEY_SESSION_ID, null) ?: newSessionId()

    /** e.g. "Samsung SM-S928B" or the model alone if it already leads with the manufacturer. */
    val label: String = buildLabel()

    private fun newSessionId(): String {
        val id = UUID.randomUUID().toString()
        prefs.edit().putString(KEY_SESSION_ID, id).apply()
        return id
    }

    private fun buildLabel(): String {
        val manufacturer = Build.MANUFACTURER.orEmpty().trim()
        val model = Build.MODEL.orEmpty().trim()
        return when {
            model.isEmpty() -> "Unknown device"
            manufacturer.isEmpty() || model.startsWith(manufacturer, ignoreCase = true) -> model
            else -> "$manufacturer $model"
        }
    }

    private companion object {
        const val PREFS_NAME = "ixralix_device"
        const val KEY_SESSION_ID = "session_id"
    }
}
