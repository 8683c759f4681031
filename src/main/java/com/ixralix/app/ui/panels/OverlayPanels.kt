/*
 * Builds the full-screen overlay shell, the player stats panel that fills it, and the stat detail
 * dialog. OverlayPanel supplies a background, a touch-absorbing layer and an optional header with
 * a close button, then hosts any body. StatsPanelBody reads everything from PlayerProfileState and
 * CharacterStats. Its tiles and stat cards all write one MutableState<StatModalType?>: a non-null
 * value composes StatDetailModal, which branches per modal type, and dismissal sets the value back
 * to null. For a single stat, the dialog rebuilds a StatBreakdown through buildBreakdownInputs and
 * StatBreakdownEngine, and all number text ends in CombatMath.formatNumber, with noDecimal
 * trimming a trailing ".0".
 */
package com.ixralix.app.ui.panels

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixralix.app.navigation.OverlayDestination
import com.ixralix.core.designsystem.icon.MmIcons
import com.ixralix.core.designsystem.theme.darkBackground
import com.ixralix.core.designsystem.theme.darkBorder
import com.ixralix.core.designsystem.theme.darkSurface
import com.ixralix.core.designsystem.theme.textMuted
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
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
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.graphics.vector.ImageVector
import com.ixralix.core.domain.model.StatSource
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.material3.Surface
import androidx.compose.ui.window.Dialog
import com.ixralix.core.designsystem.sprite.SpriteRegistry
import com.ixralix.core.designsystem.theme.forgeSurfaceDark
import android.graphics.Color as AndroidColor
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import com.ixralix.app.di.AppContainer
import com.ixralix.core.designsystem.theme.accentGreen
import com.ixralix.core.domain.engine.StatBreakdownEngine
import com.ixralix.core.domain.model.ContributionKind
import com.ixralix.core.domain.model.EffectFormat
import com.ixralix.core.domain.model.PlayerBreakdownInputs
import com.ixralix.core.domain.model.StatBreakdown
import com.ixralix.core.domain.model.StatContribution
import com.ixralix.core.domain.model.TalentField
import com.ixralix.core.domain.math.InfinityValue

/** Consumes every not yet consumed pointer change, for as long as the scope runs. */
private suspend fun AwaitPointerEventScope.consumeAllPointerEvents() {
    // The loop never ends by itself; it stops only when the calling pointer-input coroutine is
    // cancelled, so no code after a call to this function runs.
    while (true) {
        val event = awaitPointerEvent()
        // Changes another handler has already consumed are skipped, and every remaining change is
        // marked consumed, so later handlers see it as handled.
        event.changes.forEach { if (!it.isConsumed) it.consume() }
    }
}

/**
 * Generic full-page overlay panel wrapper.
 *
 * The wrapper consumes touches that land outside its content area to
 * block them from reaching the underlying view (otherwise taps on
 * empty overlay space would fall through and click things on the
 * canvas behind the overlay).
 */
