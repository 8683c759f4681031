package com.ixralix.feature.sidegames.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixralix.core.designsystem.component.NeoCard
import com.ixralix.core.designsystem.theme.primaryGold
import com.ixralix.core.designsystem.theme.textMuted
import com.ixralix.feature.sidegames.PendingHandover
import com.ixralix.feature.sidegames.SideGamesIntent
import com.ixralix.feature.sidegames.SideGamesState

/** The map at the arena: every activity and resource zone, each opened by a tap. */
@Composable
internal fun SideGamesMap(state: SideGamesState, onIntent: (SideGamesIntent) -> Unit) {
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item(content = ComposableSingletonsSideGamesScreen.`lambda$619860277`)
        items(state.activities, key = { it.activity.name }) { card ->
            PlaceCard(
                title = card.activity.displayName,
                blurb = SideGamePresentation.blurb(card.activity),
                occupants = card.idleOccupants,
                isCurrent = card.isBeingPlayed,
                icon = SideGamePresentation.icon(card.activity),
                accent = SideGamePresentation.accent(card.activity),
                onOpen = { onIntent(SideGamesIntent.OpenActivity(card.activity)) },
            )
        }
        item(content = ComposableSingletonsSideGamesScreen.`lambda$393052524`)
        items(state.zones, key = { it.zone.name }) { card ->
            PlaceCard(
                title = card.zone.displayName,
                blurb = SideGamePresentation.blurb(card.zone),
                occupants = card.deployedOccupants,
                isCurrent = card.isBeingWorked,
                icon = SideGamePresentation.icon(card.zone),
                accent = SideGamePresentation.accent(card.zone),
                onOpen = { onIntent(SideGamesIntent.OpenZone(card.zone)) },
            )
        }
    }
    state.pendingHandover?.let { HandoverDialog(it, onIntent) }
}

@Composable
internal fun LazyItemScope.SectionHeader(title: String, subtitle: String) {
    Column(Modifier.fillMaxWidth().padding(top = 12.dp, bottom = 4.dp)) {
        Text(title.uppercase(), color = primaryGold, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Text(subtitle, color = textMuted, fontSize = 11.sp)
    }
}

@Composable
private fun PlaceCard(
    title: String,
    blurb: String,
    occupants: List<String>,
    isCurrent: Boolean,
    icon: ImageVector,
    accent: Color,
    onOpen: () -> Unit,
) {
    NeoCard(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onOpen),
        borderColor = if (isCurrent) accent else textMuted.copy(alpha = 0.3f),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Icon(icon, null, Modifier.size(24.dp), tint = accent)
            Column {
                Text(title, color = accent, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                Text(blurb, color = textMuted, fontSize = 12.sp)
                if (occupants.isNotEmpty()) {
                    Text("Here: ${occupants.joinToString(", ")}", color = textMuted, fontSize = 11.sp)
                }
            }
        }
    }
}

/** Entering would leave the arena empty: pick who takes it over, or cancel. */
@Composable
private fun HandoverDialog(pending: PendingHandover, onIntent: (SideGamesIntent) -> Unit) {
    AlertDialog(
        onDismissRequest = { onIntent(SideGamesIntent.CancelHandover) },
        title = { Text("Who holds the arena?") },
        text = {
            Column {
                Text("Going to ${SideGamePresentation.label(pending.destination)} leaves the arena empty.")
                pending.candidates.forEach { candidate ->
                    TextButton(onClick = { onIntent(SideGamesIntent.ConfirmHandover(candidate.id)) }) {
                        Text(candidate.name)
                    }
                }
            }
        },
        confirmButton = {},
        dismissButton = {
            TextButton(onClick = { onIntent(SideGamesIntent.CancelHandover) }) { Text("Cancel") }
        },
    )
}
