/*
 * Renders the museum screen for one player profile: it counts unique collectibles, shows progress
 * toward the next milestone, offers category filter chips, lays out a three-column grid of cards
 * and opens a detail dialog for the tapped card. Two pieces of remembered state drive it: the
 * active filter picks which catalog list the grid shows, and the selected definition, set by a
 * card tap and cleared on dismiss, decides whether the dialog appears. Cards and the dialog both
 * look up copy counts by `def.id` in the profile's regular and shiny maps, treating a missing id
 * as zero. The dialog's bonus section comes from `milestoneLines`, which formats each non-neutral
 * field of a `MilestoneBonus` through `formatMult` or `formatFrac`.
 */
package com.ixralix.app.ui.panels

import androidx.compose.foundation.Image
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
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.designsystem.icon.MmIcons
import com.ixralix.core.designsystem.sprite.SpriteRegistry
import com.ixralix.core.designsystem.theme.*
import com.ixralix.core.domain.engine.CollectiblesEngine
import com.ixralix.core.domain.loot.CollectiblesCatalog
import com.ixralix.core.domain.model.CollectibleDef
import com.ixralix.core.domain.model.MilestoneBonus

import kotlin.math.roundToInt

// ============================================================================
// Collectables / Museum — Trophies + Crown artifacts.
//
// The panel opens with a milestone progress bar showing how many unique
// entries the player has hit out of the full roster of
// `CollectiblesCatalog.ALL`. Below the bar sits a filter chip row that scopes
// the grid to one category at a time. Grid cells are framed in gold or cyan
// borders depending on type, and tapping a card opens a description dialog —
// name, enemy drop source, ownership, shrine/relic effect text and museum
// bonus lines. Undiscovered entries show as "???" in muted colours.
// ============================================================================

