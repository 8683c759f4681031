package com.ixralix.core.designsystem.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import com.ixralix.core.domain.model.Rarity
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.core.domain.sidegames.QualityScale
import com.ixralix.core.domain.sidegames.ResourceGroup
import com.ixralix.core.domain.sidegames.ResourceZone
import kotlin.ranges.coerceAtLeast

/**
 * Semantic colour tokens for the skilling side games: activity accents, resource-zone accents,
 * resource group tints, progress gauges and minigame zones.
 */
object SideGames {

    // ── Surfaces and chrome ─────────────────────────────────────────────────────
    val surface: Color = Color(0xFF12131C)
    val container: Color = Color(0xFF1A1C29)
    val innerSurface: Color = Color(0xFF23263A)
    val border: Color = Color(0xFF343A56)
    val borderBright: Color = Color(0xFF5A6391)
    val textDim: Color = Color(0xFF8B92AE)
    val textLight: Color = Color.White

    // ── Activity accents ─────────────────────────────────────────────────────────
    val fishingAccent: Color = Color(0xFF2ED2E6)
    val runningAccent: Color = Color(0xFF7BE04A)
    val ExpeditionAccent: Color = Color(0xFFA97BF5)
    val SmithingAccent: Color = Color(0xFFFF8A3D)
    val cookingAccent: Color = Color(0xFFFFC24D)

    // ── Resource zone accents ────────────────────────────────────────────────────
    val miningAccent: Color = Color(0xFF8FA3C4)
    val woodchoppingAccent: Color = Color(0xFFB2794A)
    val gatheringAccent: Color = Color(0xFF5FBF6F)
    val farmingAccent: Color = Color(0xFFE0B84A)

    // ── Progress gauges ──────────────────────────────────────────────────────────
    val gaugeTrack: Color = Color(0xFF20233A)
    val gaugeFill: Color = Color(0xFF6E7BA8)
    val gaugeBand: Color = Color(0xFF1E6B4A)
    val gaugeBandFill: Color = Color(0xFF2FE08A)
    val gaugeDanger: Color = Color(0xFF6B1F28)
    val gaugeDangerFill: Color = Color(0xFFFF4D5E)
    val gaugeBorder: Color = Color(0xFF3A4064)

    // ── Minigame zones ───────────────────────────────────────────────────────────
    val sweepTrack: Color = Color(0xFF2A2233)
    val sweepZone: Color = Color(0xFF6B4A18)
    val sweepPerfect: Color = Color(0xFFFFD37A)
    val sweepMarker: Color = Color(0xFFF4F1FF)
    val sweepTrail: Color = Color(0xFF9A8CC4)
    val sweepOnBeat: Color = Color(0xFFFFA53D)
    val perfect: Color = Color(0xFFFFE07A)
    val hit: Color = Color(0xFF4FD6A0)
    val miss: Color = Color(0xFFE8556B)
    // ── Mastery ──────────────────────────────────────────────────────────────────
    val masteryTrack: Color = Color(0xFF262A42)
    /**
     * This reuses the theme's primary colour, so mastery bars follow any change to primaryGold.
     */
    val masteryFill: Color = primaryGold

    // ── Skill / session UI accents ───────────────────────────────────────────────
    val WaterDeep: Color = Color(0xFF0E2B44)
    val WaterShallow: Color = Color(0xFF1C5C7A)
    val WaterFoam: Color = Color(0xFF9FE4F2)
    val emberHot: Color = Color(0xFFFFD04A)
    val emberWarm: Color = Color(0xFFC94A16)
    val Steel: Color = Color(0xFF9BA6BE)
    val DepotCrate: Color = Color(0xFF8A6236)

    // Endpoints for per-tier resource tint ramps.
    val TierDeep: Color = Color(0xFF33374A)
    val TierBright: Color = Color(0xFFFAF3E2)

    // Data-colour endpoints for the equipment-quality swatches.
    val QualityLow: Color = Color(0xFF6E7488)
    val QualityHigh: Color = Color(0xFF7FF0C2)

    /** Accent colour for an activity. */
    fun activityAccent(activity: ActivityId): Color = when (activity) {
        // A new ActivityId value will not compile until it is given an accent here.
        ActivityId.FISHING -> fishingAccent
        ActivityId.RUNNING -> runningAccent
        ActivityId.ROGUELIKE -> ExpeditionAccent
        ActivityId.SMITHING -> SmithingAccent
        ActivityId.COOKING -> cookingAccent
    }

