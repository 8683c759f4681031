/*
 * Shows a blocking dialog that summarizes what an OfflineWelcome holds after time away.
 * OfflineWelcomeModal reads the record from top to bottom: the time away, the efficiency percent,
 * one EarningRow for each positive currency, a capped list of banked resources, any Prismatic
 * gear, and then warning panels for a full store, unpaid deployments or an empty idle bank.
 * Private helpers build each panel, and formatTimeAway and formatCompact turn raw numbers into
 * text. The dialog ignores dismiss requests, so onClaim is the only way the caller hears back from
 * it.
 */
package com.ixralix.app.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.ixralix.core.data.idle.OfflineWelcome
import com.ixralix.core.designsystem.R
import com.ixralix.core.designsystem.icon.MmIcons
import com.ixralix.core.designsystem.theme.accentCrimson
import com.ixralix.core.designsystem.theme.accentCyan
import com.ixralix.core.designsystem.theme.accentGreen
import com.ixralix.core.designsystem.theme.accentOrange
import com.ixralix.core.designsystem.theme.accentPurple
import com.ixralix.core.designsystem.theme.colorEpic
import com.ixralix.core.designsystem.theme.colorLegendary
import com.ixralix.core.designsystem.theme.colorPrismatic
import com.ixralix.core.designsystem.theme.colorRare
import com.ixralix.core.designsystem.theme.darkBorder
import com.ixralix.core.designsystem.theme.darkSurface
import com.ixralix.core.designsystem.theme.primaryGold
import com.ixralix.core.designsystem.theme.textMuted
import com.ixralix.core.domain.math.CombatMath
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.Rarity
import com.ixralix.core.domain.sidegames.ResourceNaming

/**
 * Caps how many banked resource lines get their own row. With 6 lines, the first 4 are shown and a
 * muted "and 2 more resources" line follows.
 */
private const val MAX_RESOURCE_ROWS = 4

/**
 * Caps the Prismatic item rows. With 13 items, 10 rows are drawn, the header still reads "13
 * total", and a "+3 more" banner covers the rest.
 */
private const val MAX_PRISMATIC_EQUIPMENT_ROWS = 10

