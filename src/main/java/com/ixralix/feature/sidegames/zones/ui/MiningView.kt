/*
 * Draws one mining zone from a ZoneState: a header with the ore name and tier, a durability bar, a
 * round tappable rock and a count of shattered rocks. The view keeps no game data of its own;
 * every value shown comes from state, and each tap only calls onTapMine, so the caller must update
 * and supply a new state for anything to change. The only local state is two remembered Animatable
 * values, scale and horizontal offset. They play a short squash and shake each time
 * state.isRockShaking turns true.
 */
package com.ixralix.feature.sidegames.zones.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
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
import com.ixralix.core.designsystem.theme.accentOrange
import com.ixralix.core.designsystem.theme.primaryGold
import com.ixralix.core.designsystem.theme.textMuted
import com.ixralix.core.domain.sidegames.ResourceKind
import com.ixralix.core.domain.sidegames.ResourceNaming
import com.ixralix.feature.sidegames.zones.ZoneState
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Stateless apart from the two remembered animation values, so recomposing with a new state
 * redraws the gauge, labels and counter right away.
 */
@Composable
fun MiningView(state: ZoneState, onTapMine: () -> Unit) {
    // Both animations are launched in this scope so the squash and the shake run at the same time
    // rather than one after the other inside the effect.
    val scope = rememberCoroutineScope()
    // Rock scale factor; 1f is the resting size.
    val scaleAnim = remember { Animatable(1f) }
    // Horizontal rock displacement, read as whole pixels by IntOffset below, not dp.
    val shakeOffset = remember { Animatable(0f) }

    // Trigger visual shake & scale on signal
    LaunchedEffect(state.isRockShaking) {
        // The effect is keyed on the flag, so it reruns only when the flag changes value; the
        // caller must set it back to false before another true can replay the animation.
        if (state.isRockShaking) {
            scope.launch {
                // 60 ms down to 90 percent, then 120 ms back to full size, 180 ms in all.
                scaleAnim.animateTo(0.9f, tween(60))
                scaleAnim.animateTo(1f, tween(120))
            }
            scope.launch {
                // Three 40 ms steps: 8 px right, 8 px left, then back to centre, 120 ms in all.
                shakeOffset.animateTo(8f, tween(40))
                shakeOffset.animateTo(-8f, tween(40))
                shakeOffset.animateTo(0f, tween(40))
            }
        }
    }

    // Example: 30 of 100 HP gives 0.3. The clamp keeps the bar width within 0 to 1 when rockHp
    // goes below zero or above maxRockHp.
    val hpFraction = (state.rockHp.toFloat() / state.maxRockHp).coerceIn(0f, 1f)
    // The shown name depends on the tier as well as the resource kind, so a new tier can rename
    // the vein.
    val oreName = ResourceNaming.displayName(ResourceKind.ORE, state.rockTier)

    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Ore vein header
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .background(SideGames.container)
                .border(2.dp, SideGames.borderBright, RoundedCornerShape(8.dp))
                .padding(horizontal = 14.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Decorative only; the null description keeps screen readers from announcing it.
            Icon(
                imageVector = MmIcons.Pickaxe,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = SideGames.miningAccent
            )
            Text(
                text = "$oreName Vein",
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = "• Tier ${state.rockTier}",
                color = SideGames.miningAccent,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium
            )
        }

        // Rock Durability Bar
        Column(
            modifier = Modifier.fillMaxWidth(0.75f),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text("Rock Durability", color = textMuted, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                // Shows the raw numbers without the clamp the bar uses, so out-of-range HP still
                // appears here as it is.
                Text(
                    text = "${state.rockHp}/${state.maxRockHp} HP",
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            // Small gap between the labels and the gauge track.
            Spacer(modifier = Modifier.height(4.dp))
            // Track with a border; the fill below draws over it from the left edge.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(10.dp)
                    .clip(RoundedCornerShape(5.dp))
                    .background(SideGames.gaugeTrack)
                    .border(1.dp, SideGames.border, RoundedCornerShape(5.dp)),
                contentAlignment = Alignment.TopStart
            ) {
                // Fill width is hpFraction of the track, so 0.3 covers 30 percent and 0 leaves it
                // empty.
                Box(
                    modifier = Modifier
                        .fillMaxWidth(hpFraction)
                        .height(10.dp)
                        .clip(RoundedCornerShape(5.dp))
                        .background(
                            Brush.horizontalGradient(
                                listOf(accentOrange, SideGames.miningAccent)
                            )
                        )
                )
            }
        }

        // Rock target with shake offset and tap scale
        Box(
            modifier = Modifier
                .offset { IntOffset(shakeOffset.value.roundToInt(), 0) }
                .scale(scaleAnim.value)
                .size(160.dp)
                .clip(CircleShape)
                .background(
                    Brush.radialGradient(
                        listOf(SideGames.miningAccent.copy(alpha = 0.35f), SideGames.container)
                    )
                )
                .border(3.dp, SideGames.miningAccent, CircleShape)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onTapMine
                ),
            contentAlignment = Alignment.Center
        ) {
            // Icon and label stacked in the middle of the circle.
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                // Switches to orange strictly below 0.3, so exactly 30 of 100 HP still uses the
                // mining accent.
                Icon(
                    imageVector = MmIcons.OreChunk,
                    contentDescription = "Ore Rock",
                    modifier = Modifier.size(68.dp),
                    tint = if (hpFraction < 0.3f) accentOrange else SideGames.miningAccent
                )
                Spacer(modifier = Modifier.height(4.dp))
                // The label threshold is 0.2 inclusive, lower than the icon's, so at 25 of 100 HP
                // the icon is orange while the label still reads TAP TO MINE.
                Text(
                    text = if (hpFraction <= 0.2f) "CRACKING!" else "TAP TO MINE",
                    color = if (hpFraction <= 0.2f) accentOrange else Color.White,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Black
                )
            }
        }

        // Zone stats
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // Icon and counter kept together in one inner row.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                Icon(imageVector = MmIcons.Gemstone, contentDescription = null, modifier = Modifier.size(14.dp), tint = primaryGold)
                // Shows the count exactly as held in state; this view never increments it.
                Text("Rocks Shattered: ${state.rocksBrokenCount}", color = textMuted, fontSize = 12.sp, fontWeight = FontWeight.Medium)
            }
        }
    }
}