@Composable
fun OverlayPanel(
    destination: OverlayDestination,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
    topInset: androidx.compose.ui.unit.Dp = 0.dp,
    body: @Composable () -> Unit,
) {
    // The outer Box stacks two children that fill it: the input-absorbing layer first, then the
    // content Column drawn on top of it.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(darkBackground),
    ) {
        // Consume pointer events at the panel level so they don't
        // reach the underlying view.
        Box(
            modifier = Modifier
                .matchParentSize()
                .pointerInput(Unit) {
                    // The key is Unit, so the handler is installed once and is not restarted on
                    // recomposition. The loop ends only when this Box leaves composition and its
                    // coroutine is cancelled.
                    awaitPointerEventScope {
                        while (true) {
                            // Unlike consumeAllPointerEvents, this does not check isConsumed; it
                            // calls consume on every change of currentEvent.
                            awaitPointerEvent()
                            // Consume all events so they don't bubble.
                            currentEvent.changes.forEach { it.consume() }
                        }
                    }
                },
        )
        // topInset pads only the Column, so the dark background and the absorbing layer still
        // cover the strip above the header.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = topInset),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Header — hidden on the Astral Hub.
            if (destination != OverlayDestination.ASTRAL_HUB) {
                // The title group sits left and the close button right through SpaceBetween. On
                // ASTRAL_HUB neither this row nor the divider below is composed, so the body
                // starts right at topInset.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(darkSurface)
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    // The icon and the upper-cased title both take destination.accent; the icon
                    // has no content description, so the title text is what gets announced.
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        Icon(
                            imageVector = destination.icon,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = destination.accent,
                        )
                        Text(
                            text = destination.title.uppercase(),
                            color = destination.accent,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                    // clip comes before clickable so the press ripple stays inside the rounded
                    // shape, and padding comes after so the 6 dp ring is part of the touch target.
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .clickable(onClick = onClose)
                            .padding(6.dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // "Close" is the only content description in the header, which gives the
                        // close button its accessible label.
                        Icon(
                            imageVector = MmIcons.Close,
                            contentDescription = "Close",
                            modifier = Modifier.size(18.dp),
                            tint = textMuted,
                        )
                    }
                }
                // The divider is inside the same if block, so it appears and disappears together
                // with the header.
                HorizontalDivider(color = darkBorder)
            }
            // Body fills the remaining area.
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                // The body gets all the height left below the header, or the whole Column on the
                // hub, and is placed top-start.
                body()
            }
        }
    }
}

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
    // One state object is reached two ways. modalState is passed to the on…Selected helpers, which
    // write its value, while the delegated activeModalStat is written by stat-card clicks and by
    // the dismiss callback. Both paths change the same value, and any non-null value opens the
    // detail modal at the end of this function.
    val modalState = remember { mutableStateOf<StatModalType?>(null) }
    var activeModalStat by modalState
    val scrollState = rememberScrollState()

    // Inside verticalScroll the Column has unbounded height, so every row keeps a fixed height (54
    // or 56 dp tiles, 40 dp cards) instead of filling space; weight is used only horizontally
    // inside Rows.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
            .padding(horizontal = 6.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // 1. TOP HEADER STAT SQUARES ROW
        val ascMult = AscensionEngine.ascensionCombatMultiplier(profile.ascensionState.totalCrystalsEarned)
        // The combat multiplier comes from total crystals ever earned, and the passive percent
        // from the whole ascension state. For a multiplier m and percent p, the CRYSTAL BONUS box
        // reads "×m · +p%", each number formatted by CombatMath.formatNumber.
        val passiveBonusPct = AscensionEngine.passiveMultiplierPct(profile.ascensionState)
        // The two header boxes split the row equally through weight(1f).
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Opens the Crystals modal; the CRYSTAL wallet tile below opens the same modal.
            HeaderStatBox(
                label = "CRYSTAL BONUS",
                iconRes = R.drawable.spr_stat_standalone_crystal_bonus,
                value = "×${CombatMath.formatNumber(ascMult)} · +${CombatMath.formatNumber(passiveBonusPct)}%",
                color = accentPurple,
                onClick = { onCrystalsSelected(modalState) },
                modifier = Modifier.weight(1f)
            )
            // Shows total equipped power points; tapping opens the PowerLevel breakdown, which
            // lists the per-stat points behind this total.
            HeaderStatBox(
                label = "TOTAL POWER",
                iconRes = R.drawable.spr_stat_standalone_power,
                value = formatWebNumber(profile.equippedPowerPoints.totalPowerPoints),
                color = primaryGold,
                onClick = { onPowerLevelSelected(modalState) },
                modifier = Modifier.weight(1f)
            )
        }

        // 2. LEVEL BADGE, SP AND XP ROW
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The level badge reads liveStats, not profile.playerStats, so a caller that passes
            // live stats sees the current level.
            Box(
                modifier = Modifier
                    .background(Color(0xFF161726), RoundedCornerShape(4.dp))
                    .border(1.dp, Color(0xFF6B46C1), RoundedCornerShape(4.dp))
                    .padding(horizontal = 8.dp, vertical = 2.dp)
            ) {
                Text("LEVEL ${liveStats.level}", color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Black)
            }
            // Earned talent points depend on max stage and current level, while spent points come
            // from the talent tree. The text shows available over earned: 30 earned and 12 spent
            // reads "18 / 30 SP".
            val totalSP = TalentEngine.earnedPoints(profile.playerMaxStage, liveStats.level)
            val spentSP = TalentEngine.spentPoints(profile.talentTreeState)
            Text("${totalSP - spentSP} / $totalSP SP", color = accentCyan, fontSize = 9.sp, fontWeight = FontWeight.Bold)

            // xpProgressInLevel splits total exp into progress inside the current level
            // (intoLevel) and that level's cap (levelCap). The bar below makes the same call again
            // to get its fraction.
            val xpProgress = CombatMath.xpProgressInLevel(liveStats.exp)
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Image(
                    painter = painterResource(id = R.drawable.spr_stat_standalone_exp),
                    contentDescription = "EXP",
                    modifier = Modifier.size(11.dp)
                )
                Spacer(modifier = Modifier.width(3.dp))
                // Both numbers go through formatWebNumber, so they use the same number format as
                // the rest of the panel.
                Text("${formatWebNumber(xpProgress.intoLevel)} / ${formatWebNumber(xpProgress.levelCap)} XP", color = Color.White, fontSize = 9.sp, fontWeight = FontWeight.Bold)
            }
        }

        // Exp bar
        val xpProgressFraction = CombatMath.xpProgressInLevel(liveStats.exp).fraction
        // progress is given as a lambda, so the indicator reads the fraction when it draws; the
        // fraction itself is recomputed from liveStats.exp on every recomposition.
        LinearProgressIndicator(
            progress = { xpProgressFraction },
            modifier = Modifier
                .fillMaxWidth()
                .height(5.dp)
                .clip(RoundedCornerShape(3.dp)),
            color = primaryGold,
            trackColor = forgeBorder
        )

        Spacer(modifier = Modifier.height(2.dp))

        // 3. TWO-ROW CURRENCY GRID (4 Boxes Per Row)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(3.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Only gold is passed through noDecimal, so its formatted balance is shown without a
            // fractional part.
            WalletBox(
                label = "GOLD",
                iconRes = R.drawable.spr_curr_standalone_gold,
                value = noDecimal(profile.goldBalance.format()),
                color = primaryGold,
                onClick = { onGoldWalletSelected(modalState) },
                modifier = Modifier.weight(1f)
            )
            // Shards, dust and crystals show their own format() output without noDecimal, so a
            // trailing ".0" stays visible on these three tiles.
            WalletBox(
                label = "SHARDS",
                iconRes = R.drawable.spr_curr_standalone_shards,
                value = profile.shardBalance.format(),
                color = accentPurple,
                onClick = { onShardsWalletSelected(modalState) },
                modifier = Modifier.weight(1f)
            )
            // Stardust is read from astralState rather than from a profile balance field; the DUST
            // wallet modal reads the same field.
            WalletBox(
                label = "DUST",
                iconRes = R.drawable.spr_curr_standalone_stardust,
                value = profile.astralState.stardust.format(),
                color = accentCyan,
                onClick = { onDustWalletSelected(modalState) },
                modifier = Modifier.weight(1f)
            )
            // This tile shows the spendable crystal balance but opens the Crystals modal rather
            // than a Wallet modal. Its handler sets the same value as the CRYSTAL BONUS header
            // box.
            WalletBox(
                label = "CRYSTAL",
                iconRes = R.drawable.spr_curr_standalone_crystal,
                value = profile.crystalBalance.format(),
                color = accentPurple,
                onClick = { onCrystalsSelectedFromWallet(modalState) },
                modifier = Modifier.weight(1f)
            )
        }

        Spacer(modifier = Modifier.height(2.dp))

        // The second row holds the transmute materials. Each value goes through formatWebNumber,
        // and each tile opens the Wallet modal for its own WalletKind.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(3.dp),
            verticalAlignment = Alignment.Top
        ) {
            WalletBox(
                label = "RARITE",
                iconRes = R.drawable.spr_curr_standalone_rarite,
                value = formatWebNumber(profile.rariteBalance),
                color = Color(0xFF2196F3),
                onClick = { onRariteSelected(modalState) },
                modifier = Modifier.weight(1f)
            )
            WalletBox(
                label = "EPICITE",
                iconRes = R.drawable.spr_curr_standalone_epicite,
                value = formatWebNumber(profile.epiciteBalance),
                color = Color(0xFF9C27B0),
                onClick = { onEpiciteSelected(modalState) },
                modifier = Modifier.weight(1f)
            )
            WalletBox(
                label = "LEGONE",
                iconRes = R.drawable.spr_curr_standalone_legone,
                value = formatWebNumber(profile.legoneBalance),
                color = primaryGold,
                onClick = { onLegoneSelected(modalState) },
                modifier = Modifier.weight(1f)
            )
            WalletBox(
                label = "PRISTONE",
                iconRes = R.drawable.spr_curr_standalone_pristone,
                value = formatWebNumber(profile.pristoneBalance),
                color = accentCyan,
                onClick = { onPristoneSelected(modalState) },
                modifier = Modifier.weight(1f)
            )
        }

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
            // statPairs names all twenty GameStatId entries exactly once, two per row, so every
            // stat gets exactly one card. Reordering the pairs changes only the layout.
            for ((left, right) in statPairs) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Card taps assign the delegated state directly rather than calling
                    // onLeftStatSelected or onRightStatSelected; both set the same value.
                    WebStatCard(
                        type = left,
                        profile = profile,
                        liveStats = liveStats,
                        onClick = { activeModalStat = left },
                        modifier = Modifier.weight(1f)
                    )
                    WebStatCard(
                        type = right,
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
    // activeModalStat is a delegated property, which Kotlin cannot smart-cast, so the local copy
    // activeStat carries the null check. The modal is a Dialog in its own window, so composing it
    // after the Column leaves the panel layout unchanged.
    if (activeStat != null) {
        StatDetailModal(
            type = activeStat,
            profile = profile,
            liveStats = liveStats,
            onDismiss = { activeModalStat = null }
        )
    }
}

