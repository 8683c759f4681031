/*
 * Renders the Astral tree panel in Compose: a stats row from the profile's astral state, a row of
 * constellation selector buttons, and a lazy list of node cards for the selected constellation.
 * The only local state is the selected constellation id. Stardust, bonuses, ranks and unlock
 * checks are all read from the passed-in profile on each recomposition, with bonuses and checks
 * computed through AstralEngine. A card's awaken button only forwards the node id to onAwaken (by
 * default the game repository), so the panel changes only after a new profile arrives. Small
 * helpers at the end turn hex strings into colors and fractions into percent text.
 */
package com.ixralix.app.ui.panels

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixralix.app.di.AppContainer
import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.designsystem.icon.MmIcons
import com.ixralix.core.designsystem.theme.accentCyanLight
import com.ixralix.core.designsystem.theme.darkBorder
import com.ixralix.core.designsystem.theme.darkSurface
import com.ixralix.core.designsystem.theme.DiffNegative
import com.ixralix.core.designsystem.theme.diffPositive
import com.ixralix.core.designsystem.theme.ForgeDarkBg
import com.ixralix.core.designsystem.theme.primaryGold
import com.ixralix.core.designsystem.theme.slateBorder
import com.ixralix.core.designsystem.theme.SlateTextMuted
import com.ixralix.core.designsystem.theme.textMuted
import com.ixralix.core.designsystem.theme.textSlateLight
import com.ixralix.core.domain.engine.AstralEngine
import com.ixralix.core.domain.loot.AstralConstellationsCatalog
import com.ixralix.core.domain.model.AstralNode
import kotlin.math.roundToInt

/**
 * The Astral tree panel body.
 *
 * Shows the player's Stardust balance and the active cosmic bonuses, one button per
 * constellation, and the selected constellation's node list: each node with its name,
 * description, a "Rank X / N" badge, its stardust cost and an "AWAKEN NODE" button.
 */
