/*
 * Turns each press on the act control into one ActOnCue intent sent through the supplied callback.
 */
package com.ixralix.feature.sidegames.cooking.ui

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.geometry.Offset
import com.ixralix.feature.sidegames.cooking.CookingIntent

/**
 * Fires [CookingIntent.ActOnCue] once per press.
 */
internal class ActControlPressAction(private val onIntent: (CookingIntent) -> Unit) {
    /**
     * The offset is ignored, so every press sends the same intent wherever it lands.
     */
    suspend fun PressGestureScope.invoke(offset: Offset) {
        onIntent(CookingIntent.ActOnCue)
    }
}
