package com.ixralix.app.ui.panels

import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/** Consumes every not yet consumed pointer change, for as long as the scope runs. */
private suspend fun AwaitPointerEventScope.consumeAllPointerEvents() {
    // Never returns on its own and ends only when the pointer input scope is cancelled.
    while (true) {
        val event = awaitPointerEvent()
        event.changes.forEach { if (!it.isConsumed) it.consume() }
    }
}