// Displays the summary of rewards and progress made while the player was offline.
@Composable
fun OfflineWelcomeModal(
    welcome: OfflineWelcome,
    onClaim: () -> Unit
) {
    // The dismiss lambda is empty, so a back press or a tap outside leaves the dialog open.
    // Closing it is up to the caller, which only hears back through onClaim.
    Dialog(onDismissRequest = { /* Must click claim */ }) {
        // The border and the Surface share the same 10dp rounded shape, so the cyan outline
        // follows the clipped corners.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .border(2.dp, accentCyan, RoundedCornerShape(10.dp)),
            shape = RoundedCornerShape(10.dp),
            color = darkSurface
        ) {
            // heightIn comes before verticalScroll, so the scroll viewport is capped at 560dp and
            // a long summary scrolls inside the dialog instead of growing past it. padding comes
            // after the scroll, so the 20dp inset scrolls with the content.
            Column(
                modifier = Modifier
                    .heightIn(max = 560.dp)
                    .verticalScroll(rememberScrollState())
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Icon
                Icon(MmIcons.Moon, contentDescription = null, modifier = Modifier.size(38.dp), tint = accentCyan)
                
                // Headers
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        text = "WELCOME BACK, HERO!",
                        color = accentCyan,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Black,
                        letterSpacing = 1.sp
                    )
                    Spacer(Modifier.height(3.dp))
                    // The two Texts sit in a Row so the duration can be bold and white while the
                    // lead-in stays muted. The efficiency row below shows the multiplier times
                    // 100, cut by toInt, so 0.755 shows as "75%".
                    Row {
                        Text("You were idle for ", color = textMuted, fontSize = 12.sp)
                        // formatTimeAway only turns awaySeconds into "h m s" text, for example
                        // 3725 becomes "1h 2m 5s".
                        Text(formatTimeAway(welcome.awaySeconds), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    }
                }
                
                // Efficiency info
                InfoRow(
                    "Idle Efficiency Rate:",
                    "${(welcome.idleEfficiencyMultiplier * 100).toInt()}%",
                    accentCrimson
                )
                
                // Earnings breakdowns
                if (welcome.goldEarned > InfinityValue.ZERO) {
                    // Gold, EXP and shards are compared against InfinityValue.ZERO with a strict
                    // greater-than, so a zero amount hides its row rather than showing "+0".
                    EarningRow("Gold Earned", "+${welcome.goldEarned.format()}", primaryGold, spriteRes = R.drawable.spr_curr_standalone_gold)
                }
                if (welcome.expEarned > InfinityValue.ZERO) {
                    EarningRow("EXP Gained", "+${welcome.expEarned.format()}", accentCyan, spriteRes = R.drawable.spr_stat_standalone_exp)
                }
                if (welcome.shardsEarned > InfinityValue.ZERO) {
                    EarningRow("Shards Earned", "+${welcome.shardsEarned.format()}", accentPurple, spriteRes = R.drawable.spr_curr_standalone_shards)
                }
                // Side-game income and stardust.
                if (welcome.sideGameGoldEarned.isPositive) {
                    // Side-game gold reuses the gold sprite and primaryGold color, and only its
                    // "Fishing Haul" label sets it apart from the main Gold Earned row. This
                    // group, and those below, appear only when isPositive holds.
                    EarningRow("Fishing Haul", "+${welcome.sideGameGoldEarned.format()}", primaryGold, spriteRes = R.drawable.spr_curr_standalone_gold)
                }
                if (welcome.sideGameCrystalsEarned.isPositive) {
                    EarningRow("Crystals Earned", "+${welcome.sideGameCrystalsEarned.format()}", accentCyan, spriteRes = R.drawable.spr_curr_standalone_crystal)
                }
                if (welcome.stardustEarned.isPositive) {
                    EarningRow("Stardust", "+${welcome.stardustEarned.format()}", accentCyan, spriteRes = R.drawable.spr_curr_standalone_stardust)
                }
                // The Rarite chain: Rarite, Epicite, Legone and Pristone.
                if (welcome.rariteEarned.isPositive) {
                    // Each Rarite-chain row takes the rarity color of its tier, from colorRare up
                    // to colorPrismatic, along with its own sprite.
                    EarningRow("Rarite", "+${welcome.rariteEarned.format()}", colorRare, spriteRes = R.drawable.spr_curr_standalone_rarite)
                }
                if (welcome.epiciteEarned.isPositive) {
                    EarningRow("Epicite", "+${welcome.epiciteEarned.format()}", colorEpic, spriteRes = R.drawable.spr_curr_standalone_epicite)
                }
                if (welcome.legoneEarned.isPositive) {
                    EarningRow("Legone", "+${welcome.legoneEarned.format()}", colorLegendary, spriteRes = R.drawable.spr_curr_standalone_legone)
                }
                if (welcome.pristoneEarned.isPositive) {
                    EarningRow("Pristone", "+${welcome.pristoneEarned.format()}", colorPrismatic, spriteRes = R.drawable.spr_curr_standalone_pristone)
                }
                // Banked materials — one row per resource line, with the overflow
                // folded into a quiet count.
                for (line in welcome.resourcesBanked.take(MAX_RESOURCE_ROWS)) {
                    // Each row gets its name from ResourceNaming using the line's kind and tier.
                    // It passes a vector icon instead of a sprite, so EarningRow takes its
                    // tinted-icon branch with the 6dp gap.
                    EarningRow(
                        ResourceNaming.displayName(line.line.kind, line.line.tier),
                        "+${line.amount.format()}",
                        primaryGold,
                        icon = MmIcons.Pickaxe
                    )
                }
                // The overflow is negative when fewer than MAX_RESOURCE_ROWS lines were banked,
                // which is why it is checked against zero. With 5 lines the text reads "and 1 more
                // resource", without the plural s.
                val overflow = welcome.resourcesBanked.size - MAX_RESOURCE_ROWS
                if (overflow > 0) {
                    Text(
                        "and $overflow more resource${if (overflow == 1) "" else "s"}",
                        color = textMuted,
                        fontSize = 11.sp
                    )
                }

                // Special Rarity "PRISMATIC" Item Notification List
                if (welcome.equipmentLoot.any { it.rarity == Rarity.PRISMATIC }) {
                    // Only PRISMATIC items are listed, in their original loot order. Gear of other
                    // rarities gets no row in this dialog. The any() check keeps the whole section
                    // out when no Prismatic item dropped.
                    val prismaticList = welcome.equipmentLoot.filter { it.rarity == Rarity.PRISMATIC }
                    PrismaticLootSection(prismaticList)
                }

                // Side-game deployments that were paid this stretch.
                if (welcome.deployedPaid.isNotEmpty()) {
                    // All paid deployment names go into a single value text joined by ", ".
                    // InfoRow's top alignment keeps the label in place if that text wraps.
                    InfoRow(
                        "Also working:",
                        welcome.deployedPaid.joinToString(", "),
                        accentGreen
                    )
                }

                // A store filled up while the player was away.
                if (welcome.heldBackByCap.isPositive) {
                    // The whole record is passed in, because the panel needs both the held-back
                    // amount and the list of capped lines.
                    StorageFullRow(welcome)
                }

                // Deployments that could not be reached this stretch.
                if (welcome.deployedUnpaid.isNotEmpty()) {
                    // The panel only shows when at least one name is present, since it builds its
                    // sentence from the joined list.
                    UnpaidDeploymentRow(welcome.deployedUnpaid)
                }

                // The idle bank ran dry while away, so this stretch earned nothing.
                if (welcome.idleBankWasEmpty) {
                    // This is a flag, not an amount, so the panel shows whenever it is set, no
                    // matter which earnings rows appeared above.
                    IdleBankEmptyRow()
                }

                // Claim button
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(46.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(accentCyan)
                        .clickable { onClaim() },
                    contentAlignment = Alignment.Center
                ) {
                    // The whole 46dp Box is the tap target and calls onClaim. clip comes before
                    // background and clickable, so the fill and the press ripple both keep the
                    // rounded 8dp corners.
                    Text(
                        "CLAIM",
                        color = Color.Black,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Black,
                        letterSpacing = 2.sp
                    )
                }
            }
        }
    }
}

