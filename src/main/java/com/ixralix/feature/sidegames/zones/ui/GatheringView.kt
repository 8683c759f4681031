/*
 * Builds a foraging screen from a ZoneState: a title banner, one card per forage bush sharing a
 * single row, and an info panel. GatheringView only reads the state and passes taps on as each
 * bush's own index through onForageBush, so the caller must supply a new ZoneState for any change
 * to show. Each ForageBushCard works out its depleted styling from searchesLeft and plays a pulse
 * and a shake whenever isRustling becomes true.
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
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.font.FontWeight
import com.ixralix.core.designsystem.icon.MmIcons
import com.ixralix.core.designsystem.theme.SideGames
import com.ixralix.core.designsystem.theme.accentGreen
import com.ixralix.core.designsystem.theme.primaryGold
import com.ixralix.core.designsystem.theme.textMuted
import com.ixralix.feature.sidegames.zones.ForageBush
import com.ixralix.feature.sidegames.zones.ZoneState
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

@Composable
fun GatheringView(
    state: ZoneState,
    onForageBush: (Int) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            modifier = Modifier.clip(RoundedCornerShape(8.dp)).background(SideGames.container)
                .border(2.dp, SideGames.borderBright, RoundedCornerShape(8.dp)).padding(horizontal = 14.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Icon(MmIcons.Sprout, null, Modifier.size(18.dp), SideGames.gatheringAccent)
            Text("Bramblewild Foraging Grounds", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }

        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Every card gets weight 1f, so the cards split the row width evenly; with three
            // bushes each takes a third of the width minus the 10dp gaps. The tap lambda passes
            // bush.index, not the bush's position in the list.
            state.forageBushes.forEach { bush ->
                ForageBushCard(bush, Modifier.weight(1f), onTap = { onForageBush(bush.index) })
            }
        }

        Box(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
                .background(SideGames.innerSurface).border(1.dp, SideGames.border, RoundedCornerShape(10.dp)).padding(12.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Icon(MmIcons.Sparkle, null, Modifier.size(20.dp), accentGreen)
                Text(
                    text = "Foraging uncovers stat-buffing wild herbs, kitchen produce, and fishing bait. Depleted bushes regrow over time!",
                    color = textMuted, fontSize = 11.sp, lineHeight = 15.sp,
                )
            }
        }
    }
}

@Composable
private fun ForageBushCard(bush: ForageBush, modifier: Modifier = Modifier, onTap: () -> Unit) {
    // This scope is separate from the LaunchedEffect's own coroutine. Animations launched in it
    // are not cancelled when the effect restarts, so a pulse or shake still finishes if isRustling
    // turns false partway through.
    val scope = rememberCoroutineScope()
    // Both Animatables are remembered without keys, so they last across recompositions and bush
    // updates. Their start values, scale 1f and offset 0f, are the resting state that each
    // animation returns to.
    val rustleScale = remember { Animatable(1f) }
    val shakeOffset = remember { Animatable(0f) }

    // Keyed on isRustling, so the body runs only when the flag changes. A change from true to
    // false runs it but does nothing, and a flag that stays true does not replay the animation.
    LaunchedEffect(bush.isRustling) {
        // Pulse and shake run in two separate coroutines, so they play at the same time. Each
        // animateTo suspends until it ends, so the steps inside one launch run in order.
        if (bush.isRustling) {
            // Brief pulse of the bush while it rustles
            scope.launch {
                rustleScale.animateTo(1.15f)
                rustleScale.animateTo(1f)
            }
            // Horizontal shake that settles back to rest
            scope.launch {
                // The offset goes to +8, then -8, then back to 0. The value is rounded to whole
                // pixels where the offset modifier reads it.
                shakeOffset.animateTo(8f)
                shakeOffset.animateTo(-8f)
                shakeOffset.animateTo(0f)
            }
        }
    }

    // Any count of zero or below counts as depleted, so a negative searchesLeft shows
    // "Regrowing..." rather than a negative count.
    val isDepleted = bush.searchesLeft <= 0
    val borderColor = if (isDepleted) SideGames.border else SideGames.gatheringAccent
    val glowColor = if (isDepleted) SideGames.innerSurface else SideGames.gatheringAccent.copy(alpha = 0.35f)
    // Passing a dedicated interaction source with indication null gives no ripple or press
    // highlight. The card stays clickable while depleted, so those taps still reach onTap.
    val source = remember { MutableInteractionSource() }

    Box(
        modifier = modifier.clip(RoundedCornerShape(12.dp)).background(SideGames.container)
            .border(2.dp, borderColor, RoundedCornerShape(12.dp)).clickable(interactionSource = source, indication = null, onClick = onTap).padding(10.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text("Bush #${bush.index + 1}", color = textMuted, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            // The lambda form of offset reads shakeOffset during placement, while scale reads
            // rustleScale.value during composition.
            Box(
                Modifier.offset { IntOffset(shakeOffset.value.roundToInt(), 0) }.scale(rustleScale.value).size(72.dp)
                    .clip(CircleShape).background(Brush.radialGradient(listOf(glowColor, SideGames.container))).border(2.dp, borderColor, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Icon(MmIcons.Sprout, "Bush", Modifier.size(36.dp), if (isDepleted) textMuted else SideGames.gatheringAccent)
            }
            // The "/3" is fixed text and is not taken from the bush data; for example,
            // searchesLeft 2 shows "2/3 Searches".
            Text(
                if (isDepleted) "Regrowing..." else "${bush.searchesLeft}/3 Searches", color = if (isDepleted) textMuted else accentGreen,
                fontSize = 11.sp, fontWeight = FontWeight.Bold,
            )
            // With no lastFound, a 14dp spacer takes the place of the find line, so cards without
            // a find keep about the same height as cards with one.
            bush.lastFound?.let { found ->
                Text(found.displayName, color = primaryGold, fontSize = 10.sp, maxLines = 1)
            } ?: Spacer(Modifier.height(14.dp))
        }
    }
}
