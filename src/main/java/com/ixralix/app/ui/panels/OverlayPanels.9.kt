package com.ixralix.app.ui.panels

import android.graphics.Color as AndroidColor
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixralix.app.di.AppContainer
import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.designsystem.R
import com.ixralix.core.designsystem.sprite.SpriteRegistry
import com.ixralix.core.designsystem.theme.accentGreen
import com.ixralix.core.designsystem.theme.accentPurple
import com.ixralix.core.designsystem.theme.forgeBorder
import com.ixralix.core.designsystem.theme.primaryGold
import com.ixralix.core.designsystem.theme.textMuted
import com.ixralix.core.domain.engine.AscensionEngine
import com.ixralix.core.domain.engine.StatBreakdownEngine
import com.ixralix.core.domain.math.CombatMath
import com.ixralix.core.domain.model.CharacterStats
import com.ixralix.core.domain.model.ContributionKind
import com.ixralix.core.domain.model.GameStatId

// Scrollable body of the stat detail panel: the crystal, power, wallet and
// per-stat sections followed by the dismiss button.
@Composable
private fun StatDetailModalContent(
    type: StatModalType,
    profile: PlayerProfileState,
    liveStats: CharacterStats,
    onDismiss: () -> Unit,
) {
    // heightIn comes before verticalScroll so the scroll viewport is capped at 520dp. Longer
    // content then scrolls inside the panel instead of growing it.
    Column(
        modifier = Modifier
            .padding(16.dp)
            .heightIn(max = 520.dp)
            .verticalScroll(rememberScrollState())
    ) {
        when (type) {
            StatModalType.Crystals -> {
                // The boost is derived from the lifetime total, not the spendable balance, so
                // spending crystals leaves both multipliers unchanged.
                val totalEarned = profile.ascensionState.totalCrystalsEarned
                val combatMult = AscensionEngine.ascensionCombatMultiplier(totalEarned)
                val passivePct = AscensionEngine.passiveMultiplierPct(profile.ascensionState)
                ModalTitle(null, "ASTRAL CRYSTALS", accentPurple, R.drawable.spr_stat_standalone_crystal_bonus)
                Spacer(Modifier.height(6.dp))
                Text("Spendable balance: " + profile.crystalBalance.format(), color = Color.White, fontSize = 11.sp)
                Text("Total ever earned: " + totalEarned.format(), color = Color.White, fontSize = 11.sp)
                Spacer(Modifier.height(6.dp))
                Text("BOOST (from total earned):", color = textMuted, fontSize = 9.sp, fontWeight = FontWeight.Black)
                Text(
                    "\u2022 \u00d7" + CombatMath.formatNumber(combatMult) + " to EVERY combat stat (prestige boost)",
                    color = accentGreen, fontSize = 10.sp
                )
                Text(
                    "\u2022 +" + CombatMath.formatNumber(passivePct) + "% passive to all stats",
                    color = accentGreen, fontSize = 10.sp
                )
                Spacer(Modifier.height(6.dp))
                Text(
                    "Spend: ascension perks & transmutes. Earn: Ascend at Stage 50+. The total-earned counter only grows and drives the boost; spending never lowers it. Crystals PERSIST and grow through every Ascension.",
                    color = textMuted, fontSize = 9.sp
                )
            }
            StatModalType.PowerLevel -> {
                ModalTitle(null, "POWER \u2014 SOURCE BREAKDOWN", primaryGold, R.drawable.spr_stat_standalone_power)
                Spacer(Modifier.height(4.dp))
                Text(
                    "Total: " + formatWebNumber(profile.equippedPowerPoints.totalPowerPoints) + " pts",
                    color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Black
                )
                // Worked example: a rating of 1500 gives 1500 ÷ 3000 = half the cap, and 3000
                // gives two thirds. Points approach the cap but never reach it.
                Text(
                    "Each stat's points = rating \u00f7 (rating + 1500) \u00d7 cap. Sum below = total.",
                    color = textMuted, fontSize = 9.sp
                )
                Spacer(Modifier.height(4.dp))
                HorizontalDivider(color = forgeBorder)
                for (id in GameStatId.entries) {
                    val points = profile.equippedPowerPoints.getPowerPoints(id)
                    // Stats with zero or negative points are skipped, so only stats that add power
                    // are listed. The listed rows still sum to the total shown above.
                    if (points <= 0.0) continue
                    val rating = profile.aggregateStats.getRating(id)
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 1.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Image(
                                painter = painterResource(SpriteRegistry.drawableForStat(id)),
                                contentDescription = null,
                                modifier = Modifier.size(13.dp)
                            )
                            Spacer(Modifier.width(4.dp))
                            Text(
                                "rating " + formatWebNumber(rating) + " \u2192 \u00d7" + formatWebNumber(id.defaultCap) + " cap",
                                color = textMuted, fontSize = 9.sp
                            )
                        }
                        Text(
                            formatWebNumber(points) + " pts",
                            color = Color(AndroidColor.parseColor(id.cardColorHex)),
                            fontSize = 9.sp, fontWeight = FontWeight.Black
                        )
                    }
                }
            }
            is StatModalType.Wallet -> {
                val (balance, info) = walletDetail(type.kind, profile)
                ModalTitle(
                    null, type.kind.display.uppercase(), primaryGold,
                    SpriteRegistry.drawableForCurrency(type.kind.name)
                )
                Spacer(Modifier.height(6.dp))
                Text("Balance: $balance", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Black)
                Spacer(Modifier.height(6.dp))
                Text("Spend: ${info.spend}", color = Color.White, fontSize = 10.sp)
                Text("Earn: ${info.earn}", color = Color.White, fontSize = 10.sp)
                Text("Ascension: ${info.persist}", color = accentGreen, fontSize = 10.sp)
            }
            is StatModalType.GameStat -> {
                val statId = type.statId
                // parseColor throws on a string it cannot read, so every cardColorHex must be a
                // valid color string. This also applies to the power rows.
                val accent = Color(AndroidColor.parseColor(statId.cardColorHex))
                // This has no keys, so the talent field is fetched once while this content stays
                // in composition and is not refreshed while the panel is open.
                val field = remember { AppContainer.gameRepository.talentField() }
                // Re-sampled only when the active buffs change.
                val nowMs = remember(profile.activeBuffs) { System.currentTimeMillis() }
                val level = liveStats.level
                // The breakdown is rebuilt whenever the profile, the level or the buff timestamp
                // changes. The inner call reads liveStats.level, which is the same value as the
                // level key. getValue throws if compute returns no entry for statId, so compute
                // must cover every stat this panel can open on.
                val breakdown = remember(profile, level, nowMs) {
                    StatBreakdownEngine.compute(buildBreakdownInputs(profile, liveStats.level, field, nowMs))
                        .getValue(statId)
                }
                ModalTitle(null, statId.displayName.uppercase(), accent, SpriteRegistry.drawableForStat(statId))
                Spacer(Modifier.height(4.dp))
                Text(
                    "Effect: " + formatEffect(breakdown),
                    color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Black
                )
                Text(
                    "Rating: " + formatWebNumber(breakdown.finalRating) + "   \u00b7   Power: " +
                        formatWebNumber(profile.equippedPowerPoints.getPowerPoints(statId)) + " pts",
                    color = primaryGold, fontSize = 10.sp
                )
                Spacer(Modifier.height(4.dp))
                HorizontalDivider(color = forgeBorder)
                // These two filters split the contributions by kind, so each contribution lands in
                // exactly one list. Multipliers are kept out of the rating fold and listed in
                // their own section.
                val sources = breakdown.contributions.filter { it.kind != ContributionKind.EFFECT_MULTIPLIER }
                val multipliers = breakdown.contributions.filter { it.kind == ContributionKind.EFFECT_MULTIPLIER }
                Text(
                    "SOURCES  \u2014  fold: (base + adds) \u00d7 mults + flats",
                    color = textMuted, fontSize = 8.sp, fontWeight = FontWeight.Black
                )
                // Sources can be empty while multipliers are not, so this hint can appear above a
                // populated multiplier section.
                if (sources.isEmpty()) {
                    Text(
                        "No sources yet \u2014 equip gear, allocate talents, ascend\u2026",
                        color = textMuted, fontSize = 9.sp
                    )
                }
                for (contribution in sources) {
                    SourceRow(contribution.source, contribution.label, contributionValue(contribution), accent)
                }
                // The combat section appears only when at least one EFFECT_MULTIPLIER contribution
                // exists, so a stat with none shows just its sources and formula.
                if (multipliers.isNotEmpty()) {
                    val combatMult = breakdown.combatMultiplier()
                    Spacer(Modifier.height(4.dp))
                    HorizontalDivider(color = forgeBorder)
                    Text(
                        "APPLIED AT COMBAT / PAYOUT  \u2014  \u00d7" + combatMult.format1() + " on effect",
                        color = textMuted, fontSize = 8.sp, fontWeight = FontWeight.Black
                    )
                    for (contribution in multipliers) {
                        SourceRow(
                            contribution.source, contribution.label,
                            "\u00d7" + contribution.value.format1(), accentGreen
                        )
                    }
                    // Worked example: an effect of 10 with a combat multiplier of 1.5 reads about
                    // 15. The sign is approximate because only format1 output is shown.
                    Text(
                        "Effective \u2248 " + formatEffect(breakdown) + " \u00d7 " + combatMult.format1(),
                        color = accentGreen, fontSize = 9.sp, fontWeight = FontWeight.Black
                    )
                }
                Spacer(Modifier.height(6.dp))
                Text(statFormula(statId), color = textMuted, fontSize = 9.sp)
            }
        }
        // The Close button sits outside the when, so every modal type gets it. Because it is
        // inside the scrolling column, a long breakdown pushes it below the fold.
        Spacer(Modifier.height(14.dp))
        Button(
            onClick = onDismiss,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF33354A))
        ) {
            Text("Close")
        }
    }
}