@Composable
fun ConstellationsPanelBody(
    profile: PlayerProfileState,
    modifier: Modifier = Modifier,
    onAwaken: (nodeId: String) -> Unit = { AppContainer.gameRepository.unlockAstralNode(it) },
) {
    // The selection is remembered across recompositions but not saved beyond them, and it starts
    // on the first catalog entry; first() throws if AstralConstellationsCatalog.ALL is empty, so
    // the catalog must have at least one entry.
    var selectedId by remember { mutableStateOf(AstralConstellationsCatalog.ALL.first().id) }
    val astral = profile.astralState
    // Bonuses are recomputed from the rank map on every recomposition rather than cached, so they
    // follow each new profile passed in.
    val bonuses = AstralEngine.getAstralBonuses(astral.unlockedNodeRanks)
    // If selectedId no longer matches any catalog entry, the panel falls back to the first
    // constellation instead of failing.
    val current = AstralConstellationsCatalog.ALL.firstOrNull { it.id == selectedId }
        ?: AstralConstellationsCatalog.ALL.first()

    Column(
        modifier = modifier.fillMaxSize().padding(12.dp),
        verticalArrangement = Arrangement.Top,
    ) {

        // ── Top stats row: Stardust balance + active bonuses ──
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Both stat boxes take weight(1f), so they split the row width evenly; only the
            // stardust box gets the gold border.
            Column(
                Modifier.weight(1f).clip(RoundedCornerShape(8.dp)).background(ForgeDarkBg)
                    .border(2.dp, primaryGold, RoundedCornerShape(8.dp)).padding(horizontal = 12.dp, vertical = 8.dp),
            ) {
                Text("ASTRAL STARDUST", color = primaryGold, fontSize = 9.sp, fontWeight = FontWeight.Black)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        imageVector = MmIcons.Sparkle,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = accentCyanLight,
                    )
                    Spacer(Modifier.width(5.dp))
                    Text(astral.stardust.format(), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Black)
                }
            }
            Column(
                Modifier.weight(1f).clip(RoundedCornerShape(8.dp)).background(ForgeDarkBg)
                    .border(2.dp, darkBorder, RoundedCornerShape(8.dp)).padding(horizontal = 12.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(1.dp),
            ) {
                Text("ACTIVE COSMIC BLESSINGS", color = textMuted, fontSize = 8.sp, fontWeight = FontWeight.Black)
                // Multipliers are shown as their gain over 1.0. For example, a critDmgMultiplier
                // of 1.15 gives about 0.15, which pct turns into "15", so the line reads "Crit Dmg
                // +15%".
                Text(
                    "Crit Dmg +${pct(bonuses.critDmgMultiplier - 1.0)}%",
                    color = DiffNegative,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Bold,
                )
                // Luck is a multiplier like crit damage, but overshieldCapBonus is used directly
                // as a fraction. A value of 0.25 passes through whole and shows as "+25%", with no
                // 1.0 subtracted.
                Text(
                    "Luck +${pct(bonuses.luckMultiplier - 1.0)}%   " +
                        "Overshield +${whole(bonuses.overshieldCapBonus)}%",
                    color = diffPositive,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }

        Spacer(Modifier.height(10.dp))

        // ── Constellation selection buttons ──
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Each catalog entry gets one equal-weight button, so more constellations make
            // narrower buttons, and their names are cut to one ellipsized line.
            for (cons in AstralConstellationsCatalog.ALL) {
                val active = cons.id == selectedId
                // The active button is filled and bordered in its constellation colour, with black
                // icon and text for contrast. Tapping any button stores its id, which makes
                // current, the header and the node list recompose for that constellation.
                Box(
                    Modifier.weight(1f).height(32.dp).clip(RoundedCornerShape(6.dp))
                        .background(if (active) hex(cons.colorHex) else darkSurface)
                        .border(2.dp, if (active) hex(cons.colorHex) else darkBorder, RoundedCornerShape(6.dp))
                        .clickable { selectedId = cons.id },
                    contentAlignment = Alignment.Center,
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            imageVector = MmIcons.Star,
                            contentDescription = null,
                            modifier = Modifier.size(10.dp),
                            tint = if (active) Color.Black else Color.White,
                        )
                        Spacer(Modifier.width(3.dp))
                        Text(
                            cons.name,
                            color = if (active) Color.Black else Color.White,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Black,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    }
                }
            }
        }

        Spacer(Modifier.height(10.dp))

        // ── Selected constellation's node tree ──
        val accent = hex(current.colorHex)
        Text(
            "${current.name} — ${current.title}",
            color = accent,
            fontSize = 13.sp,
            fontWeight = FontWeight.Black,
        )
        Spacer(Modifier.height(8.dp))

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Items are keyed by node id, so list item identity follows the node rather than its
            // position. Compose's LazyColumn requires these keys to be unique within
            // current.nodes.
            items(current.nodes, key = { it.id }) { node ->
                val rank = astral.unlockedNodeRanks[node.id] ?: 0
                // The card does no rule checking itself. Whether the button is enabled, and which
                // block label it shows, come entirely from this engine result for the node and the
                // full astral state.
                val check = AstralEngine.canUnlockNode(node.id, astral)
                NodeCard(
                    node = node,
                    accent = accent,
                    rank = rank,
                    check = check,
                    onAwaken = { onAwaken(node.id) },
                )
            }
        }
    }
}

/**
 * One constellation node card: name + "Rank X / N" badge, description, and either the
 * "MAX RANK" mark or the node's stardust cost with an "AWAKEN NODE" button (when
 * [AstralEngine.UnlockCheck.canUnlock]) or a muted label naming what blocks the node.
 */