/**
 * Reports that a store topped out while the player was away, and how to make room.
 */
@Composable
private fun StorageFullRow(welcome: OfflineWelcome) {
    // An orange panel with a header row, the held-back amount on the right, and a hint line below
    // it. The same layout is reused by the idle-bank and unpaid panels.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(6.dp))
            .background(accentOrange.copy(alpha = 0.12f))
            .border(1.5.dp, accentOrange.copy(alpha = 0.8f), RoundedCornerShape(6.dp))
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(MmIcons.Depot, contentDescription = null, modifier = Modifier.size(15.dp), tint = accentOrange)
                Text("STORAGE FULL", color = accentOrange, fontSize = 12.sp, fontWeight = FontWeight.Black)
            }
            // The held-back amount shows with a leading minus and the fixed word "units", whatever
            // resource filled up.
            Text(
                "-${welcome.heldBackByCap.format()} units",
                color = accentOrange,
                fontSize = 13.sp,
                fontWeight = FontWeight.Black,
                fontFamily = FontFamily.Monospace
            )
        }
        // Only the first capped line is named, and any other capped lines are not mentioned. When
        // cappedLines is empty, naming stays null and the generic message is used.
        val shortLine = welcome.cappedLines.firstOrNull()
        val naming = shortLine?.let {
            ResourceNaming.displayName(it.kind, it.tier)
        }
        val message = if (naming != null) {
            "Your $naming store filled up. Spend stock at " +
                "Blacksmithing or Cooking to make room."
        } else {
            "A store filled up while you were away. Spend stock at " +
                "Blacksmithing or Cooking to make room."
        }
        Text(
            message,
            color = textMuted,
            fontSize = 11.sp
        )
    }
}