// Single-line text that steps its font size down from maxSp towards minSp
// until it fits the available width and height.
@Composable
private fun AutoValue(
    text: String,
    color: Color,
    modifier: Modifier = Modifier,
    maxSp: Float = 16f,
    minSp: Float = 6f,
    fontWeight: FontWeight = FontWeight.Black,
    align: TextAlign = TextAlign.Start,
    contentAlignment: Alignment = Alignment.TopStart,
) {
    // The measurer is remembered, so its layout cache survives recomposition. Every candidate size
    // is measured with it before any text is drawn.
    val measurer = rememberTextMeasurer()
    BoxWithConstraints(modifier, contentAlignment = contentAlignment) {
        // This is the widest size the parent allows; fillMaxWidth on the Text below makes the
        // drawn text use that same width.
        val wPx = constraints.maxWidth
        // When height is unbounded, only width decides whether a size fits.
        val hPx = if (constraints.hasBoundedHeight) constraints.maxHeight else Int.MAX_VALUE
        // If no size from maxSp down to minSp fits, chosen keeps minSp and the text is drawn at
        // that size on one unwrapped line anyway.
        var chosen = minSp
        var sp = maxSp
        // Steps down in whole sp. With the defaults of 16 and 6 this is at most 11 measurements
        // (16, 15, … 6), and ValueTile's value range of 20 to 7 tries at most 14.
        while (sp >= minSp) {
            // The measurement uses only font size and weight, which set the size; softWrap false
            // and maxLines 1 match the Text drawn below, so the measured box equals the drawn one.
            val r = measurer.measure(
                AnnotatedString(text),
                TextStyle(fontSize = sp.sp, fontWeight = fontWeight),
                softWrap = false,
                maxLines = 1
            )
            // The first size that fits both width and height wins, which is the largest fitting
            // size because sizes only decrease.
            if (r.size.width <= wPx && r.size.height <= hPx) {
                chosen = sp
                break
            }
            sp -= 1f
        }
        Text(
            text = text,
            modifier = Modifier.fillMaxWidth(),
            color = color,
            fontSize = chosen.sp,
            fontWeight = fontWeight,
            textAlign = align,
            softWrap = false,
            maxLines = 1
        )
    }
}

/**
 * Each of these helpers writes one StatModalType into the shared modal state. StatsPanelBody
 * passes them modalState itself, and each write recomposes the panel with StatDetailModal opened
 * for that value.
 */
internal fun onCrystalsSelected(activeModalStat: MutableState<StatModalType?>) {
    activeModalStat.value = StatModalType.Crystals
}

internal fun onPowerLevelSelected(activeModalStat: MutableState<StatModalType?>) {
    activeModalStat.value = StatModalType.PowerLevel
}

internal fun onGoldWalletSelected(activeModalStat: MutableState<StatModalType?>) {
    activeModalStat.value = StatModalType.Wallet(WalletKind.GOLD)
}

internal fun onShardsWalletSelected(activeModalStat: MutableState<StatModalType?>) {
    activeModalStat.value = StatModalType.Wallet(WalletKind.SHARDS)
}

internal fun onDustWalletSelected(activeModalStat: MutableState<StatModalType?>) {
    activeModalStat.value = StatModalType.Wallet(WalletKind.DUST)
}

/**
 * Sets the same Crystals value as onCrystalsSelected; the CRYSTAL wallet tile calls this one.
 */
internal fun onCrystalsSelectedFromWallet(activeModalStat: MutableState<StatModalType?>) {
    activeModalStat.value = StatModalType.Crystals
}

internal fun onRariteSelected(activeModalStat: MutableState<StatModalType?>) {
    activeModalStat.value = StatModalType.Wallet(WalletKind.RARITE)
}

internal fun onEpiciteSelected(activeModalStat: MutableState<StatModalType?>) {
    activeModalStat.value = StatModalType.Wallet(WalletKind.EPICITE)
}

