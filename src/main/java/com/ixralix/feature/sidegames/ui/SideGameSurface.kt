/*
 * Renders the side-games screen for whichever location the active character is in.
 * SideGameSurfaceRoot collects the view model's state with lifecycle awareness and passes its
 * one-off effects to onMessage. It then hands a plain state snapshot and processIntent to
 * SideGameSurfaceContent, which needs no view model itself. At the arena, Content shows the map
 * and stops; anywhere else it draws a header, an optional leave-confirmation dialog, a divider and
 * a body that picks the matching activity or zone screen. Every user action goes back as a
 * SideGamesIntent, while the factory and onMessage pass down unchanged to each side-game screen
 * along with a coming-soon fallback.
 */
package com.ixralix.feature.sidegames.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.ixralix.core.designsystem.icon.MmIcons
import com.ixralix.core.designsystem.theme.darkBackground
import com.ixralix.core.designsystem.theme.darkBorder
import com.ixralix.core.designsystem.theme.darkSurface
import com.ixralix.core.designsystem.theme.primaryGold
import com.ixralix.core.designsystem.theme.textMuted
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.core.domain.sidegames.CharacterLocation
import com.ixralix.core.domain.sidegames.ResourceZone
import com.ixralix.feature.sidegames.SideGamesIntent
import com.ixralix.feature.sidegames.SideGamesState
import com.ixralix.feature.sidegames.SideGamesViewModel
import com.ixralix.feature.sidegames.cooking.ui.CookingSideGame
import com.ixralix.feature.sidegames.expedition.ui.ExpeditionSideGame
import com.ixralix.feature.sidegames.fishing.ui.FishingSideGame
import com.ixralix.feature.sidegames.running.ui.RunningSideGame
import com.ixralix.feature.sidegames.smithing.ui.SmithingSideGame
import com.ixralix.feature.sidegames.zones.ui.ZoneSideGame

/**
 * Stateful wrapper that binds the shared side-games VM, forwards its effects to [onMessage] and
 * renders [SideGameSurfaceContent].
 */
@Composable
fun SideGameSurfaceRoot(
    viewModel: SideGamesViewModel,
    modifier: Modifier = Modifier,
    topInset: Dp = 0.dp,
    bottomInset: Dp = 0.dp,
    onMessage: (String) -> Unit = {},
    viewModelFactory: ViewModelProvider.Factory? = null,
) {
    // By default collection runs only while the lifecycle is at least STARTED, and each new state
    // triggers recomposition.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Keyed on viewModel, so effect collection restarts only when a different view model instance
    // is passed, and stops when this composable leaves composition.
    LaunchedEffect(viewModel) { viewModel.effect.collect(SideGameEffectCollector(onMessage)) }
    SideGameSurfaceContent(
        state = state,
        onIntent = viewModel::processIntent,
        modifier = modifier,
        topInset = topInset,
        bottomInset = bottomInset,
        onMessage = onMessage,
        viewModelFactory = viewModelFactory,
    )
}

/**
 * Presents the location the active character is in: the map of places at the arena, otherwise a header,
 * the optional leave-warning dialog and the activity or zone body.
 */
@Composable
fun SideGameSurfaceContent(
    state: SideGamesState,
    onIntent: (SideGamesIntent) -> Unit,
    modifier: Modifier = Modifier,
    topInset: Dp = 0.dp,
    bottomInset: Dp = 0.dp,
    onMessage: (String) -> Unit = {},
    viewModelFactory: ViewModelProvider.Factory? = null,
) {
    // Read once per recomposition; the arena check, the header and the body all use this same
    // value.
    val location = state.activeLocation
    Column(
        modifier =
            modifier
                .fillMaxSize()
                .background(darkBackground)
                .padding(PaddingValues(top = topInset, bottom = bottomInset)),
    ) {
        // At the arena the map of activities and zones is shown.
        if (location.holdsArena) {
            // return@Column ends the Column's content lambda here, so at the arena only the map is
            // drawn: no header, dialog, divider or body.
            SideGamesMap(state = state, onIntent = onIntent)
            return@Column
        }

        // The header's button only sends LeaveSideGame; whether the confirmation dialog then
        // appears depends on pendingLeaveWarning in the next state.
        SideGameHeader(
            location = location,
            playingAs = state.activeCharacterName,
            arenaHolders = state.arenaHolders,
            onLeave = { onIntent(SideGamesIntent.LeaveSideGame) },
        )
        // Confirm dialog shown while a leave is pending.
        state.pendingLeaveWarning?.let { warning ->
            LeaveWarningModal(
                warning = warning,
                onLeave = { onIntent(SideGamesIntent.ConfirmLeave) },
                onStay = { onIntent(SideGamesIntent.CancelLeave) },
            )
        }
        // Drawn after the dialog call, but the Dialog opens in its own window, so the divider
        // still sits directly under the header.
        HorizontalDivider(color = darkBorder)

        // weight(1f) gives the body all the height left after the header and divider, inside the
        // inset padding applied above.
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            SideGameBody(location = location, viewModelFactory = viewModelFactory, onMessage = onMessage)
        }
    }
}

/**
 * Picks the body for a location. Content returns early at the arena, so from there the Arena
 * branch is never reached; it is present so the when covers every CharacterLocation case.
 */
