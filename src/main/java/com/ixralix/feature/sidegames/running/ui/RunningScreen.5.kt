/*
 * Shows the Running side game as a full screen. The outer composable draws a deep background and a
 * scaffold. The inner one reads session, run, summary, bests, loading and auth state from a Hilt
 * view model and picks one body: a loader, a locked notice, the live run, or the hub. A summary
 * card can be laid over any of them. Back during a session calls retire, and leaving composition
 * calls stumbleIfOpen.
 */
package com.ixralix.feature.sidegames.running.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.ixralix.core.designsystem.theme.AppColors
import com.ixralix.core.designsystem.theme.SideGames
import com.ixralix.feature.sidegames.running.RunningViewModel

private const val RUNNING_OFFLINE =
    "Running stays locked without a saved account. The track still opens, but nothing would be kept."

@Composable
fun RunningScreen(onClose: () -> Unit) {
    // The handler registered later in RunningScreenWithFooter takes back presses while a session
    // exists; otherwise this one closes the screen.
    BackHandler(enabled = true) { onClose() }

    Box(
        Modifier.fillMaxSize().background(AppColors.rpgBgDeep),
        contentAlignment = Alignment.TopCenter
    ) {
        RunningScaffold(
            title = "Running",
            accent = SideGames.runningAccent,
            onClose = onClose,
            showLiveTimer = false
        ) { paddingValues, topContentPadding ->
            RunningScreenWithFooter(paddingValues, topContentPadding)
        }
    }
}

@Composable
private fun RunningScreenWithFooter(paddingValues: PaddingValues, topContentPadding: Dp) {
    val viewModel: RunningViewModel = hiltViewModel()
    // Read with value, not by delegation, so the local can be smart cast to non-null when passed
    // to ActiveRun.
    val session = viewModel.session.collectAsState().value
    val running by viewModel.running.collectAsState()
    val summary by viewModel.summary.collectAsState()
    val personalBests by viewModel.personalBests.collectAsState()
    val loading by viewModel.loading.collectAsState()
    val authState by viewModel.authState.collectAsState()
    // Only SignedOut locks the screen; any other state that is not SignedIn falls through to the
    // hub with start disabled.
    val loggedOut = authState is CloudAuthState.SignedOut

    fun stop() {
        viewModel.retire()
    }

    // While a run is open, back retires it instead of leaving the screen.
    BackHandler(enabled = session != null, onBack = ::stop)
    // Keyed on Unit, so stumbleIfOpen runs only when this composable leaves composition, not on
    // recomposition.
    DisposableEffect(Unit) {
        onDispose { viewModel.stumbleIfOpen() }
    }

    Box(modifier = Modifier.padding(paddingValues).fillMaxSize()) {
        Box(
            modifier = Modifier.fillMaxSize().padding(top = topContentPadding),
            contentAlignment = Alignment.TopCenter
        ) {
            // Branch order matters: loading hides even an open session, and being signed out hides
            // a session too.
            when {
                loading -> SideGamesLoader(color = SideGames.runningAccent)

                loggedOut ->
                    SideGamesLockedNotice(
                        message = RUNNING_OFFLINE,
                        accent = SideGames.runningAccent,
                        showSpinner = false
                    )

                session != null -> {
                    ActiveRun(
                        session = session,
                        running = running,
                        onRelaxToggle = viewModel::toggleRelax,
                        onCommit = viewModel::commitStride,
                        onRetire = viewModel::retire
                    )
                }

                else -> {
                    RunningHub(
                        personalBests = personalBests,
                        enabled = authState is CloudAuthState.SignedIn,
                        onStart = viewModel::start
                    )
                }
            }
        }

        // Drawn after the body inside the outer Box, so the overlay sits on top of whichever
        // branch is showing.
        if (summary != null) {
            SideGamesOverlay {
                RunSummaryCard(
                    summary = summary!!,
                    onDismiss = viewModel::dismissSummary,
                    modifier =
                        Modifier
                            .padding(24.dp)
                            .widthIn(max = 380.dp)
                )
            }
        }
    }
}