internal fun onLegoneSelected(activeModalStat: MutableState<StatModalType?>) {
    activeModalStat.value = StatModalType.Wallet(WalletKind.LEGONE)
}

internal fun onPristoneSelected(activeModalStat: MutableState<StatModalType?>) {
    activeModalStat.value = StatModalType.Wallet(WalletKind.PRISTONE)
}

/**
 * Takes the stat to show as a parameter, as onRightStatSelected does, and stores it unchanged.
 */
internal fun onLeftStatSelected(leftStat: StatModalType.GameStat, activeModalStat: MutableState<StatModalType?>) {
    activeModalStat.value = leftStat
}

internal fun onRightStatSelected(rightStat: StatModalType.GameStat, activeModalStat: MutableState<StatModalType?>) {
    activeModalStat.value = rightStat
}

/**
 * null means no modal is shown; the panel's own dismiss callback clears the state in the same way.
 */
internal fun onModalDismissed(activeModalStat: MutableState<StatModalType?>) {
    activeModalStat.value = null
}

// Small bordered tile with a title line (sprite, icon or plain text) above an auto-sized value.
@Composable
private fun ValueTile(
    title: String,
    value: String,
    titleColor: Color,
    modifier: Modifier = Modifier,
    center: Boolean = false,
    icon: ImageVector? = null,
    spriteRes: Int? = null,
    onClick: (() -> Unit)? = null
) {
    // center sets both the text alignment and the arrangement of the title row. The Column itself
    // stays Start-aligned, and centring comes from its full-width children.
    val align = if (center) TextAlign.Center else TextAlign.Start
    val tileShape = RoundedCornerShape(4.dp)
    // clip comes before background and clickable, so the fill and the ripple stay inside the
    // rounded shape, and the border uses titleColor so the frame matches the title. clickable is
    // added only when onClick is not null, so tiles without a handler neither react to touch nor
    // expose a click action.
    Box(
        modifier = modifier
            .clip(tileShape)
            .background(Color(0xFF13141F))
            .border(1.dp, titleColor, tileShape)
            .then(
                if (onClick != null) Modifier.clickable(onClick = onClick)
                else Modifier
            )
            .padding(horizontal = 3.dp, vertical = 2.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The Column fills the tile, whose height is set by the caller (54 or 56 dp), so the
        // value's weight(1f) takes whatever is left below the 15 dp title line.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Title line priority: a sprite when spriteRes is set, otherwise a tinted vector icon,
            // otherwise the title alone auto-sized from 9 down to 5 sp. Sprite and icon titles use
            // a fixed 8 sp and are not auto-sized.
            if (spriteRes != null) {
                Row(
                    modifier = Modifier.fillMaxWidth().height(15.dp),
                    horizontalArrangement = if (center) Arrangement.Center else Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The sprite is drawn untinted at 12 dp; only the vector icon in the next
                    // branch takes titleColor.
                    Image(
                        painter = painterResource(spriteRes),
                        contentDescription = null,
                        modifier = Modifier.size(12.dp),
                    )
                    Spacer(Modifier.width(3.dp))
                    Text(
                        text = title,
                        color = titleColor,
                        fontSize = 8.sp,
                        fontWeight = FontWeight.Black,
                        softWrap = false,
                        maxLines = 1
                    )
                }
            } else if (icon != null) {
                Row(
                    modifier = Modifier.fillMaxWidth().height(15.dp),
                    horizontalArrangement = if (center) Arrangement.Center else Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(icon, contentDescription = null, modifier = Modifier.size(11.dp), tint = titleColor)
                    Spacer(Modifier.width(3.dp))
                    Text(
                        text = title,
                        color = titleColor,
                        fontSize = 8.sp,
                        fontWeight = FontWeight.Black,
                        softWrap = false,
                        maxLines = 1
                    )
                }
            } else {
                // This is the only branch in which the title shrinks to fit; its 15 dp height
                // keeps the value area the same size as in the other two branches.
                AutoValue(
                    title,
                    titleColor,
                    modifier = Modifier.fillMaxWidth().height(15.dp),
                    maxSp = 9f,
                    minSp = 5f,
                    align = align
                )
            }
            // The value fills the remaining height and shrinks from 20 to 7 sp until it fits both
            // the width and that height.
            AutoValue(
                value,
                Color.White,
                modifier = Modifier.fillMaxWidth().weight(1f),
                maxSp = 20f,
                minSp = 7f,
                align = align
            )
        }
    }
}

/**
 * The header and wallet tiles differ only in fixed height, 56 dp against 54 dp. Both centre their
 * content and use a sprite title, and the caller's modifier comes first, so its weight applies
 * before the height.
 */
@Composable
private fun HeaderStatBox(label: String, iconRes: Int, value: String, color: Color, modifier: Modifier = Modifier, onClick: () -> Unit) = ValueTile(label, value, color, modifier.height(56.dp), center = true, spriteRes = iconRes, onClick = onClick)
@Composable
private fun WalletBox(label: String, iconRes: Int, value: String, color: Color, modifier: Modifier = Modifier, onClick: () -> Unit) = ValueTile(label, value, color, modifier.height(54.dp), center = true, spriteRes = iconRes, onClick = onClick)
/**
 * Modal heading: an 18 dp sprite is preferred over a 16 dp tinted icon, and with neither only the
 * text shows. Every call in this file passes a null icon together with a sprite.
 */
@Composable
private fun ModalTitle(icon: ImageVector?, title: String, color: Color, spriteRes: Int? = null) = Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
    if (spriteRes != null) {
        Image(painter = painterResource(spriteRes), contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
    } else if (icon != null) {
        Icon(icon, null, modifier = Modifier.size(16.dp), tint = color)
        Spacer(Modifier.width(5.dp))
    }
    Text(title, color = color, fontSize = 14.sp, fontWeight = FontWeight.Black)
}

/**
 * Strips only a literal trailing ".0": "12.0" becomes "12", while "12.50" and "1.0K" stay
 * unchanged.
 */
