package com.ixralix.app.ui.panels

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.domain.engine.AscensionEngine
import com.ixralix.core.domain.model.ContributionKind
import com.ixralix.core.domain.model.EffectFormat
import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.PlayerBreakdownInputs
import com.ixralix.core.domain.model.StatBreakdown
import com.ixralix.core.domain.model.StatContribution
import com.ixralix.core.domain.model.TalentField

/**
 * Buff ratings are resolved at nowEpochMs, so the same profile can give different inputs when
 * called at different times.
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
    equipped            = profile.equippedSlots.values.filterNotNull().distinctBy { it.id },
    collectibles        = profile.collectibles,
    shinyCollectibles   = profile.shinyCollectibles,
    nodeRanks           = profile.astralState.unlockedNodeRanks,
    equippedRelicIds    = profile.equippedRelics,
    field               = field,
    talentState         = profile.talentState,
    talentTreeState     = profile.talentTreeState,
    totalCrystalsEarned = profile.ascensionState.totalCrystalsEarned.toDouble(),
    starlightForge      = profile.starlightForge,
    equippedSlots       = profile.equippedSlots,
    perkStatMultipliers = AscensionEngine.perkStatMultipliers(profile.ascensionState),
    activeBuffRatings   = profile.activeBuffs.ratingBonuses(nowEpochMs),
)

/**
 * Only the two multiplier kinds get the "×" prefix. Any other kind, including ones added later,
 * falls through to the additive "+" form.
 */
private fun contributionValue(c: StatContribution): String = when (c.kind) {
    ContributionKind.MULTIPLIER,
    ContributionKind.EFFECT_MULTIPLIER -> "×${c.value.format1()}"

    else -> "+${formatWebNumber(c.value)}"
}

/**
 * No else branch, so a new EffectFormat fails to compile here until it gets a rendering. RAW and
 * PER_SECOND go through formatWebNumber, while APS uses format1.
 */
private fun formatEffect(bd: StatBreakdown): String = when (bd.effectFormat) {
    EffectFormat.RAW         -> formatWebNumber(bd.finalEffect)
    EffectFormat.PERCENT,
    EffectFormat.MULTIPLIER_X -> "${bd.finalEffect.format1()}%"
    EffectFormat.PER_SECOND  -> "${formatWebNumber(bd.finalEffect)}/s"
    EffectFormat.APS         -> "${bd.finalEffect.format1()}/s"
}

/**
 * Exhaustive over WalletKind, so a new wallet kind fails to compile until it gets an amount and
 * help text. Only the gold amount goes through noDecimal.
 */
private fun walletDetail(kind: WalletKind, p: com.ixralix.core.data.model.PlayerProfileState): Pair<String, WalletInfo> =
    when (kind) {
        WalletKind.GOLD -> noDecimal(p.goldBalance.format()) to WalletInfo(
            earn = "Enhancing equipment (every level).",
            grow = "Monster kills — raised by the Gold Boost stat.",
            keep = "Kept through Ascension.",
        )
        WalletKind.SHARDS -> p.shardBalance.format() to WalletInfo(
            earn = "Reforging substats & every 5th enhancement level.",
            grow = "Scrapping/salvaging gear + combat (Shard Boost stat).",
            keep = "Kept through Ascension.",
        )
        WalletKind.DUST -> p.astralState.stardust.format() to WalletInfo(
            earn = "Astral constellations & Starlight cores.",
            grow = "Transmuting Common/Uncommon gear + each Ascension.",
            keep = "Kept and grows through Ascension.",
        )
        WalletKind.RARITE -> formatWebNumber(p.rariteBalance) to WalletInfo(
            earn = "Levelling Common/Uncommon/Rare substats.",
            grow = "Transmuting Rare gear.",
            keep = "Kept through Ascension.",
        )
        WalletKind.EPICITE -> formatWebNumber(p.epiciteBalance) to WalletInfo(
            earn = "Levelling Epic substats.",
            grow = "Transmuting Epic gear.",
            keep = "Kept through Ascension.",
        )
        WalletKind.LEGONE -> formatWebNumber(p.legoneBalance) to WalletInfo(
            earn = "Levelling Legendary substats.",
            grow = "Transmuting Legendary gear.",
            keep = "Kept through Ascension.",
        )
        WalletKind.PRISTONE -> formatWebNumber(p.pristoneBalance) to WalletInfo(
            earn = "Levelling Prismatic substats.",
            grow = "Transmuting Prismatic gear.",
            keep = "Kept through Ascension.",
        )
    }

/**
 * Exhaustive over GameStatId, so every new stat needs a description here. For the DEFENCE text,
 * Armor 500 gives 500 / (500 + 500) = 50% mitigation.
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
    // The caller's modifier is applied first. Then fillMaxSize is applied before padding, so the
    // 24 dp inset sits inside the full area and the hint is centred in what remains.
    Box(
        modifier = modifier.fillMaxSize().padding(24.dp),
        contentAlignment = Alignment.Center,
    ) { EmptyHint(message) }
}
