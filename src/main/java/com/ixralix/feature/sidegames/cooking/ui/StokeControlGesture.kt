package com.ixralix.feature.sidegames.cooking.ui

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import com.ixralix.feature.sidegames.cooking.CookingIntent

/**
 * Raw pointer-event loop that consumes every pointer event until the finger lifts,
 * reporting [CookingIntent.StokeDown] on press and [CookingIntent.StokeUp] on release.
 */
internal class StokeControlGesture(private val onIntent: (CookingIntent) -> Unit) {
    suspend fun AwaitPointerEventScope.stokeGesture() {
        while (true) {
            // Accepts a down already consumed elsewhere, so a stoke still starts under other
            // handlers.
            val down = awaitFirstDown(requireUnconsumed = false)
            down.consume()
            onIntent(CookingIntent.StokeDown)

            var stillDown = true
            while (stillDown) {
                val event = awaitPointerEvent()
                event.changes.forEach { change -> change.consume() }
                // Only the first pointer counts: extra fingers never end the stoke, and it ends
                // once that pointer lifts or drops out of the event.
                stillDown = event.changes.any { it.id == down.id && it.pressed }
            }
            onIntent(CookingIntent.StokeUp)
        }
    }
}