private fun noDecimal(s: String): String = if (s.endsWith(".0")) s.dropLast(2) else s

// One stat source shown as icon and label on the left, value on the right.
@Composable
private fun SourceRow(
    source: StatSource,
    label: String,
    valueText: String,
    valueColor: Color
) {
    // The label group sits left and the value right through SpaceBetween; the label is held to one
    // line, and the value is bold in the caller's color.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 1.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Small icon marking where the stat comes from.
            Icon(
                imageVector = MmIcons.forSource(source),
                contentDescription = null,
                modifier = Modifier.size(11.dp),
                tint = Color(0xFFCCCCDD)
            )
            Spacer(Modifier.width(3.dp))
            // Label and icon share one muted tint, so the caller's color marks only the value.
            Text(text = label, color = Color(0xFFCCCCDD), fontSize = 9.sp, maxLines = 1)
        }
        Text(text = valueText, color = valueColor, fontSize = 9.sp, fontWeight = FontWeight.Black)
    }
}

/**
 * Turns a stat's rating into the effect text shown to the player. Attack, defence, vitality,
 * regen, exp boost, luck and idle efficiency show plain numbers from liveStats, and the others
 * pass through a CombatMath curve. Percent branches multiply the curve's fraction by 100 before
 * formatting, so a crit chance of 0.25 becomes 25 followed by "%". GOLD_BOOST, SHARD_BOOST and
 * DROP_RATE have no branch and fall to else, which shows the raw aggregate rating from profile
 * rather than from liveStats.
 */
fun statEffectString(
    statId: GameStatId,
    liveStats: CharacterStats,
    profile: PlayerProfileState
): String = when (statId) {
    GameStatId.ATTACK -> formatWebNumber(liveStats.attackPower)
    GameStatId.DEFENCE -> formatWebNumber(liveStats.armorRating)
    GameStatId.VITALITY -> formatWebNumber(liveStats.maxHp)
    GameStatId.ATK_SPEED -> {
        // The rating is converted to attacks per second, and the result is suffixed with "/s".
        val aps = CombatMath.calculateAttacksPerSecond(liveStats.attackSpeedRating)
        "${format1(aps)}/s"
    }
    // calculateCritMultiplier's result is also multiplied by 100, so the crit damage line shows
    // the multiplier as a percentage.
    GameStatId.CRITICAL_RATE -> "${format1((CombatMath.calculateCritChance(liveStats.critRating) * 100.0))}%"
    GameStatId.CRIT_DAMAGE -> "${format1((CombatMath.calculateCritMultiplier(liveStats.critDamageRating) * 100.0))}%"
    GameStatId.PENETRATION -> "${format1((CombatMath.calculatePenetrationFraction(liveStats.penetrationRating) * 100.0))}%"
    GameStatId.DODGE -> "${format1((CombatMath.calculateDodgeChance(liveStats.dodgeRating) * 100.0))}%"
    GameStatId.VAMP -> "${format1((CombatMath.calculateVampFraction(liveStats.vampRating) * 100.0))}%"
    // Regen shows the hpRegen value directly, with no curve, followed by "/s".
    GameStatId.REGEN -> "${formatWebNumber(liveStats.hpRegen)}/s"
    GameStatId.RESISTANCE -> "${format1((CombatMath.calculateResistanceFraction(liveStats.resistanceRating) * 100.0))}%"
    GameStatId.THORNS -> "${format1((CombatMath.calculateThornsFraction(liveStats.thornsRating) * 100.0))}%"
    GameStatId.EXP_BOOST -> formatWebNumber(liveStats.expBoostRating)
    GameStatId.LUCK -> formatWebNumber(liveStats.luckRating)
    GameStatId.IDLE_EFF -> formatWebNumber(liveStats.idleEfficiencyRating)
    // These two branches add a sign: accuracy shows +n% from its multiplier, and crit defence
    // shows -n% from its fraction.
    GameStatId.ACCURACY -> "+${format1((CombatMath.calculateAccuracyMultiplier(liveStats.accuracyRating) * 100.0))}%"
    GameStatId.CRIT_DEFENCE -> "-${format1((CombatMath.calculateCritDefenceFraction(liveStats.critDefenceRating) * 100.0))}%"
    else -> formatWebNumber(profile.aggregateStats.getRating(statId))
}

// This excerpt holds the web stat card and the stat detail dialog of the overlay panels.
// Members used here but declared elsewhere in the file:
// @Composable private fun AutoValue(text: String, color: Color, modifier: Modifier, maxSp: Float, minSp: Float, fontWeight: FontWeight?, align: TextAlign, contentAlignment: Alignment)
// @Composable private fun StatDetailModalContent(type: StatModalType, profile: PlayerProfileState, liveStats: CharacterStats, onDismiss: () -> Unit)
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
    // android.graphics.Color.parseColor throws IllegalArgumentException on a malformed string, so
    // every stat's cardColorHex must be a valid color string.
    val color = Color(android.graphics.Color.parseColor(stat.cardColorHex))
    // The card shows the stat's equipped power points, not its effect; the effect text appears
    // only in the detail modal.
    val powerPointBoost = profile.equippedPowerPoints.getPowerPoints(stat)
    // The fixed 40 dp height gives the value's fillMaxHeight a bounded height to fit against.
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
            // stat.displayName doubles as the sprite's content description, so each card is
            // announced by its stat name.
            Image(
                painter = painterResource(SpriteRegistry.drawableForStat(stat)),
                contentDescription = stat.displayName,
                modifier = Modifier.size(20.dp)
            )
            // The value sits centred between the sprite and the info icon, takes the remaining
            // width through weight, and shrinks from 15 to 8 sp.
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
 * StatDetailModalContent.
 */