@Composable
private fun SideGameBody(
    location: CharacterLocation,
    viewModelFactory: ViewModelProvider.Factory?,
    onMessage: (String) -> Unit,
) {
    when (location) {
        // The arena renders no side-game body.
        is CharacterLocation.Arena -> Unit
        is CharacterLocation.Zone -> ZoneSideGame(location.zone, viewModelFactory, onMessage) { ZoneBody(zone = location.zone) }
        is CharacterLocation.SideGame -> ActivityBody(
            activity = location.activity,
            viewModelFactory = viewModelFactory,
            onMessage = onMessage,
        )
    }
}

// The coming-soon panel for a zone, passed to ZoneSideGame as its fallback.
@Composable
private fun ZoneBody(zone: ResourceZone) {
    // The fixed text begins with a space so it reads as a separate sentence after the zone blurb.
    SideGameComingSoon(
        title = zone.displayName,
        description = SideGamePresentation.blurb(zone) +
            " Your character is stationed here and has left the arena — but the zone is not producing yet, so nothing is being banked. Head back to the arena to keep earning.",
        icon = SideGamePresentation.icon(zone),
        accent = SideGamePresentation.accent(zone),
    )
}

// Each activity's screen, with the coming-soon panel passed as its fallback content.
@Composable
private fun ActivityBody(
    activity: ActivityId,
    viewModelFactory: ViewModelProvider.Factory?,
    onMessage: (String) -> Unit,
) {
    // Each activity screen takes the factory, onMessage and a trailing fallback lambda. ROGUELIKE
    // is the one activity whose screen name differs from its id: it maps to ExpeditionSideGame.
    when (activity) {
        ActivityId.FISHING -> FishingSideGame(viewModelFactory, onMessage) { ComingSoon(activity) }
        ActivityId.RUNNING -> RunningSideGame(viewModelFactory, onMessage) { ComingSoon(activity) }
        ActivityId.ROGUELIKE -> ExpeditionSideGame(viewModelFactory, onMessage) { ComingSoon(activity) }
        ActivityId.SMITHING -> SmithingSideGame(viewModelFactory, onMessage) { ComingSoon(activity) }
        ActivityId.COOKING -> CookingSideGame(viewModelFactory, onMessage) { ComingSoon(activity) }
    }
}

/**
 * Builds the coming-soon panel from the activity's display name and its SideGamePresentation
 * blurb, icon and accent.
 */
@Composable
private fun ComingSoon(activity: ActivityId) {
    SideGameComingSoon(
        title = activity.displayName,
        description = SideGamePresentation.blurb(activity),
        icon = SideGamePresentation.icon(activity),
        accent = SideGamePresentation.accent(activity),
    )
}

/**
 * Modal asking whether to leave, showing the warning text with Stay and Leave anyway actions.
 */
@Composable
private fun LeaveWarningModal(
    warning: String,
    onLeave: () -> Unit,
    onStay: () -> Unit,
) {
    // Dismissing the dialog calls onStay, so it takes the same path as the Stay button and sends
    // CancelLeave.
    Dialog(onDismissRequest = onStay) {
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .background(darkSurface, RoundedCornerShape(16.dp))
                    .border(1.dp, primaryGold, RoundedCornerShape(16.dp))
                    .padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text("Leave now?", color = primaryGold, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Text(warning, color = textMuted, fontSize = 13.sp)
            Text("Turn these off in Settings.", color = textMuted, fontSize = 11.sp)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Both actions use weight(1f), so they split the row's width equally. clickable
                // comes before padding, so the vertical padding is part of the touch area.
                Text(
                    "Stay",
                    color = textMuted,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.weight(1f).clickable(onClick = onStay).padding(vertical = 8.dp),
                )
                Text(
                    "Leave anyway",
                    color = primaryGold,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f).clickable(onClick = onLeave).padding(vertical = 8.dp),
                )
            }
        }
    }
}

// Title bar for a non-arena location: its label, who is playing, who holds the arena, and a button
// back to the arena.
@Composable
private fun SideGameHeader(
    location: CharacterLocation,
    playingAs: String,
    arenaHolders: List<String>,
    onLeave: () -> Unit,
) {
    // Computed once so the icon tint and the label colour always match for the location.
    val accent = SideGamePresentation.accent(location)
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .background(darkSurface)
                .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(SideGamePresentation.icon(location), null, Modifier.size(20.dp), tint = accent)
            Spacer(Modifier.width(10.dp))
            Column {
                Text(
                    SideGamePresentation.label(location).uppercase(),
                    color = accent,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    buildString {
                        // Builds the subtitle. For example, playingAs "Rook" with holders [Ash,
                        // Bo] gives "Playing as Rook · Arena held by Ash, Bo". A blank playingAs
                        // gives just "Arena held by Ash, Bo". If both are empty, the Text shows an
                        // empty string.
                        if (playingAs.isNotBlank()) append("Playing as $playingAs")
                        if (arenaHolders.isNotEmpty()) {
                            // Checks the builder itself, so the separator is added only when the
                            // playing-as part was already written.
                            if (isNotEmpty()) append(" · ")
                            append("Arena held by ${arenaHolders.joinToString(", ")}")
                        }
                    },
                    color = textMuted,
                    fontSize = 11.sp,
                )
            }
        }
        // The ARENA chip. The border and clickable come before padding, so the whole bordered
        // area, padding included, is tappable and sends onLeave.
        Row(
            modifier =
                Modifier
                    .border(1.dp, darkBorder, RoundedCornerShape(8.dp))
                    .clickable(onClick = onLeave)
                    .padding(horizontal = 10.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(MmIcons.Sword, null, Modifier.size(14.dp), tint = primaryGold)
            Spacer(Modifier.width(6.dp))
            Text("ARENA", color = primaryGold, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        }
    }
}
