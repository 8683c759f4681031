package com.ixralix.app.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

/**
 * Feeds [bgTapNonce] every time the user puts a finger down *anywhere* inside
 * this subtree. Listening in the `Initial` pass means we see the event before
 * any child has a chance to claim it.
 */
internal suspend fun AwaitPointerEventScope.trackBackgroundTaps(
    bgTapNonce: MutableIntState,
) {
    // Runs until the pointer-input coroutine is cancelled.
    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Initial)
        // Only down transitions count; several fingers landing in one event bump once.
        val pressedThisFrame = event.changes.any { it.pressed && !it.previousPressed }
        // Nothing is consumed, so children still get the event.
        if (pressedThisFrame) bgTapNonce.intValue = bgTapNonce.intValue + 1
    }
}
