package com.ixralix.feature.sidegames.running.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.ixralix.core.designsystem.theme.AppColors
import com.ixralix.core.designsystem.theme.SideGames
import com.ixralix.core.designsystem.theme.starWhite
import com.ixralix.core.domain.math.CombatMath
import com.ixralix.feature.sidegames.running.RunEnding
import com.ixralix.feature.sidegames.running.RunSummary
import com.ixralix.feature.sidegames.running.RunningViewModel

private const val RUNNING_OFFLINE =
    "Running stays locked without a saved account. The track still opens, but nothing would be kept."

@Composable
fun RunningScreen(onClose: () -> Unit) {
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
    // Read with .value into a local val, not a delegate, so the null check in the when below
    // smart-casts session for ActiveRun.
    val session = viewModel.session.collectAsState().value
    val running by viewModel.running.collectAsState()
    val summary by viewModel.summary.collectAsState()
    val personalBests by viewModel.personalBests.collectAsState()
    val loading by viewModel.loading.collectAsState()
    val authState by viewModel.authState.collectAsState()
    val loggedOut = authState is CloudAuthState.SignedOut

    // A named local function lets the BackHandler take a function reference.
    fun stop() {
        viewModel.retire()
    }

    // This handler is composed after the outer one in RunningScreen, so while a session exists,
    // back retires the run instead of closing the screen. Once the session is null, back falls
    // through to onClose.
    BackHandler(enabled = session != null, onBack = ::stop)
    // Runs when this content leaves composition, including after onClose, and passes any open
    // session to stumbleIfOpen rather than leaving it open.
    DisposableEffect(Unit) {
        onDispose { viewModel.stumbleIfOpen() }
    }

    Box(modifier = Modifier.padding(paddingValues).fillMaxSize()) {
        Box(
            modifier = Modifier.fillMaxSize().padding(top = topContentPadding),
            contentAlignment = Alignment.TopCenter
        ) {
            // Order matters: loading wins over everything, and signed-out wins over an existing
            // session, so a signed-out player sees the notice even mid-run.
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
                    // Start is enabled only in SignedIn. Any auth state that is neither SignedIn
                    // nor SignedOut still shows the hub, but it cannot be started.
                    RunningHub(
                        personalBests = personalBests,
                        enabled = authState is CloudAuthState.SignedIn,
                        onStart = viewModel::start
                    )
                }
            }
        }

        // Placed after the content Box so the overlay draws on top of the hub or the run. The !!
        // is needed because a delegated property cannot be smart-cast.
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

@Composable
private fun RunSummaryCard(
    summary: RunSummary,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier =
            modifier
                .background(SideGames.container, RoundedCornerShape(12.dp))
                .border(2.dp, SideGames.borderBright, RoundedCornerShape(12.dp))
                .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        // The when has no else, so adding a RunEnding value will not compile until it gets a title
        // here.
        Text(
            text =
                when (summary.ending) {
                    RunEnding.RETIRED -> "BANKED"
                    RunEnding.STUMBLED_OUT -> "RUN OVER"
                },
            color = if (summary.ending == RunEnding.RETIRED) SideGames.hit else SideGames.miss,
            fontSize = 15.sp,
            fontWeight = FontWeight.Black
        )
        Text(
            text = "${CombatMath.formatNumber(summary.distance)} m",
            color = SideGames.runningAccent,
            fontSize = 28.sp,
            fontWeight = FontWeight.Black
        )
        if (summary.isRecord) {
            Text(
                text = "NEW RECORD",
                color = SideGames.perfect,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
        }
        // The BOOSTED suffix is added only when boosted, after the combo multiplier.
        Text(
            text =
                "${summary.hurdlesCleared} cleared  ${summary.perfectSteps} perfect  x${format2(summary.comboMultiplier)}" +
                    if (summary.boosted) "  BOOSTED" else "",
            color = SideGames.textDim,
            fontSize = 11.sp
        )
        SummaryLine("Milestones", "${summary.milestonesReached} reached, ${summary.freshMilestones} new")
        SummaryLine("Crystals", summary.crystals.format())
        // The mastery row is hidden when no levels were gained, even if crystals or shards are
        // nonzero.
        if (summary.masteryLevelsGained > 0) {
            SummaryLine(
                "Mastery",
                "+${summary.masteryLevelsGained} level  ${summary.masteryCrystals.format()} crystals  " +
                    "${summary.masteryShards.format()} shards"
            )
        }
        // A weaker haste does not replace one that is still active
        Text(
            text =
                if (summary.hasteLanded) {
                    "Haste ${CombatMath.formatNumber(summary.hasteRating)} for " +
                        "${CombatMath.formatNumber(summary.hasteSeconds)}s."
                } else {
                    "Haste ${CombatMath.formatNumber(summary.hasteRating)}" +
                        " was not applied \u2014 a stronger one is still running."
                },
            color = SideGames.textDim,
            fontSize = 9.sp,
            textAlign = TextAlign.Center
        )
        // When the run was not banked, this warning appears below the rewards that were still
        // listed above.
        if (!summary.banked) {
            Text(
                text = "Nothing was saved: the account is open on another device.",
                color = SideGames.miss,
                fontSize = 10.sp,
                textAlign = TextAlign.Center
            )
        }
        Spacer(Modifier.height(4.dp))
        TrackButton(
            label = "BACK TO THE START LINE",
            accent = SideGames.runningAccent,
            enabled = true,
            onClick = onDismiss
        )
    }
}

@Composable
private fun SummaryLine(label: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(text = label, color = SideGames.textDim, fontSize = 11.sp)
        Text(text = value, color = starWhite, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }
}