@Composable
private fun StatDetailModal(
    type: StatModalType,
    profile: PlayerProfileState,
    liveStats: CharacterStats,
    onDismiss: () -> Unit
) {
    // With its default properties, Dialog calls onDismiss on back press or a tap outside. The
    // Close button inside calls the same callback, so StatsPanelBody clears its state either way.
    Dialog(onDismissRequest = onDismiss) {
        // The border is drawn with the same 8 dp rounded shape that the Surface clips to, so frame
        // and background edges line up.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .border(2.dp, primaryGold, RoundedCornerShape(8.dp)),
            shape = RoundedCornerShape(8.dp),
            color = forgeSurfaceDark
        ) {
            StatDetailModalContent(type, profile, liveStats, onDismiss)
        }
    }
}

// Scrollable body of the stat detail panel: the crystal, power, wallet and
// per-stat sections followed by the dismiss button.
@Composable
private fun StatDetailModalContent(
    type: StatModalType,
    profile: PlayerProfileState,
    liveStats: CharacterStats,
    onDismiss: () -> Unit,
) {
    // heightIn comes before verticalScroll, so the scroll viewport is capped at 520 dp and longer
    // content scrolls inside it. In the other order the cap would apply to content that
    // verticalScroll measures with unbounded height.
    Column(
        modifier = Modifier
            .padding(16.dp)
            .heightIn(max = 520.dp)
            .verticalScroll(rememberScrollState())
    ) {
        // Crystals and PowerLevel are matched by equality, while Wallet and GameStat are matched
        // by type and smart-cast, which is how the later branches can read kind and statId.
        when (type) {
            StatModalType.Crystals -> {
                // combatMult is derived from totalEarned, the same input as the header box, so
                // this modal repeats the CRYSTAL BONUS numbers in longer form.
                val totalEarned = profile.ascensionState.totalCrystalsEarned
                val combatMult = AscensionEngine.ascensionCombatMultiplier(totalEarned)
                val passivePct = AscensionEngine.passiveMultiplierPct(profile.ascensionState)
                ModalTitle(null, "ASTRAL CRYSTALS", accentPurple, R.drawable.spr_stat_standalone_crystal_bonus)
                Spacer(Modifier.height(6.dp))
                // The spendable balance and the total ever earned are shown as two separate
                // figures.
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
                // This section breaks down the TOTAL POWER header value stat by stat.
                ModalTitle(null, "POWER \u2014 SOURCE BREAKDOWN", primaryGold, R.drawable.spr_stat_standalone_power)
                Spacer(Modifier.height(4.dp))
                Text(
                    "Total: " + formatWebNumber(profile.equippedPowerPoints.totalPowerPoints) + " pts",
                    color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Black
                )
                Text(
                    "Each stat's points = rating \u00f7 (rating + 1500) \u00d7 cap. Sum below = total.",
                    color = textMuted, fontSize = 9.sp
                )
                Spacer(Modifier.height(4.dp))
                HorizontalDivider(color = forgeBorder)
                // Walks every GameStatId in declaration order and skips stats whose points are
                // zero or negative, so only contributing stats are listed.
                for (id in GameStatId.entries) {
                    val points = profile.equippedPowerPoints.getPowerPoints(id)
                    if (points <= 0.0) continue
                    // The rating shown comes from profile.aggregateStats, not from liveStats.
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
                            // Each row reads "rating R → ×C cap", where C is the stat's
                            // defaultCap.
                            Text(
                                "rating " + formatWebNumber(rating) + " \u2192 \u00d7" + formatWebNumber(id.defaultCap) + " cap",
                                color = textMuted, fontSize = 9.sp
                            )
                        }
                        // Points are tinted with the stat's card color, parsed the same way as on
                        // WebStatCard.
                        Text(
                            formatWebNumber(points) + " pts",
                            color = Color(AndroidColor.parseColor(id.cardColorHex)),
                            fontSize = 9.sp, fontWeight = FontWeight.Black
                        )
                    }
                }
            }
            is StatModalType.Wallet -> {
                // walletDetail returns the formatted balance first and the fixed help text second,
                // and the destructuring takes them in that order.
                val (balance, info) = walletDetail(type.kind, profile)
                // The currency sprite is looked up by the kind's name, while the heading shows its
                // display text upper-cased.
                ModalTitle(
                    null, type.kind.display.uppercase(), primaryGold,
                    SpriteRegistry.drawableForCurrency(type.kind.name)
                )
                Spacer(Modifier.height(6.dp))
                Text("Balance: $balance", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Black)
                Spacer(Modifier.height(6.dp))
                Text("Spend: ${info.spend}", color = Color.White, fontSize = 10.sp)
                Text("Earn: ${info.earn}", color = Color.White, fontSize = 10.sp)
                // The Ascension line shows the persist text and is the only wallet line tinted
                // green.
                Text("Ascension: ${info.persist}", color = accentGreen, fontSize = 10.sp)
            }
            is StatModalType.GameStat -> {
                val statId = type.statId
                val accent = Color(AndroidColor.parseColor(statId.cardColorHex))
                // Fetched once when this branch enters composition. remember has no keys, so a
                // changed talent field is not picked up while the dialog stays open.
                val field = remember { AppContainer.gameRepository.talentField() }
                // Re-sampled only when the active buffs change.
                val nowMs = remember(profile.activeBuffs) { System.currentTimeMillis() }
                // level is read separately so that it can key the breakdown below; liveStats.level
                // inside the lambda is the same value.
                val level = liveStats.level
                // Recomputed only when profile, level or nowMs change; field and the other
                // liveStats values are not keys. compute's result is keyed by stat, and only
                // statId's entry is kept.
                val breakdown = remember(profile, level, nowMs) {
                    StatBreakdownEngine.compute(buildBreakdownInputs(profile, liveStats.level, field, nowMs))
                        .getValue(statId)
                }
                ModalTitle(null, statId.displayName.uppercase(), accent, SpriteRegistry.drawableForStat(statId))
                Spacer(Modifier.height(4.dp))
                // The effect text comes from the breakdown's finalEffect and effectFormat, not
                // from statEffectString.
                Text(
                    "Effect: " + formatEffect(breakdown),
                    color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Black
                )
                // The breakdown's final rating is shown next to the power points taken from the
                // profile.
                Text(
                    "Rating: " + formatWebNumber(breakdown.finalRating) + "   \u00b7   Power: " +
                        formatWebNumber(profile.equippedPowerPoints.getPowerPoints(statId)) + " pts",
                    color = primaryGold, fontSize = 10.sp
                )
                Spacer(Modifier.height(4.dp))
                HorizontalDivider(color = forgeBorder)
                // The two filters split the contributions: every kind except EFFECT_MULTIPLIER is
                // listed as a source, and effect multipliers get their own section below.
                val sources = breakdown.contributions.filter { it.kind != ContributionKind.EFFECT_MULTIPLIER }
                val multipliers = breakdown.contributions.filter { it.kind == ContributionKind.EFFECT_MULTIPLIER }
                Text(
                    "SOURCES  \u2014  fold: (base + adds) \u00d7 mults + flats",
                    color = textMuted, fontSize = 8.sp, fontWeight = FontWeight.Black
                )
                // The hint covers only the source list; effect multipliers can still appear below
                // it.
                if (sources.isEmpty()) {
                    Text(
                        "No sources yet \u2014 equip gear, allocate talents, ascend\u2026",
                        color = textMuted, fontSize = 9.sp
                    )
                }
                // Each source value takes the stat's accent color. contributionValue shows
                // MULTIPLIER rows as ×v and additive rows as +v.
                for (contribution in sources) {
                    SourceRow(contribution.source, contribution.label, contributionValue(contribution), accent)
                }
                // The multiplier section and its "Effective ≈" line appear only when at least one
                // effect multiplier exists. combatMult comes from the breakdown itself, not from
                // the rows listed here.
                if (multipliers.isNotEmpty()) {
                    val combatMult = breakdown.combatMultiplier()
                    Spacer(Modifier.height(4.dp))
                    HorizontalDivider(color = forgeBorder)
                    Text(
                        "APPLIED AT COMBAT / PAYOUT  \u2014  \u00d7" + combatMult.format1() + " on effect",
                        color = textMuted, fontSize = 8.sp, fontWeight = FontWeight.Black
                    )
                    // Each multiplier row is always shown as ×v in green, whatever the source.
                    for (contribution in multipliers) {
                        SourceRow(
                            contribution.source, contribution.label,
                            "\u00d7" + contribution.value.format1(), accentGreen
                        )
                    }
                    // This line is text only: it places the formatted effect next to the
                    // multiplier and does not compute their product.
                    Text(
                        "Effective \u2248 " + formatEffect(breakdown) + " \u00d7 " + combatMult.format1(),
                        color = accentGreen, fontSize = 9.sp, fontWeight = FontWeight.Black
                    )
                }
                Spacer(Modifier.height(6.dp))
                // Every stat branch ends with statFormula's fixed description.
                Text(statFormula(statId), color = textMuted, fontSize = 9.sp)
            }
        }
        Spacer(Modifier.height(14.dp))
        // The Close button follows whichever branch ran and calls the same onDismiss as dismissing
        // the dialog.
        Button(
            onClick = onDismiss,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF33354A))
        ) {
            Text("Close")
        }
    }
}

