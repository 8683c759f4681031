/*
 * Turns a press gesture into a Tap intent, and forwards it only while the game state reports that
 * it is running.
 */
package com.ixralix.feature.sidegames.running.ui

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.geometry.Offset
import com.ixralix.feature.sidegames.running.RunningIntent
import com.ixralix.feature.sidegames.running.RunningState

internal suspend fun PressGestureScope.handleRunningTap(
    offset: Offset,
    state: RunningState,
    onIntent: (RunningIntent) -> Unit
) {
    // Taps made while the game is not running are dropped, and the tap offset plays no part in the
    // decision.
    if (state.isRunning) onIntent(RunningIntent.Tap)
}
