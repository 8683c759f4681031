package com.ixralix.app.settings

import android.content.Context

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Persists the user's dark/light theme choice in SharedPreferences. Dark is the default.
 */
class ThemePreferences(context: Context) {

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private val _isDarkMode = MutableStateFlow(load())

    /** The current theme. Default (first launch) is dark. */
    val isDarkMode: StateFlow<Boolean> = _isDarkMode.asStateFlow()

    private fun load(): Boolean = prefs.getBoolean(KEY_DARK_MODE, true)

    /** Set the dark/light choice explicitly and persist it. */
    fun setDarkMode(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_DARK_MODE, enabled).apply()
        _isDarkMode.value = enabled
    }

    /** Flip the current theme. */
    fun toggleDarkMode() = setDarkMode(!_isDarkMode.value)

    companion object {
        private const val PREFS_NAME = "minmax_theme_prefs"
        private const val KEY_DARK_MODE = "key_dark_mode"
    }
}
