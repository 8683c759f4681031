package com.ixralix.app.ui.panels

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.designsystem.icon.MmIcons
import com.ixralix.core.designsystem.sprite.SpriteRegistry
import com.ixralix.core.designsystem.theme.forgeSurfaceDark
import com.ixralix.core.designsystem.theme.primaryGold
import com.ixralix.core.domain.model.CharacterStats

// This excerpt holds the web stat card and the stat detail dialog of the overlay panels.
// Members used here but declared elsewhere in the file:
// @Composable private fun AutoValue(text: String, color: Color, modifier: Modifier, maxSp: Float, minSp: Float, fontWeight: FontWeight?, align: TextAlign, contentAlignment: Alignment)
// @Composable private fun StatDetailSurfaceContent(type: StatModalType, profile: PlayerProfileState, liveStats: CharacterStats, onDismiss: () -> Unit)
// private fun formatWebNumber(value: Double): String
@Composable
private fun WebStatCard(
    type: StatModalType,
    profile: PlayerProfileState,
    liveStats: CharacterStats,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // Only game stats get a card; anything else renders nothing.
    val stat = (type as? StatModalType.GameStat)?.statId ?: return
    // parseColor throws IllegalArgumentException on an unparseable hex string, so a malformed
    // cardColorHex fails composition of the card.
    val color = Color(android.graphics.Color.parseColor(stat.cardColorHex))
    // The card shows the equipped power-point boost from the profile, not a value from liveStats.
    val powerPointBoost = profile.equippedPowerPoints.getPowerPoints(stat)
    Box(
        modifier = modifier
            .height(40.dp)
            .clip(RoundedCornerShape(4.dp))
            .background(Color(0xFF13141F))
            .border(1.dp, color, RoundedCornerShape(4.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(SpriteRegistry.drawableForStat(stat)),
                contentDescription = stat.displayName,
                modifier = Modifier.size(20.dp)
            )
            // weight(1f) gives the number all width left between the 20dp sprite and the 11dp info
            // icon, and the text shrinks from 15sp down to 8sp before it would overflow.
            AutoValue(
                text = formatWebNumber(powerPointBoost),
                color = color,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .padding(horizontal = 4.dp),
                maxSp = 15f,
                minSp = 8f,
                align = TextAlign.Center,
                contentAlignment = Alignment.Center
            )
            Icon(
                imageVector = MmIcons.Info,
                contentDescription = "details",
                modifier = Modifier.size(11.dp),
                tint = Color(0xFF6B7280)
            )
        }
    }
}

/**
 * Unlike WebStatCard, this accepts any StatModalType and leaves the per-type handling to
 * StatDetailSurfaceContent.
 */
@Composable
private fun StatDetailModal(
    type: StatModalType,
    profile: PlayerProfileState,
    liveStats: CharacterStats,
    onDismiss: () -> Unit
) {
    // Back press or an outside tap calls onDismiss, and the same callback goes to the content so
    // it can close itself.
    Dialog(onDismissRequest = onDismiss) {
        // The border and the surface shape use the same 8dp radius so the gold outline follows the
        // rounded corners.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .border(2.dp, primaryGold, RoundedCornerShape(8.dp)),
            shape = RoundedCornerShape(8.dp),
            color = forgeSurfaceDark
        ) {
            StatDetailSurfaceContent(type, profile, liveStats, onDismiss)
        }
    }
}
