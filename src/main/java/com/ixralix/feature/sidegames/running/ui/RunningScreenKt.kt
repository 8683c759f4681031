package com.ixralix.feature.sidegames.running.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import com.ixralix.core.designsystem.theme.SideGames
import com.ixralix.feature.sidegames.running.RunningIntent
import com.ixralix.feature.sidegames.running.RunningState

// Main running screen layout: the background, the readout, the track with its tap
// handling, the event flash, the start prompt or run summary, and the controls.
@Composable
fun RunningScreenContent(
    state: RunningState,
    onIntent: (RunningIntent) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(SideGames.surface)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        RunReadout(state)

        // The weight gives the track all height left after the readout, controls and footer.
        Box(modifier = Modifier.weight(1f)) {
            val runningState = state.isRunning
            // The handler is rebuilt whenever the state or the callback changes, so each press
            // reads the current state rather than the one captured when detection began.
            val tapHandler = remember<suspend PointerInputScope.() -> Unit>(state, onIntent) {
                {
                    detectTapGestures(
                        onPress = { offset -> onPressTrack(state, onIntent, offset) },
                    )
                }
            }

            // Both the running flag and the handler are keys of pointerInput, so gesture detection
            // restarts with every new handler instead of keeping the old one.
            HurdleTrack(
                state = state,
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(12.dp))
                    .border(2.dp, trackBorder(state), RoundedCornerShape(12.dp))
                    .pointerInput(runningState, tapHandler),
            )

            // Box stacks children in order, so the flash is drawn over the track.
            EventFlash(state = state, modifier = Modifier.align(Alignment.TopCenter).padding(top = 18.dp))

            // A pending summary wins over the start prompt; the prompt shows only with no summary
            // and no run.
            if (state.summary != null) {
                // Remembered on the callback so the card keeps the same dismiss lambda across
                // recompositions.
                val dismiss = remember(onIntent) { { onIntent(RunningIntent.DismissSummary) } }
                RunSummaryCard(
                    summary = state.summary,
                    onDismiss = dismiss,
                    modifier = Modifier.align(Alignment.Center).padding(12.dp),
                )
            } else if (!state.isRunning) {
                StartPrompt(state = state, modifier = Modifier.align(Alignment.Center).padding(12.dp))
            }
        }

        RunControls(state, onIntent)
        RunFooter(state)
    }
}