@Composable
fun CollectablesPanelBody(profile: PlayerProfileState, modifier: Modifier = Modifier) {
    // Starts on ALL each time this composable enters composition; `remember` keeps it across
    // recompositions, and a chip tap replaces it, which swaps the grid's list.
    var filter by remember { mutableStateOf(MuseumFilter.ALL) }
    // Detail dialog state. `null` = closed; otherwise the currently-viewed def.
    var selected by remember { mutableStateOf<CollectibleDef?>(null) }

    // Computed by the engine from both the regular and the shiny maps, then reused for the header
    // count, the progress bar and every milestone chip's earned check, so all three always agree.
    val unique = CollectiblesEngine.uniqueCount(profile.collectibles, profile.shinyCollectibles)
    // The denominator is the whole catalog, so the header reads against every entry even while a
    // filter narrows the grid.
    val totalEntries = CollectiblesCatalog.ALL.size
    // A null result is the "no milestone left" case: the header then shows "COMPLETE!" and the
    // progress bar falls back to a full bar.
    val nextMilestone = CollectiblesEngine.nextMilestone(unique)
    // Used as an expression, this `when` must cover every `MuseumFilter` value, so adding a filter
    // entry will not compile until it gets a catalog list here.
    val visibleEntries = when (filter) {
        MuseumFilter.ALL -> CollectiblesCatalog.ALL
        MuseumFilter.STANDARD -> CollectiblesCatalog.STANDARD
        MuseumFilter.BOSS -> CollectiblesCatalog.BOSS_ARTIFACTS
    }

    // The caller's modifier comes first in the chain, so any size or offset it sets applies before
    // this panel's own fill and padding.
    Column(
        modifier
            .fillMaxSize()
            .padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // ── Header: museum progress + milestone teaser ──
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Two spaces separate the title from the count, e.g. "MUSEUM  12 / 40".
            Text(
                "MUSEUM  $unique / $totalEntries",
                color = primaryGold,
                fontSize = 13.sp,
                fontWeight = FontWeight.Black,
            )
            // With a next milestone whose threshold is 15, this reads "next: <label> @ 15", where
            // the label is whatever the milestone carries.
            val teaser = if (nextMilestone != null)
                "next: ${nextMilestone.label} @ ${nextMilestone.uniqueCount}"
            else "COMPLETE!"
            Text(
                teaser,
                color = accentCyan,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        // Worked value for the bar below: with 7 unique and a next milestone at 10, progress is 7
        // / 10 = 0.7. With no next milestone the target becomes `unique` itself, floored at 1, so
        // 0 unique gives 0 / 1 = 0 and any positive count gives 1.0. `coerceIn` keeps the value
        // inside 0 to 1 in every case.
        Spacer(Modifier.height(6.dp))
        // Milestone progress bar — anchored to the *next* milestone so the
        // bar always reads as "progress toward X". When the player has hit
        // every milestone the bar fills to 100%.
        LinearProgressIndicator(
            progress = {
                val target = nextMilestone?.uniqueCount ?: unique.coerceAtLeast(1)
                val pct = (unique.toFloat() / target.toFloat()).coerceIn(0f, 1f)
                pct
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(6.dp)
                .clip(RoundedCornerShape(3.dp)),
            color = primaryGold,
            trackColor = darkSurface,
        )
        Spacer(Modifier.height(8.dp))
        // Compact milestone chip strip — the first five milestones, then
        // the rest on a second row.
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each chip takes `weight(1f)`, so the first five share the row width equally. A chip
            // counts as earned once `unique` reaches its threshold, so every milestone at or below
            // the current count lights up, not just the most recent one.
            CollectiblesEngine.MILESTONES.take(5).forEach { mile ->
                MilestoneChip(mile, earned = unique >= mile.uniqueCount, modifier = Modifier.weight(1f))
            }
        }
        Spacer(Modifier.height(4.dp))
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Every milestone after the fifth goes here, and however many there are they split
            // this row evenly. With five or fewer milestones this row is empty, and only its
            // spacer height remains.
            CollectiblesEngine.MILESTONES.drop(5).forEach { mile ->
                MilestoneChip(mile, earned = unique >= mile.uniqueCount, modifier = Modifier.weight(1f))
            }
        }
        Spacer(Modifier.height(10.dp))

        // ── Filter chip row ──
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Chips appear in the enum's declaration order, each with an equal weighted share of
            // the row. Tapping one writes the filter state, which recomposes the panel with the
            // matching `visibleEntries`.
            MuseumFilter.entries.forEach { f ->
                val active = filter == f
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(28.dp)
                        .background(
                            color = if (active) primaryGold else darkSurface,
                            shape = RoundedCornerShape(4.dp),
                        )
                        .border(1.dp, if (active) primaryGold else darkBorder, RoundedCornerShape(4.dp))
                        .clickable { filter = f },
                    contentAlignment = Alignment.Center,
                ) {
                    // The active chip uses black text so it stays readable on its solid gold fill;
                    // inactive chips use white on the dark surface.
                    Text(
                        f.label,
                        color = if (active) Color.Black else Color.White,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Black,
                    )
                }
            }
        }
        Spacer(Modifier.height(10.dp))

        // ── Museum grid — ornate frame per card ──
        // Use a fixed 3-column grid so the perimeter of the museum stays
        // tight.
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Keying by `id` keeps each card's identity stable as the list changes between
            // filters. Lazy grids require keys to be unique, so an id must not appear twice in one
            // list.
            items(
                visibleEntries,
                key = { it.id },
            ) { def ->
                val copies = profile.collectibles[def.id] ?: 0L
                // An id absent from either map counts as zero copies, which the card reads as not
                // owned.
                val shinyCopies = profile.shinyCollectibles[def.id] ?: 0L
                // The trailing lambda is the card's `onClick`; storing the def in `selected` is
                // what makes the dialog block at the bottom of this function render.
                CollectibleCard(def = def, copies = copies, shinyCopies = shinyCopies) {
                    selected = def
                }
            }
        }
    }

    // ── Detail dialog ──
    selected?.let { def ->
        val copies = profile.collectibles[def.id] ?: 0L
        // Counts are read again from the profile on every recomposition rather than captured at
        // tap time, so an open dialog follows profile changes.
        val shiny = profile.shinyCollectibles[def.id] ?: 0L
        // Placed outside the `Column` because `Dialog` draws in its own window, so its position in
        // this layout has no effect on where it appears.
        CollectibleDetailDialog(
            def = def,
            copies = copies,
            shinyCopies = shiny,
            onDismiss = { selected = null },
        )
    }
}