/** Tells the player the idle bank ran out while they were away. */
@Composable
private fun IdleBankEmptyRow() {
    // Takes no input, so its wording is fixed. It shares StorageFullRow's orange look but with
    // lighter fill and border alpha.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(6.dp))
            .background(accentOrange.copy(alpha = 0.1f))
            .border(1.5.dp, accentOrange.copy(alpha = 0.7f), RoundedCornerShape(6.dp))
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(MmIcons.Moon, contentDescription = null, modifier = Modifier.size(15.dp), tint = accentOrange)
            Text("IDLE BANK EMPTY", color = accentOrange, fontSize = 12.sp, fontWeight = FontWeight.Black)
        }
        Text(
            "You ran out of banked idle time before you got back, so this stretch " +
                "earned nothing. Idle time builds up while you play, and a fresh block " +
                "is granted each day.",
            color = textMuted,
            fontSize = 11.sp
        )
    }
}

/** Deployments that could not be paid this stretch. */
@Composable
private fun UnpaidDeploymentRow(names: List<String>) {
    // Every name is joined with ", " into one sentence. A single name reads as "X could not be
    // reached", with no change to the plural "their" wording.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(6.dp))
            .background(accentOrange.copy(alpha = 0.1f))
            .border(1.5.dp, accentOrange.copy(alpha = 0.7f), RoundedCornerShape(6.dp))
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(MmIcons.Person, contentDescription = null, modifier = Modifier.size(15.dp), tint = accentOrange)
            Text("COULD NOT REACH", color = accentOrange, fontSize = 12.sp, fontWeight = FontWeight.Black)
        }
        Text(
            "${names.joinToString(", ")} could not be reached this time, so their work " +
                "is not counted here. Nothing is lost — they are paid again next time.",
            color = textMuted,
            fontSize = 11.sp
        )
    }
}

/**
 * Puts the label on the left and the value on the right. Top alignment keeps both at the top edge
 * when a long value, such as a list of deployments, wraps onto more lines.
 */
@Composable
private fun InfoRow(label: String, value: String, valueColor: Color) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(6.dp))
            .background(Color.Black.copy(alpha = 0.25f))
            .border(1.dp, darkBorder, RoundedCornerShape(6.dp))
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(label, color = textMuted, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        Text(value, color = valueColor, fontSize = 12.sp, fontWeight = FontWeight.Black)
    }
}

/**
 * The given color tints the whole row: a 10% fill, a 70% border, and full color for the value
 * text. A sprite wins over an icon if both are passed. If neither is passed, only the label is
 * drawn, with no leading gap.
 */
@Composable
private fun EarningRow(label: String, value: String, color: Color, icon: ImageVector? = null, @DrawableRes spriteRes: Int? = null) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(6.dp))
            .background(color.copy(alpha = 0.1f))
            .border(1.5.dp, color.copy(alpha = 0.7f), RoundedCornerShape(6.dp))
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            when {
                // Sprites are drawn untinted at 16dp with an 8dp gap, while vector icons are
                // tinted with the row color at 15dp with a 6dp gap.
                spriteRes != null -> {
                    Image(
                        painter = painterResource(spriteRes),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp)
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                }
                icon != null -> {
                    Icon(icon, contentDescription = null, modifier = Modifier.size(15.dp), tint = color)
                    Spacer(modifier = Modifier.width(6.dp))
                }
            }
            Text(label, color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
        Text(value, color = color, fontSize = 14.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace)
    }
}

