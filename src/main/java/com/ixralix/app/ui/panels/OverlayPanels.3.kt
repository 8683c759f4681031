package com.ixralix.app.ui.panels

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.designsystem.R
import com.ixralix.core.designsystem.theme.accentCyan
import com.ixralix.core.designsystem.theme.accentPurple
import com.ixralix.core.designsystem.theme.forgeBorder
import com.ixralix.core.designsystem.theme.primaryGold
import com.ixralix.core.domain.engine.AscensionEngine
import com.ixralix.core.domain.engine.TalentEngine
import com.ixralix.core.domain.math.CombatMath
import com.ixralix.core.domain.model.CharacterStats
import com.ixralix.core.domain.model.GameStatId

/**
 * Scrollable stats panel: header stat boxes, level / SP / XP row, currency grid
 * and stat cards. Every value reads from the profile state passed in; tapping an
 * entry opens its detail modal.
 */
@Composable
fun StatsPanelBody(
    profile: PlayerProfileState,
    liveStats: CharacterStats = profile.playerStats,
    modifier: Modifier = Modifier,
) {
    // Null means no modal is open. Every card or box tap replaces it with that entry's type, and
    // dismissing the modal sets it back to null.
    var activeModalStat by remember { mutableStateOf<StatModalType?>(null) }
    val scrollState = rememberScrollState()

    // Everything in this Column scrolls together. Sibling boxes use weight(1f) so each row splits
    // its width equally.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
            .padding(horizontal = 6.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // 1. TOP HEADER STAT SQUARES ROW
        val ascMult = AscensionEngine.ascensionCombatMultiplier(profile.ascensionState.totalCrystalsEarned)
        val passiveBonusPct = AscensionEngine.passiveMultiplierPct(profile.ascensionState)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The multiplier is derived from lifetime crystals earned. The passive percentage is
            // derived from the whole ascension state, so the two parts can move independently.
            HeaderStatBox(
                label = "CRYSTAL BONUS",
                iconRes = R.drawable.spr_stat_standalone_crystal_bonus,
                value = "×${CombatMath.formatNumber(ascMult)} · +${CombatMath.formatNumber(passiveBonusPct)}%",
                color = accentPurple,
                onClick = { activeModalStat = StatModalType.SimpleInfo("CRYSTAL BONUS") },
                modifier = Modifier.weight(1f)
            )
            HeaderStatBox(
                label = "TOTAL POWER",
                iconRes = R.drawable.spr_stat_standalone_power,
                value = formatWebNumber(profile.equippedPowerPoints.totalPowerPoints),
                color = primaryGold,
                onClick = { activeModalStat = StatModalType.SimpleInfo("TOTAL POWER") },
                modifier = Modifier.weight(1f)
            )
        }

        // 2. LEVEL BADGE, SP AND XP ROW
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .background(Color(0xFF161726), RoundedCornerShape(4.dp))
                    .border(1.dp, Color(0xFF6B46C1), RoundedCornerShape(4.dp))
                    .padding(horizontal = 8.dp, vertical = 2.dp)
            ) {
                // Level and XP read from liveStats, which defaults to profile.playerStats. A
                // caller can pass other stats without changing the currency or talent values,
                // which always come from profile.
                Text("LEVEL ${liveStats.level}", color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Black)
            }
            // Earned SP mixes two sources: the highest stage comes from the profile, while the
            // level comes from liveStats. Spent SP depends only on the talent tree.
            val totalSP = TalentEngine.earnedPoints(profile.playerMaxStage, liveStats.level)
            val spentSP = TalentEngine.spentPoints(profile.talentTreeState)
            // Available SP is earned minus spent. For example, 12 earned and 5 spent shows "7 / 12
            // SP".
            Text("${totalSP - spentSP} / $totalSP SP", color = accentCyan, fontSize = 9.sp, fontWeight = FontWeight.Bold)

            // intoLevel and levelCap describe progress within the current level only, not lifetime
            // EXP.
            val xpProgress = CombatMath.xpProgressInLevel(liveStats.exp)
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Image(
                    painter = painterResource(id = R.drawable.spr_stat_standalone_exp),
                    contentDescription = "EXP",
                    modifier = Modifier.size(11.dp)
                )
                Spacer(modifier = Modifier.width(3.dp))
                Text("${formatWebNumber(xpProgress.intoLevel)} / ${formatWebNumber(xpProgress.levelCap)} XP", color = Color.White, fontSize = 9.sp, fontWeight = FontWeight.Bold)
            }
        }

        // Exp bar
        val xpProgressFraction = CombatMath.xpProgressInLevel(liveStats.exp).fraction
        // The bar recomputes the same level progress as the text row above and shows only its
        // fraction.
        LinearProgressIndicator(
            progress = { xpProgressFraction },
            modifier = Modifier
                .fillMaxWidth()
                .height(5.dp)
                .clip(RoundedCornerShape(3.dp)),
            color = primaryGold,
            trackColor = forgeBorder
        )

        // This adds to the Column's 2.dp spacedBy on each side, giving a 6.dp gap here (2 + 2 +
        // 2).
        Spacer(modifier = Modifier.height(2.dp))

        // 3. TWO-ROW CURRENCY GRID (4 Boxes Per Row)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(3.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Only gold is passed through noDecimal, so its formatted balance is shown without a
            // fractional part. The modal title "GOLD COINS" is deliberately distinct from the box
            // label, and the same holds for the other boxes.
            WalletBox(
                label = "GOLD",
                iconRes = R.drawable.spr_curr_standalone_gold,
                value = noDecimal(profile.goldBalance.format()),
                color = primaryGold,
                onClick = { activeModalStat = StatModalType.SimpleInfo("GOLD COINS") },
                modifier = Modifier.weight(1f)
            )
            WalletBox(
                label = "SHARDS",
                iconRes = R.drawable.spr_curr_standalone_shards,
                value = profile.shardBalance.format(),
                color = accentPurple,
                onClick = { activeModalStat = StatModalType.SimpleInfo("MYSTERY SHARDS") },
                modifier = Modifier.weight(1f)
            )
            WalletBox(
                label = "DUST",
                iconRes = R.drawable.spr_curr_standalone_stardust,
                value = profile.astralState.stardust.format(),
                color = accentCyan,
                onClick = { activeModalStat = StatModalType.SimpleInfo("STARDUST") },
                modifier = Modifier.weight(1f)
            )
            WalletBox(
                label = "CRYSTAL",
                iconRes = R.drawable.spr_curr_standalone_crystal,
                value = profile.crystalBalance.format(),
                color = accentPurple,
                onClick = { activeModalStat = StatModalType.SimpleInfo("CRYSTALS") },
                modifier = Modifier.weight(1f)
            )
        }

        Spacer(modifier = Modifier.height(2.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(3.dp),
            verticalAlignment = Alignment.Top
        ) {
            // This row formats raw balances with formatWebNumber, while the row above calls
            // format() on each balance object.
            WalletBox(
                label = "RARITE",
                iconRes = R.drawable.spr_curr_standalone_rarite,
                value = formatWebNumber(profile.rariteBalance),
                color = Color(0xFF2196F3),
                onClick = { activeModalStat = StatModalType.SimpleInfo("RARITE") },
                modifier = Modifier.weight(1f)
            )
            WalletBox(
                label = "EPICITE",
                iconRes = R.drawable.spr_curr_standalone_epicite,
                value = formatWebNumber(profile.epiciteBalance),
                color = Color(0xFF9C27B0),
                onClick = { activeModalStat = StatModalType.SimpleInfo("EPICITE") },
                modifier = Modifier.weight(1f)
            )
            WalletBox(
                label = "LEGONE",
                iconRes = R.drawable.spr_curr_standalone_legone,
                value = formatWebNumber(profile.legoneBalance),
                color = primaryGold,
                onClick = { activeModalStat = StatModalType.SimpleInfo("LEGONE") },
                modifier = Modifier.weight(1f)
            )
            WalletBox(
                label = "PRISTONE",
                iconRes = R.drawable.spr_curr_standalone_pristone,
                value = formatWebNumber(profile.pristoneBalance),
                color = accentCyan,
                onClick = { activeModalStat = StatModalType.SimpleInfo("PRISTONE") },
                modifier = Modifier.weight(1f)
            )
        }

        // Together with spacedBy, this gives a 7.dp gap before the stat cards (2 + 3 + 2).
        Spacer(modifier = Modifier.height(3.dp))

        // 4. TWO COLUMN CHARACTER STAT CARDS
        val statPairs = listOf(
            StatModalType.GameStat(GameStatId.ATTACK) to StatModalType.GameStat(GameStatId.DEFENCE),
            StatModalType.GameStat(GameStatId.VITALITY) to StatModalType.GameStat(GameStatId.ATK_SPEED),
            StatModalType.GameStat(GameStatId.CRITICAL_RATE) to StatModalType.GameStat(GameStatId.CRIT_DAMAGE),
            StatModalType.GameStat(GameStatId.ACCURACY) to StatModalType.GameStat(GameStatId.CRIT_DEFENCE),
            StatModalType.GameStat(GameStatId.PENETRATION) to StatModalType.GameStat(GameStatId.DODGE),
            StatModalType.GameStat(GameStatId.VAMP) to StatModalType.GameStat(GameStatId.REGEN),
            StatModalType.GameStat(GameStatId.RESISTANCE) to StatModalType.GameStat(GameStatId.THORNS),
            StatModalType.GameStat(GameStatId.GOLD_BOOST) to StatModalType.GameStat(GameStatId.EXP_BOOST),
            StatModalType.GameStat(GameStatId.SHARD_BOOST) to StatModalType.GameStat(GameStatId.DROP_RATE),
            StatModalType.GameStat(GameStatId.LUCK) to StatModalType.GameStat(GameStatId.IDLE_EFF)
        )

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            // Each pair renders as one row, with the first stat on the left and the second on the
            // right. List order therefore fixes the layout: 10 pairs give 10 rows and 20 cards.
            for ((left, right) in statPairs) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // The click lambda captures this pair's own modal type, so the modal opened
                    // always matches the tapped card.
                    WebStatCard(
                        modalType = left,
                        profile = profile,
                        liveStats = liveStats,
                        onClick = { activeModalStat = left },
                        modifier = Modifier.weight(1f)
                    )
                    WebStatCard(
                        modalType = right,
                        profile = profile,
                        liveStats = liveStats,
                        onClick = { activeModalStat = right },
                        modifier = Modifier.weight(1f)
                    )
                }
            }
        }
    }

    // 5. STAT DETAIL MODAL
    val activeStat = activeModalStat
    // The delegated state property can't be smart-cast, so it is copied into a local val first to
    // get a non-null StatModalType.
    if (activeStat != null) {
        // This is emitted after the scrolling Column, not inside it, so the modal is not part of
        // the scrolled content.
        StatDetailModal(
            modalType = activeStat,
            profile = profile,
            liveStats = liveStats,
            onDismiss = { activeModalStat = null }
        )
    }
}
