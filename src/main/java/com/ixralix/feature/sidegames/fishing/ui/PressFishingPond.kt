package com.ixralix.feature.sidegames.fishing.ui

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.geometry.Offset

/**
 * Press handler for the pond: calls [onPress] when the pointer goes down and [onRelease]
 * once the press has ended or been cancelled.
 */
internal suspend fun PressGestureScope.pressFishingPond(
    onPress: () -> Unit,
    onRelease: () -> Unit,
    @Suppress("UNUSED_PARAMETER") offset: Offset,
) {
    onPress()
    // The result is ignored, so onRelease runs on both normal release and cancellation.
    tryAwaitRelease()
    onRelease()
}