/**
 * Splits whole seconds into hours, minutes and seconds, with no days. 90000 gives "25h 0m 0s".
 * Minutes are printed whenever hours are, so 3605 gives "1h 0m 5s", while 59 gives "59s" and 0
 * gives "0s". Seconds always appear.
 */
private fun formatTimeAway(totalSeconds: Long): String {
    val hrs = totalSeconds / 3600
    val mins = (totalSeconds % 3600) / 60
    val secs = totalSeconds % 60
    val sb = StringBuilder()
    if (hrs > 0) sb.append("${hrs}h ")
    if (mins > 0 || hrs > 0) sb.append("${mins}m ")
    sb.append("${secs}s")
    return sb.toString()
}

/**
 * Compact number formatting via CombatMath.
 */
private fun formatCompact(value: Double): String = CombatMath.formatNumber(value)

// Renders the Prismatic gear drops of the welcome summary: up to
// MAX_PRISMATIC_EQUIPMENT_ROWS items with level, slot and primary stat,
// and a "+N more" line for the rest.
@Composable
private fun PrismaticLootSection(items: List<EquipmentItem>) {
    // shown holds at most MAX_PRISMATIC_EQUIPMENT_ROWS items, and overflow counts the ones left
    // out. The overflow is never negative, because take never returns more items than the list
    // holds.
    val shown = items.take(MAX_PRISMATIC_EQUIPMENT_ROWS)
    val overflow = items.size - shown.size
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(colorPrismatic.copy(alpha = 0.08f))
            .border(1.5.dp, colorPrismatic.copy(alpha = 0.6f), RoundedCornerShape(8.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(MmIcons.Sparkle, contentDescription = null, modifier = Modifier.size(16.dp), tint = colorPrismatic)
                Text("PRISMATIC GEAR DROPS", color = colorPrismatic, fontSize = 12.sp, fontWeight = FontWeight.Black, letterSpacing = 1.sp)
            }
            // The header counts every Prismatic item, including those cut off below, so it matches
            // the total of shown rows plus the "+N more" banner.
            Text("${items.size} total", color = textMuted, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        }

        shown.forEach { item ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(6.dp))
                    .background(Color.Black.copy(alpha = 0.35f))
                    .border(1.dp, colorPrismatic.copy(alpha = 0.3f), RoundedCornerShape(6.dp))
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the icon and name block all the width that remains, which keeps
                // the stat text pinned to the right edge. The name's maxLines = 1 stops a long
                // name from making the row taller.
                Row(modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        modifier = Modifier
                            .size(26.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(colorPrismatic.copy(alpha = 0.2f))
                            .border(1.dp, colorPrismatic, RoundedCornerShape(4.dp)),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(MmIcons.Sparkle, contentDescription = null, modifier = Modifier.size(14.dp), tint = colorPrismatic)
                    }
                    Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
                        Text(
                            item.name,
                            color = colorPrismatic,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Black,
                            maxLines = 1
                        )
                        // Shows the item's base level and the display name of its primary slot
                        // beneath the name.
                        Text(
                            "Lv. ${item.baseLevel} ${item.primarySlot.displayName}",
                            color = textMuted,
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
                // The primary stat's raw rating goes through formatCompact, and so through
                // CombatMath.formatNumber, before the stat's display name is added.
                Text(
                    "+${formatCompact(item.primaryBaseStat.rawRating)} ${item.primaryBaseStat.statId.displayName}",
                    color = Color.White,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace
                )
            }
        }

        // The banner only appears when items were cut off, and it tells the player that the rest
        // were still stored in Inventory.
        if (overflow > 0) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(6.dp))
                    .background(colorPrismatic.copy(alpha = 0.15f))
                    .padding(vertical = 6.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    "+$overflow more Prismatic items stored in Inventory",
                    color = colorPrismatic,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Black
                )
            }
        }
    }
}
