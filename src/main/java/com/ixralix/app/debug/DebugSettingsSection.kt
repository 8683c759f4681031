/*
 * Renders a developer panel inside a settings screen: a switch mirroring
 * DevGates.sideGamesUnlocked, one tappable row per ActivityId and ResourceZone entry, and a row
 * for returning to the arena. Each jump row forces the gate open, asks AppContainer.gameRepository
 * to move the character, and turns the repository's Boolean answer into a status line. The switch
 * and status text live in local Compose state, and each write to the gate in this section also
 * updates that local state so the switch matches the flag.
 */
package com.ixralix.app.debug

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixralix.app.di.AppContainer
import com.ixralix.core.data.debug.DevGates
import com.ixralix.core.designsystem.icon.MmIcons
import com.ixralix.core.designsystem.theme.accentCyan
import com.ixralix.core.designsystem.theme.darkBorder
import com.ixralix.core.designsystem.theme.darkSurface
import com.ixralix.core.designsystem.theme.primaryGold
import com.ixralix.core.designsystem.theme.textMuted
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.core.domain.sidegames.CharacterLocation
import com.ixralix.core.domain.sidegames.ResourceZone

/**
 * Dev-only shortcuts for reaching the side-games and zones before normal
 * play unlocks them. Every control here flips a [DevGates] flag or moves the
 * character's location.
 */
@Composable
fun DebugSettingsSection() {
    // DevGates is read only when this state is first remembered, so a change made to the flag
    // outside this section does not update the switch.
    var unlocked by remember { mutableStateOf(DevGates.sideGamesUnlocked) }
    // Null until the first jump-row tap, which keeps the status line hidden.
    var lastAction by remember { mutableStateOf<String?>(null) }

    Spacer(Modifier.height(8.dp))
    Text("DEVELOPER", color = primaryGold, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    Text(
        "Debug builds only. Not present in a release build.",
        color = textMuted,
        fontSize = 11.sp,
    )

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(darkSurface)
            .border(1.dp, darkBorder, RoundedCornerShape(8.dp))
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.padding(end = 8.dp)) {
                Text(
                    "Unlock side-games and zones",
                    color = Color.White,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    "Ignores the stage-100 and second-character requirement.",
                    color = textMuted,
                    fontSize = 11.sp,
                )
            }
            // Writes the flag first, then the local state that recomposes the switch; the switch
            // itself only displays `unlocked`.
            Switch(
                checked = unlocked,
                onCheckedChange = {
                    DevGates.sideGamesUnlocked = it
                    unlocked = it
                },
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Color.Black,
                    checkedTrackColor = primaryGold,
                ),
            )
        }

        Text("Go straight to", color = textMuted, fontSize = 11.sp, fontWeight = FontWeight.Bold)

        // One row per enum entry, in declaration order; adding an ActivityId adds a row here with
        // no other change.
        for (id in ActivityId.entries) {
            JumpRow(id.displayName, MmIcons.forActivity(id)) {
                // The gate is opened before the move is attempted, and the switch is flipped to
                // match so the panel shows the forced unlock.
                DevGates.sideGamesUnlocked = true
                unlocked = true
                // enterPlace returns false when it refuses the move; outcomeOf turns that into the
                // refusal text instead of a success message.
                val moved = AppContainer.gameRepository.enterPlace(CharacterLocation.SideGame(id), null)
                lastAction = outcomeOf(id.displayName, moved)
            }
        }
        // Same flow as the side-game rows, but the destination is a CharacterLocation.Zone.
        for (zone in ResourceZone.entries) {
            JumpRow(zone.displayName, MmIcons.forZone(zone)) {
                DevGates.sideGamesUnlocked = true
                unlocked = true
                val moved = AppContainer.gameRepository.enterPlace(CharacterLocation.Zone(zone), null)
                lastAction = outcomeOf(zone.displayName, moved)
            }
        }
        // Borrows the RUNNING icon and leaves the gate untouched; leaveSideGame returning false
        // means the character was not in a side game.
        JumpRow("Return to arena", MmIcons.forActivity(ActivityId.RUNNING)) {
            val moved = AppContainer.gameRepository.leaveSideGame()
            lastAction = if (moved) "Back in the arena." else "Already in the arena."
        }

        // Only the latest outcome is shown; each tap replaces it.
        lastAction?.let { Text(it, color = accentCyan, fontSize = 11.sp) }
    }
}

/**
 * For example, outcomeOf("Mining", true) gives "Moved to Mining." and outcomeOf("Mining", false)
 * gives the refusal that points to the hub.
 */
private fun outcomeOf(place: String, moved: Boolean): String =
    if (moved) "Moved to $place." else "Refused: $place needs an arena handover. Use the hub."

/**
 * A full-width clickable row with an icon and a label, used by every shortcut above.
 */
@Composable
private fun JumpRow(label: String, icon: ImageVector, onClick: () -> Unit) {
    // Clipping comes before clickable, so the press ripple is drawn inside the rounded 6 dp shape.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(6.dp))
            .clickable(onClick = onClick)
            .padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // contentDescription is null because the label text beside the icon already names the row.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = accentCyan,
        )
        Text(label, color = Color.White, fontSize = 12.sp)
    }
}