/**
 * Gathers everything StatBreakdownEngine needs from the profile, plus level, talent field and
 * time; nowEpochMs only feeds activeBuffs.ratingBonuses, so buff ratings reflect that moment.
 * equippedSlots drops empty slots, so an item that fills two slots appears twice there but once in
 * equippedItems. Total crystals earned is converted to Double for the inputs.
 */
private fun buildBreakdownInputs(
    profile: PlayerProfileState,
    level: Int,
    field: TalentField,
    nowEpochMs: Long,
) = PlayerBreakdownInputs(
    level               = level,
    playerMaxStage      = profile.playerMaxStage,
    // Each equipped item counted once, even if it fills several slots.
    equippedItems       = profile.equippedSlots.values.filterNotNull().distinctBy { it.id },
    collectibles        = profile.collectibles,
    shinyCollectibles   = profile.shinyCollectibles,
    astralUnlockedRanks = profile.astralState.unlockedNodeRanks,
    equippedRelics      = profile.equippedRelics,
    talentField         = field,
    talentState         = profile.talentState,
    talentTreeState     = profile.talentTreeState,
    totalCrystalsEarned = profile.ascensionState.totalCrystalsEarned.toDouble(),
    starlightForge      = profile.starlightForge,
    equippedSlots       = profile.equippedSlots.mapNotNull { (slot, item) -> item?.let { slot to it } }.toMap(),
    perkStatMultipliers = AscensionEngine.perkStatMultipliers(profile.ascensionState),
    buffRatings         = profile.activeBuffs.ratingBonuses(nowEpochMs),
)

/**
 * Only MULTIPLIER and EFFECT_MULTIPLIER read as ×v. Every other kind, including any added later,
 * falls to else and reads +v.
 */
private fun contributionValue(c: StatContribution): String = when (c.kind) {
    ContributionKind.MULTIPLIER,
    ContributionKind.EFFECT_MULTIPLIER -> "×${c.value.format1()}"

    else -> "+${formatWebNumber(c.value)}"
}

/**
 * There is no else branch, so each EffectFormat must be listed. PERCENT and MULTIPLIER_X both end
 * in "%"; RAW and PER_SECOND use formatWebNumber and the rest use format1, and both call
 * CombatMath.formatNumber.
 */
private fun formatEffect(bd: StatBreakdown): String = when (bd.effectFormat) {
    EffectFormat.RAW         -> formatWebNumber(bd.finalEffect)
    EffectFormat.PERCENT,
    EffectFormat.MULTIPLIER_X -> "${bd.finalEffect.format1()}%"
    EffectFormat.PER_SECOND  -> "${formatWebNumber(bd.finalEffect)}/s"
    EffectFormat.APS         -> "${bd.finalEffect.format1()}/s"
}

/**
 * Returns the balance string and fixed help text for one wallet. Each balance is formatted as on
 * its tile in StatsPanelBody, so tile and modal show the same string. With no else branch, every
 * WalletKind must be listed here.
 */