    /** The accent colour of one resource zone. */
    fun zoneAccent(zone: ResourceZone): Color = when (zone) {
        ResourceZone.MINING -> miningAccent
        ResourceZone.WOODCHOPPING -> woodchoppingAccent
        ResourceZone.GATHERING -> gatheringAccent
        ResourceZone.FARMING -> farmingAccent
    }

    /** Base tint for a resource group. */
    fun groupTint(group: ResourceGroup): Color = when (group) {
        // These whens have no else branch, so a new enum value will not compile until it gets a
        // colour here.
        ResourceGroup.ORE -> Color(0xFFB08968)
        ResourceGroup.COAL -> Color(0xFF6E7480)
        ResourceGroup.WOOD -> Color(0xFF9C6B3F)
        ResourceGroup.HERB -> Color(0xFF63C071)
        ResourceGroup.PRODUCE -> Color(0xFFE0894A)
        ResourceGroup.CROP -> Color(0xFFD8B54A)
        ResourceGroup.BAIT -> Color(0xFFB6746E)
        ResourceGroup.FISH -> Color(0xFF4FC2D8)
        ResourceGroup.MATERIAL -> Color(0xFF9E93C4)
        ResourceGroup.GEM -> Color(0xFFE05C9A)
        ResourceGroup.BAR -> Color(0xFFCBB27A)
        ResourceGroup.MEAL -> Color(0xFFF0A860)
    }

    /**
     * Tier-[tier] tint for a [ResourceGroup]'s swatch: shades the group's base hue toward
     * [TierDeep] for the lower half of the ramp and tints it toward [TierBright] for the upper half,
     * so higher tiers read darker → brighter. Tiers cycle every [TIER_RAMP_SIZE].
     */
    fun tierTint(group: ResourceGroup, tier: Int): Color {
        val base = groupTint(group)
        val cycle = TIER_RAMP_SIZE
        // Tiers below 1 count as tier 1. Tier 7 wraps back to step 0, so it gets the same tint as
        // tier 1.
        val step = ((tier.coerceAtLeast(1)) - 1) % cycle
        // TIER_RAMP_SIZE must be at least 2, or this divides by zero. With 6, t runs 0, 0.2, 0.4,
        // 0.6, 0.8 and 1. It never lands on 0.5, so no tier shows the bare base hue.
        val t = step.toFloat() / (cycle - 1)          // 0 = deepest/darkest … 1 = brightest
        return if (t <= 0.5f) {
            // Tier 1 (t 0) mixes 72% toward TierDeep. Tier 3 (t 0.4) mixes only (1 - 0.8) * 0.72 =
            // 14.4%.
            lerp(base, TierDeep, (1f - t * 2f) * TIER_SHADE_MIX)
        } else {
            // Tier 4 (t 0.6) mixes (0.1 * 2) * 0.62 = 12.4% toward TierBright. Tier 6 (t 1)
            // reaches the full 62%.
            lerp(base, TierBright, (t - 0.5f) * 2f * TIER_TINT_MIX)
        }
    }

    /** Rarity label/border colour. */
    fun rarityAccent(rarity: Rarity): Color = when (rarity) {
        Rarity.COMMON -> ColorCommon
        Rarity.UNCOMMON -> ColorUncommon
        Rarity.RARE -> colorRare
        Rarity.EPIC -> colorEpic
        Rarity.LEGENDARY -> colorLegendary
        Rarity.PRISMATIC -> colorPrismatic
    }

    /** Readout colour for a [QualityScale] value, from [QualityLow] to [QualityHigh]. */
    fun qualityTint(quality: Int): Color = lerp(QualityLow, QualityHigh, QualityScale.ratio(quality).toFloat())

    // How many tiers make one full deep→bright walk (see [tierTint]).
    const val TIER_RAMP_SIZE: Int = 6

    /**
     * Both mixes stay below 1, so the group's own hue still shows at the darkest and brightest
     * ends of the ramp.
     */
    private const val TIER_SHADE_MIX: Float = 0.72f
    private const val TIER_TINT_MIX: Float = 0.62f
}
