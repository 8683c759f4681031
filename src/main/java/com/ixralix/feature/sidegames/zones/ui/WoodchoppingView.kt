/*
 * Renders the woodchopping zone from a ZoneState snapshot as a header, a stamina bar, a circular
 * tap target and a stats footer. The view keeps no game state of its own: it reads hp, tier, skill
 * and felled count from state and reports taps only through onTapChop, so the caller must supply a
 * new state for anything on screen to change. When state.isTreeShaking turns true, two helper
 * coroutines are launched on remembered scale and offset Animatables, which the tap target reads
 * as it draws. One clamped hp fraction drives the bar width, the icon tint and the label text.
 */
package com.ixralix.feature.sidegames.zones.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixralix.core.designsystem.icon.MmIcons
import com.ixralix.core.designsystem.theme.SideGames
import com.ixralix.core.designsystem.theme.accentGreen
import com.ixralix.core.designsystem.theme.primaryGold
import com.ixralix.core.designsystem.theme.textMuted
import com.ixralix.core.domain.sidegames.ResourceKind
import com.ixralix.core.domain.sidegames.ResourceNaming
import com.ixralix.core.domain.sidegames.ResourceZone
import com.ixralix.core.domain.sidegames.zones.ResourceZoneEngine
import com.ixralix.feature.sidegames.zones.ZoneState
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

// ── Woodchopping ─────────────────────────────────────────────────────

@Composable
internal fun WoodchoppingView(
    state: ZoneState,
    onTapChop: () -> Unit,
) {
    // Coroutines launched here belong to the composition, not to the LaunchedEffect, so they are
    // not cancelled when isTreeShaking flips back and the effect restarts; they end only when the
    // view leaves the composition.
    val scope = rememberCoroutineScope()
    // Starts at 1f, normal size; remember keeps the same Animatable across recompositions so an
    // animation in progress is not reset.
    val scaleAnim = remember { Animatable(1f) }
    // Read in pixels by the offset lambda below, where 0f means no horizontal displacement.
    val shakeOffset = remember { Animatable(0f) }

    // Keyed on the flag, so the body runs on first composition and again only when the value
    // changes; a false-to-true change launches both animations, while a change back to false
    // restarts the effect and does nothing.
    LaunchedEffect(state.isTreeShaking) {
        if (state.isTreeShaking) {
            scope.launch { animateWoodchoppingViewScale(scaleAnim) }
            scope.launch { shakeWoodchoppingView(shakeOffset) }
        }
    }

    // For example treeHp 3 and maxTreeHp 10 give 0.3; hp above max clamps to 1 and negative hp
    // clamps to 0, keeping the bar width valid.
    val hpFraction = (state.treeHp.toFloat() / state.maxTreeHp.toFloat()).coerceIn(0f, 1f)

    // Tree name follows the wood resource of the current tier.
    val woodName = ResourceNaming
        .displayName(ResourceKind.WOOD, state.treeTier)
    // Live double-fell chance as a whole percentage.
    val doubleFellChance = (ResourceZoneEngine.doubleFellChance(
        ResourceZone.WOODCHOPPING, state.skill,
    ) * 100.0).roundToInt()

    // The four sections stack vertically, centred, with 16dp between them.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Header
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .background(SideGames.container)
                .border(2.dp, SideGames.borderBright, RoundedCornerShape(8.dp))
                .padding(horizontal = 14.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Null content description because the text beside it already names the tree.
            Icon(MmIcons.Axe, null, Modifier.size(18.dp), tint = SideGames.woodchoppingAccent)
            Text("$woodName Tree", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Text("• Tier ${state.treeTier}", color = SideGames.woodchoppingAccent, fontSize = 12.sp, fontWeight = FontWeight.Medium)
        }

        // Tree HP bar
        Column(
            modifier = Modifier.fillMaxWidth(0.75f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // SpaceBetween pins the label to the left edge and the chop count to the right edge of
            // the 75%-wide column.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Text("Tree Stamina", color = textMuted, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                Text(
                    "${state.treeHp}/${state.maxTreeHp} Chops",
                    color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                )
            }
            Spacer(Modifier.height(4.dp))
            // The track always spans the full column, and the inner fill takes hpFraction of it,
            // so 0.3 draws a fill over 30% of the track.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(10.dp)
                    .clip(RoundedCornerShape(5.dp))
                    .background(SideGames.gaugeTrack)
                    .border(1.dp, SideGames.border, RoundedCornerShape(5.dp)),
                contentAlignment = Alignment.TopStart,
            ) {
                // Clipped with the same 5dp radius as the track so the fill keeps rounded ends; at
                // hpFraction 0 it has zero width and only the track shows.
                Box(
                    modifier = Modifier
                        .fillMaxWidth(hpFraction)
                        .height(10.dp)
                        .clip(RoundedCornerShape(5.dp))
                        .background(Brush.horizontalGradient(listOf(accentGreen, SideGames.woodchoppingAccent))),
                )
            }
        }

        // Tree image tap target
        Box(
            modifier = Modifier
                .offset { IntOffset(shakeOffset.value.roundToInt(), 0) }
                .scale(scaleAnim.value)
                .size(160.dp)
                .clip(CircleShape)
                .background(Brush.radialGradient(
                    listOf(SideGames.woodchoppingAccent.copy(alpha = 0.35f), SideGames.container),
                ))
                .border(3.dp, SideGames.woodchoppingAccent, CircleShape)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onTapChop,
                ),
            contentAlignment = Alignment.Center,
        ) {
            // The enclosing tap target applies the shake offset and scale before its size and
            // clip, so the whole circle moves; indication is null, so a tap shows no ripple.
            Column(verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                // The thresholds differ: the icon turns gold below 0.3, but the label changes only
                // at 0.25 or less, so at 0.28 the icon is gold while the label still says TAP TO
                // CHOP.
                Icon(
                    MmIcons.Tree, "Tree", Modifier.size(68.dp),
                    tint = if (hpFraction < 0.3f) primaryGold else SideGames.woodchoppingAccent,
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    if (hpFraction <= 0.25f) "TIMBER!" else "TAP TO CHOP",
                    color = if (hpFraction <= 0.25f) primaryGold else Color.White,
                    fontSize = 11.sp, fontWeight = FontWeight.Black,
                )
            }
        }

        // Stats footer
        Row(
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The felled count is always shown, even at zero.
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(MmIcons.Log, null, Modifier.size(14.dp), tint = SideGames.woodchoppingAccent)
                Text("Trees Felled: ${state.treesFelledCount}", color = textMuted, fontSize = 12.sp, fontWeight = FontWeight.Medium)
            }
            // Hidden when the rounded percentage is 0; a chance of 0.004 becomes 0.4 and rounds to
            // 0, while 0.125 becomes 12.5 and rounds up to 13.
            if (doubleFellChance > 0) {
                Text(
                    "Double-Fell: $doubleFellChance%",
                    color = accentGreen, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}