@Composable
private fun NodeCard(
    node: AstralNode,
    accent: Color,
    rank: Int,
    check: AstralEngine.UnlockCheck,
    onAwaken: () -> Unit,
) {
    // Any rank above zero switches the card to the surface background and accent border. isMax
    // uses >=, so a stored rank above maxRank still counts as maxed.
    val unlocked = rank > 0
    val isMax = rank >= node.maxRank
    Column(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp))
            .background(if (unlocked) darkSurface else Color(0xFF121316))
            .border(2.dp, if (unlocked) accent else darkBorder, RoundedCornerShape(8.dp))
            .padding(12.dp),
    ) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text(node.name, color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Black)
            // Standard Ranks badge: "Rank X / N".
            Box(
                Modifier.clip(RoundedCornerShape(4.dp)).background(accent.copy(alpha = 0.15f))
                    .border(1.dp, accent, RoundedCornerShape(4.dp)).padding(horizontal = 6.dp, vertical = 1.dp),
            ) {
                // The badge shows the raw stored rank against maxRank, so a rank above maxRank
                // would display as such (for example "Rank 4 / 3").
                Text("Rank $rank / ${node.maxRank}", color = accent, fontSize = 9.sp, fontWeight = FontWeight.Black)
            }
        }
        Spacer(Modifier.height(4.dp))
        Text(node.description, color = textSlateLight, fontSize = 10.sp)
        Spacer(Modifier.height(8.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            // At max rank the cost and button are replaced by the MAX RANK mark. The MAX_RANK
            // block label is therefore only shown if the engine reports it while the rank is still
            // below maxRank.
            if (isMax) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        imageVector = MmIcons.Star,
                        contentDescription = null,
                        modifier = Modifier.size(11.dp),
                        tint = diffPositive,
                    )
                    Spacer(Modifier.width(3.dp))
                    Text("MAX RANK", color = diffPositive, fontSize = 10.sp, fontWeight = FontWeight.Black)
                }
            } else {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The cost is node.stardustCost printed as stored, followed by the stardust
                    // icon.
                    Text("Cost: ${node.stardustCost} ", color = primaryGold, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    Icon(
                        imageVector = MmIcons.Sparkle,
                        contentDescription = null,
                        modifier = Modifier.size(11.dp),
                        tint = accentCyanLight,
                    )
                }
                // The click handler is attached only when the check allows unlocking. A blocked
                // button has no click action and shows a muted reason label in place of AWAKEN
                // NODE.
                val canUnlock = check.canUnlock
                Box(
                    Modifier.clip(RoundedCornerShape(6.dp)).background(if (canUnlock) accent else slateBorder)
                        .then(if (canUnlock) Modifier.clickable(onClick = onAwaken) else Modifier)
                        .padding(horizontal = 14.dp, vertical = 6.dp),
                ) {
                    Text(
                        if (canUnlock) "AWAKEN NODE" else blockLabel(check.block),
                        color = if (canUnlock) Color.Black else SlateTextMuted,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Black,
                    )
                }
            }
        }
    }
}

/**
 * Maps each engine block reason to a short button label. A null block, or any reason not listed,
 * shows "UNAVAILABLE".
 */
private fun blockLabel(block: AstralEngine.UnlockBlock?): String = when (block) {
    AstralEngine.UnlockBlock.INSUFFICIENT_STARDUST -> "NEED STARDUST"
    AstralEngine.UnlockBlock.PREREQUISITE_LOCKED -> "LOCKED"
    AstralEngine.UnlockBlock.MAX_RANK -> "MAXED"
    else -> "UNAVAILABLE"
}

/**
 * android.graphics.Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
 * IllegalArgumentException on an unparseable string, so every constellation colorHex must be in a
 * valid format.
 */
private fun hex(colorHex: String): Color = Color(android.graphics.Color.parseColor(colorHex))

/** Fraction → clean percent string to 0.1 ("4", "10"). */
private fun pct(fraction: Double): String {
    // Rounds to one decimal of a percent by scaling to tenths, rounding, then dividing back. For
    // example, 0.0456 becomes 45.6, rounds to 46, and gives 4.6.
    val value = (fraction * 1000).roundToInt() / 10.0
    // Whole values drop the trailing ".0". For example, 0.1 gives 10.0 and prints as "10", while
    // 4.6 stays "4.6".
    return if (value == value.toLong().toDouble()) value.toLong().toString() else value.toString()
}

/**
 * Rounds to a whole percent with roundToInt, which rounds halves upward. For example, 0.125
 * becomes 12.5 and gives "13".
 */
private fun whole(fraction: Double): String = (fraction * 100).roundToInt().toString()