private fun walletDetail(kind: WalletKind, p: com.ixralix.core.data.model.PlayerProfileState): Pair<String, WalletInfo> =
    when (kind) {
        // Gold again goes through noDecimal, matching the GOLD tile.
        WalletKind.GOLD -> noDecimal(p.goldBalance.format()) to WalletInfo(
            spend = "Enhancing equipment (every level).",
            earn = "Monster kills — raised by the Gold Boost stat.",
            persist = "Kept through Ascension.",
        )
        WalletKind.SHARDS -> p.shardBalance.format() to WalletInfo(
            spend = "Reforging substats & every 5th enhancement level.",
            earn = "Scrapping/salvaging gear + combat (Shard Boost stat).",
            persist = "Kept through Ascension.",
        )
        // Stardust is read from astralState, the same field the DUST tile shows.
        WalletKind.DUST -> p.astralState.stardust.format() to WalletInfo(
            spend = "Astral constellations & Starlight cores.",
            earn = "Transmuting Common/Uncommon gear + each Ascension.",
            persist = "Kept and grows through Ascension.",
        )
        WalletKind.RARITE -> formatWebNumber(p.rariteBalance) to WalletInfo(
            spend = "Levelling Common/Uncommon/Rare substats.",
            earn = "Transmuting Rare gear.",
            persist = "Kept through Ascension.",
        )
        WalletKind.EPICITE -> formatWebNumber(p.epiciteBalance) to WalletInfo(
            spend = "Levelling Epic substats.",
            earn = "Transmuting Epic gear.",
            persist = "Kept through Ascension.",
        )
        WalletKind.LEGONE -> formatWebNumber(p.legoneBalance) to WalletInfo(
            spend = "Levelling Legendary substats.",
            earn = "Transmuting Legendary gear.",
            persist = "Kept through Ascension.",
        )
        WalletKind.PRISTONE -> formatWebNumber(p.pristoneBalance) to WalletInfo(
            spend = "Levelling Prismatic substats.",
            earn = "Transmuting Prismatic gear.",
            persist = "Kept through Ascension.",
        )
    }

/**
 * An exhaustive when with no else: adding a GameStatId fails to compile here, while
 * statEffectString falls back to its else branch.
 */
private fun statFormula(statId: GameStatId): String = when (statId) {
    GameStatId.ATTACK       -> "Increases base physical damage dealt per hit."
    GameStatId.DEFENCE      -> "Mitigates incoming damage via Armor / (Armor + 500)."
    GameStatId.VITALITY     -> "Increases max hero health pool."
    GameStatId.ATK_SPEED    -> "Increases attacks per second (capped at 10.0 APS)."
    GameStatId.CRITICAL_RATE-> "Chance to score critical hits (rating→% via the K=1500 curve)."
    GameStatId.CRIT_DAMAGE  -> "Multiplies damage on critical strikes."
    GameStatId.PENETRATION  -> "Ignores a fraction of enemy armor and resistance."
    GameStatId.DODGE        -> "Chance to evade incoming enemy hits."
    GameStatId.VAMP         -> "Restores HP equal to a % of damage dealt."
    GameStatId.REGEN        -> "Restores HP continuously over time."
    GameStatId.RESISTANCE   -> "Reduces special status and sub-boss damage."
    GameStatId.THORNS       -> "Reflects a % of damage back to attackers."
    GameStatId.EXP_BOOST    -> "Increases XP earned per kill (payout multiplier)."
    GameStatId.LUCK         -> "Increases rarity of equipment drops."
    GameStatId.IDLE_EFF     -> "Increases offline idle reward accumulation."
    GameStatId.ACCURACY     -> "Counters enemy evasion, reducing their effective dodge chance."
    GameStatId.CRIT_DEFENCE -> "Mitigates incoming critical strikes and suppresses overcrit tiers."
    GameStatId.GOLD_BOOST   -> "Increases gold earned per kill (payout multiplier)."
    GameStatId.SHARD_BOOST  -> "Increases reforge shard drops from combat."
    GameStatId.DROP_RATE    -> "Increases equipment drop chance."
}

/**
 * Placeholder body: a centred `EmptyHint` filling the available space.
 */
@Composable
fun PlaceholderPanelBody(message: String, modifier: Modifier = Modifier) {
    // The padding sits outside the hint, so the hint keeps a 24 dp margin from the panel edges and
    // is centred both ways.
    Box(
        modifier = modifier.fillMaxSize().padding(24.dp),
        contentAlignment = Alignment.Center,
    ) { EmptyHint(message) }
}

@Composable
private fun EmptyHint(text: String) {
    // The box takes the full width and wraps its height to the text; the rounded border and the
    // surface fill share the 8 dp shape.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(darkSurface)
            .border(1.dp, darkBorder, RoundedCornerShape(8.dp))
            .padding(16.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(text, color = textMuted, fontSize = 12.sp)
    }
}
/**
 * Every decimal in this file is formatted through CombatMath.formatNumber; format1 is only another
 * name for that call.
 */
private fun Double.format1(): String = CombatMath.formatNumber(this)

/**
 * The extension Double.format1() compiles to a static method that takes a double, the same JVM
 * signature as this function, so this one needs a different JVM name to avoid a clash.
 */
@JvmName("format1Of")
private fun format1(value: Double): String = value.format1()

/**
 * compact is one more alias for formatWebNumber. The Long form converts to Double first, so values
 * above 2^53 lose exact digits.
 */
private fun Double.compact(): String = formatWebNumber(this)

private fun Long.compact(): String = formatWebNumber(toDouble())

/**
 * The Double overload returns formatNumber's output unchanged, while the InfinityValue overload
 * below strips a trailing ".0". Which one runs depends on the argument's static type.
 */
private fun formatWebNumber(value: Double): String = CombatMath.formatNumber(value)

/**
 * Uses the value's own format(), then noDecimal, so "5.0" shows as "5".
 */
private fun formatWebNumber(value: InfinityValue): String = noDecimal(value.format())