/** Compact pill that flips between earned (gold) and locked (muted) states. */
@Composable
private fun MilestoneChip(
    milestone: com.ixralix.core.domain.engine.CollectiblesEngine.Milestone,
    earned: Boolean,
    modifier: Modifier = Modifier,
) {
    // Earned chips get a translucent gold fill (18% alpha) and a stronger gold border (60%);
    // locked chips fall back to the plain surface and border colours.
    val bg = if (earned) primaryGold.copy(alpha = 0.18f) else darkSurface
    val fg = if (earned) primaryGold else textMuted
    val border = if (earned) primaryGold.copy(alpha = 0.6f) else darkBorder
    // The incoming modifier leads the chain, so the caller's `weight(1f)` sets the size before
    // background, border and padding are applied.
    Box(
        modifier = modifier
            .background(color = bg, shape = RoundedCornerShape(4.dp))
            .border(1.dp, border, RoundedCornerShape(4.dp))
            .padding(horizontal = 2.dp, vertical = 3.dp),
        contentAlignment = Alignment.Center,
    ) {
        // At 7sp and a single line, longer labels are cut with an ellipsis instead of growing the
        // chip's height.
        Text(
            milestone.label,
            color = fg,
            fontSize = 7.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Museum exhibit card. Owned cells glow in their type colour (gold for
 * trophies, cyan for artifacts); undiscovered cells render as ghosted
 * silhouettes so the player still reads the cell. Tapping opens the detail
 * dialog.
 */
@Composable
private fun CollectibleCard(
    def: CollectibleDef,
    copies: Long,
    shinyCopies: Long,
    onClick: () -> Unit,
) {
    // Either count alone is enough, so an entry held only as shiny copies still renders as owned.
    val owned = copies > 0L || shinyCopies > 0L
    // The boss-item flag alone picks the accent, and the frame, gradient, icon tint and count text
    // all take their colour from it.
    val accent = if (def.isBossItem) accentCyan else primaryGold
    // Ornate gold/cyan frame so the museum perimeter reads as a structural
    // feature rather than a list.
    val frame = if (owned) accent.copy(alpha = 0.7f) else slateBorder.copy(alpha = 0.5f)
    // Owned cards get a three-stop radial gradient tinted by the accent; unowned cards get a
    // dimmer two-stop slate gradient.
    val baseBg = if (owned)
        Brush.radialGradient(
            listOf(
                accent.copy(alpha = 0.25f),
                slateDark.copy(alpha = 0.95f),
                Color(0xFF05070E),
            ),
        )
    else
        Brush.radialGradient(
            listOf(
                slateSurface.copy(alpha = 0.35f),
                Color(0xFF090D1A).copy(alpha = 0.9f),
            ),
        )
    // `clip` comes before `background` so the gradient follows the rounded corners. `clickable`
    // sits before `padding`, so the whole card, including its padded edge, is the tap target.
    Column(
        Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(brush = baseBg)
            .border(1.2.dp, frame, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // TopEnd alignment stacks the shiny badge over the sprite's upper-right corner instead of
        // placing it beside the sprite.
        Box(contentAlignment = Alignment.TopEnd) {
            // `idFor` returns a nullable resource id; a null result sends rendering to the
            // trophy/crown icon branch below.
            val spriteRes = SpriteRegistry.idFor(def.enemySpriteName)
            if (spriteRes != null) {
                Image(
                    painter = painterResource(spriteRes),
                    contentDescription = def.name,
                    modifier = Modifier
                        .size(56.dp)
                        .alpha(if (owned) 1f else 0.3f),
                    colorFilter = if (owned) null
                                  else ColorFilter.colorMatrix(
                                      ColorMatrix().apply {
                                          // A saturation of 0 turns the sprite grayscale, and
                                          // together with 0.3 alpha this produces the ghosted look
                                          // for unowned entries.
                                          setToSaturation(0f)
                                      }
                                  ),
                )
            } else {
                // Drawn at 34dp instead of the sprite's 56dp, so cards without a sprite are
                // shorter.
                Icon(
                    imageVector = if (def.isBossItem) MmIcons.Crown else MmIcons.Trophy,
                    contentDescription = null,
                    modifier = Modifier
                        .size(34.dp)
                        .alpha(if (owned) 1f else 0.3f),
                    tint = accent,
                )
            }
            // Depends only on the shiny count, so the badge also appears on cards that hold shiny
            // copies but no regular ones.
            if (shinyCopies > 0L) {
                // Inline shiny badge so museum cards visibly read "this owns a
                // shiny copy" without forcing the player to open the detail
                // dialog.
                Icon(
                    imageVector = MmIcons.Sparkle,
                    contentDescription = "shiny",
                    modifier = Modifier.size(14.dp),
                    tint = accentCyanLight,
                )
            }
        }
        Spacer(Modifier.height(4.dp))
        // Undiscovered entries render as ghosted "???" so the player sees a
        // hole in the museum, not just a label they can't read.
        Text(
            if (owned) def.name else "???",
            color = if (owned) Color.White else textMuted,
            fontSize = 8.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        // For owned cards the counts read like "×3 · 1" plus a star when there is one shiny copy,
        // and "×0 · 2" when only shiny copies are held. Unowned cards instead show tier and enemy,
        // e.g. "T2 · <enemyName>".
        if (owned) {
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    "×$copies",
                    color = accent,
                    fontSize = 7.5.sp,
                    fontWeight = FontWeight.Bold,
                )
                if (shinyCopies > 0L) {
                    Text(
                        " · $shinyCopies",
                        color = accent,
                        fontSize = 7.5.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Spacer(Modifier.width(1.dp))
                    Icon(
                        MmIcons.Star,
                        contentDescription = "Shiny",
                        modifier = Modifier.size(7.dp),
                        tint = accent,
                    )
                }
            }
        } else {
            // Tease the source so the player knows *what* they need to kill.
            Text(
                "T${def.tier} · ${def.enemyName}",
                color = textMuted.copy(alpha = 0.6f),
                fontSize = 7.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Shows one definition in a modal with its header, ownership row, optional shrine and relic
 * blocks, and bonus lines. Each block is added only when its source field is non-null or
 * non-empty, so the dialog's height depends on the definition.
 */
@Composable
private fun CollectibleDetailDialog(
    def: CollectibleDef,
    copies: Long,
    shinyCopies: Long,
    onDismiss: () -> Unit,
) {
    // Uses the same ownership and accent rules as `CollectibleCard`, so a card and its dialog
    // always agree on colour and on whether the name is revealed.
    val owned = copies > 0L || shinyCopies > 0L
    val accent = if (def.isBossItem) accentCyan else primaryGold
    // Compose calls `onDismissRequest` on a back press or an outside tap by default, and the CLOSE
    // box calls the same callback, so every way out clears `selected` in the panel.
    Dialog(onDismissRequest = onDismiss) {
        // `verticalScroll` lets tall content, such as a long bonus list, scroll inside the dialog;
        // clipping first keeps the scrolled content inside the rounded frame.
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(forgeSurfaceDark)
                .border(1.5.dp, accent.copy(alpha = 0.7f), RoundedCornerShape(12.dp))
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Header row — sprite + name + type badge. Mirrors the grid card
            // but bigger for legibility.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // Same lookup and fallback as the grid card, at a slightly smaller 52dp sprite and
                // a larger 40dp icon.
                val spriteRes = SpriteRegistry.idFor(def.enemySpriteName)
                if (spriteRes != null) {
                    Image(
                        painter = painterResource(spriteRes),
                        contentDescription = def.name,
                        modifier = Modifier.size(52.dp).alpha(if (owned) 1f else 0.3f),
                        colorFilter = if (owned) null
                                      else ColorFilter.colorMatrix(
                                          ColorMatrix().apply {
                                              setToSaturation(0f)
                                          }
                                      ),
                    )
                } else {
                    Icon(
                        imageVector = if (def.isBossItem) MmIcons.Crown else MmIcons.Trophy,
                        contentDescription = null,
                        modifier = Modifier.size(40.dp).alpha(if (owned) 1f else 0.3f),
                        tint = accent,
                    )
                }
                Spacer(Modifier.height(0.dp))
                // The 12dp start padding on this column is what separates the text from the sprite
                // horizontally.
                Column(Modifier.padding(start = 12.dp)) {
                    // Only the name is hidden for unowned entries; the type line, tier and
                    // dropping enemy below are always shown.
                    Text(
                        if (owned) def.name else "Undiscovered",
                        color = accent,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Black,
                    )
                    Text(
                        if (def.isBossItem) "Crown Artifact · Tier ${def.tier}"
                        else "Trophy · Tier ${def.tier}",
                        color = textMuted,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        "Dropped by ${def.enemyName}",
                        color = textMuted,
                        fontSize = 9.sp,
                    )
                }
            }
            // With 2 copies and 1 shiny this shows "×2   ·   1 shiny"; with no copies of either
            // kind it shows "Not yet collected".
            Spacer(Modifier.height(10.dp))
            // Status row — ownership + shiny tally.
            DetailRow(
                label = "Owned",
                value = if (owned) "×$copies" + (if (shinyCopies > 0L) "   ·   $shinyCopies shiny" else "") else "Not yet collected",
            )
            // Passive skill block — shown only when the def carries one.
            val passive = def.passiveSkill
            // `isTap` on the effect type picks both the title and its colour: amber "SHRINE · TAP"
            // for tap effects, rose "SHRINE · COMBAT" for all others.
            if (passive != null) {
                Spacer(Modifier.height(10.dp))
                val tapSource = passive.effectType.isTap
                val title = if (tapSource) "SHRINE · TAP" else "SHRINE · COMBAT"
                val titleColor = if (tapSource) accentAmber else Color(0xFFF43F5E)
                Text(title, color = titleColor, fontSize = 9.sp, fontWeight = FontWeight.Black)
                Text(passive.name, color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                Text(passive.description, color = textSlateLight, fontSize = 9.sp)
            }
            // Checked separately from the passive skill, so a definition carrying both shows a
            // shrine block followed by a relic block.
            val unlock = def.unlockFeature
            if (unlock != null) {
                Spacer(Modifier.height(10.dp))
                Text("RELIC", color = Color(0xFF0284C7), fontSize = 9.sp, fontWeight = FontWeight.Black)
                Text(unlock.name, color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                Text(unlock.description, color = textSlateLight, fontSize = 9.sp)
            }
            // Milestone bonus block — what copying more amplifies.
            // An empty list means every bonus field is neutral, and the whole museum bonus section
            // is then left out.
            val bonusRows = milestoneLines(def.milestoneBonus)
            // The header says "per copy tiers", but the lines below come straight from the bonus
            // fields and are not scaled by the copy count.
            if (bonusRows.isNotEmpty()) {
                Spacer(Modifier.height(10.dp))
                Text(
                    "MUSEUM BONUS (per copy tiers)",
                    color = primaryGold,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Black,
                )
                // Lines keep the order `milestoneLines` produced, each with a bullet prefix.
                bonusRows.forEach { line ->
                    Text(
                        "• $line",
                        color = textSlateLight,
                        fontSize = 9.sp,
                    )
                }
            }
            Spacer(Modifier.height(6.dp))
            Text(
                "Collecting unique entries fills the museum milestone track.",
                color = textMuted,
                fontSize = 8.sp,
            )
            Spacer(Modifier.height(12.dp))
            // A plain clickable box rather than a button, tinted with the accent at 85% alpha; it
            // calls the same `onDismiss` as the dialog's dismiss request.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(30.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(accent.copy(alpha = 0.85f))
                    .clickable(onClick = onDismiss),
                contentAlignment = Alignment.Center,
            ) {
                Text("CLOSE", color = Color.Black, fontSize = 10.sp, fontWeight = FontWeight.Black)
            }
        }
    }
}

/**
 * `SpaceBetween` pins the label to the left edge and the value to the right, whatever their
 * lengths.
 */
@Composable
private fun DetailRow(label: String, value: String) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(label, color = textMuted, fontSize = 9.sp, fontWeight = FontWeight.Bold)
        Text(value, color = Color.White, fontSize = 9.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Turns a multiplier into a percentage gain, rounded to a tenth of a percent: 1.25 gives "+25%",
 * 1.005 gives "+0.5%".
 */
private fun formatMult(v: Double): String = formatFrac(v - 1.0)
/**
 * The value is multiplied by 1000, rounded to an integer and divided by 10 to keep one decimal,
 * then a trailing ".0" is dropped. For example 0.25 gives 250, then 25.0, then "+25%", while 0.005
 * gives 5, then 0.5, then "+0.5%". `roundToInt` throws on NaN.
 */
private fun formatFrac(v: Double): String = "+${((v * 1000).roundToInt() / 10.0).toString().removeSuffix(".0")}%"

/**
 * Enumerate the non-neutral multiplier fields of [b] as human-readable lines for
 * the detail dialog. Order is stable so two identical bonuses read the same.
 */
private fun milestoneLines(b: MilestoneBonus): List<String> {
    // Lines are added in a fixed field order, so the order never depends on the values.
    val out = mutableListOf<String>()
    // The multiplier fields are neutral at exactly 1.0 and are compared with exact equality, so
    // even a tiny deviation such as 1.0001 produces a line (shown as "+0%").
    if (b.atkMult != 1.0)       out += "${formatMult(b.atkMult)} ATK"
    if (b.defMult != 1.0)       out += "${formatMult(b.defMult)} DEF"
    if (b.hpMult != 1.0)        out += "${formatMult(b.hpMult)} HP"
    if (b.goldMult != 1.0)      out += "${formatMult(b.goldMult)} Gold"
    if (b.xpMult != 1.0)        out += "${formatMult(b.xpMult)} XP"
    if (b.shardsMult != 1.0)    out += "${formatMult(b.shardsMult)} Shards"
    if (b.allStatsMult != 1.0)  out += "${formatMult(b.allStatsMult)} All Stats"
    // Luck is rounded to a whole number, e.g. 2.6 gives "+3 Luck". Because the check is against
    // 0.0 before rounding, 0.4 still yields "+0 Luck".
    if (b.luckBonus != 0.0)     out += "+${b.luckBonus.roundToInt()} Luck"
    // These additive fields are neutral at 0.0 and already fractions, so they go to `formatFrac`
    // directly: a crit rate of 0.05 reads "+5% Crit Rate".
    if (b.critRate != 0.0)      out += "${formatFrac(b.critRate)} Crit Rate"
    if (b.critDmg != 0.0)       out += "${formatFrac(b.critDmg)} Crit Dmg"
    if (b.atkSpeed != 0.0)      out += "${formatFrac(b.atkSpeed)} Atk Speed"
    if (b.armorPen != 0.0)      out += "${formatFrac(b.armorPen)} Armor Pen"
    // Every line before the paired lists is checked one field at a time; the paired lists below
    // apply the same rule to a group of fields in a loop.
    if (b.dropRate != 0.0)      out += "${formatFrac(b.dropRate)} Drop Rate"
    // The fields the collectible catalog sets: multipliers first, then additive amounts.
    listOf(
        b.tapDamage to "Tap Damage", b.idleDps to "Idle DPS", b.offlineProduction to "Offline Production", b.shardYield to "Shard Yield",
        b.goldYield to "Gold Yield", b.chestLuckBonus to "Chest Luck", b.tapMultiplicative to "Tap Multiplier",
    ).forEach { (v, label) -> if (v != 1.0) out += "${formatMult(v)} $label" }
    // Like luck, the stage boost is rounded to a whole number, so 3.0 reads "+3 Stage Boost".
    if (b.stagesBoostAmount != 0.0) out += "+${b.stagesBoostAmount.roundToInt()} Stage Boost"
    // Unlike the earlier pair group, which is neutral at 1.0 and formatted with `formatMult`,
    // these fields are neutral at 0.0 and formatted with `formatFrac`, so a flat damage of 0.1
    // reads "+10% Flat Damage".
    listOf(
        b.idleMultiplicative to "Idle Multiplier", b.shardMultiplicative to "Shard Multiplier", b.flatDamage to "Flat Damage",
        b.flatDps to "Flat DPS", b.goldMultiplicative to "Gold Multiplier",
    ).forEach { (v, label) -> if (v != 0.0) out += "${formatFrac(v)} $label" }
    // Returns an empty list when every field is neutral, which makes the dialog skip the museum
    // bonus header entirely.
    return out
}
