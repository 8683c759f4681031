package com.ixralix.core.domain.sidegames.smithing

import com.ixralix.core.domain.model.Rarity
import com.ixralix.core.domain.sidegames.QualityScale
import com.ixralix.core.domain.sidegames.Resource
import com.ixralix.core.domain.sidegames.ResourceGroup
import com.ixralix.core.domain.sidegames.ResourceKind
import com.ixralix.core.domain.sidegames.SideGameStatBus
import kotlin.math.ln
import kotlin.math.pow

/**
 * The Smithing crafting formulas:
 *
 * - **Ore quality** drives a crafted item's **success chance** ([successChance]), its
 *   **quality↔quantity** trade ([qualityQuantityMultiplier]), *and* lifts the rarity roll.
 * - **Ore tier** drives the **quantity** scaling ([oreTierPower]) past [RARITY_SATURATION_TIER].
 * - **Heat** and **idle luck** bias the rarity roll upward; rarity still ranges up to the
 *   **ore's own cap**, with a small heat-scaled chance of one rarity above it.
 * - The **enhancement mats** stream depends only on heat.
 */
object SmithingMath {

    // ── Heat — from the fuel grade ──────────────────────────────────────────
    /** Fuel tier at which the fuel grade is one half. */
    const val FUEL_GRADE_HALF_TIER = 4.0

    /**
     * Ore tier up to which [oreTierPower] stays at 1.0; past it, the quantity scale grows
     * logarithmically. Equal to the number of rarities.
     */
    val RARITY_SATURATION_TIER: Int = Rarity.entries.size

    // ── Rarity cap, quality↔quantity and ore-tier steps ─────────────────────

    /** The rarity cap a given [ore] can reach: the ore's own rarity. */
    fun rarityCapFor(ore: Resource) = ore.rarity

    /**
     * The rarity cap for an [oreTier] without an ore in hand: tier 1 maps to the first rarity,
     * each further tier to the next one, clamped to the last rarity.
     */
    fun rarityCapForTier(oreTier: Int): Rarity {
        // Tiers of 0 or below map to the first rarity.
        val index = (oreTier - 1).coerceIn(0, Rarity.entries.lastIndex)
        return Rarity.entries[index]
    }

    /**
     * The **success chance** of a crafted item from the ore's quality: 0.7 at quality ratio 0,
     * rising to about 0.99 at ratio 1.
     */
    fun successChance(oreQuality: Int): Double =
        0.7 + 0.29000000000000004 * QualityScale.ratio(oreQuality)

    /** The quality↔quantity trade: 1.0× at quality ratio 0 … 2.0× at ratio 1. */
    fun qualityQuantityMultiplier(oreQuality: Int): Double =
        1.0 + 1.0 * QualityScale.ratio(oreQuality)

    /**
     * The **ore-tier quantity scaling**: 1.0 up to [RARITY_SATURATION_TIER], then
     * `1 + ln(tier − sat + 1)` beyond. Stacks multiplicatively with the quality↔quantity factor.
     */
    fun oreTierPower(oreTier: Int): Double {
        // Negative excess is clamped to 0, so every tier up to saturation gets exactly 1.0. Two
        // tiers past saturation gives 1 + ln 3 ≈ 2.10.
        val excess = (oreTier - RARITY_SATURATION_TIER).coerceAtLeast(0)
        if (excess == 0) return 1.0
        return 1.0 + ln((excess + 1).toDouble())
    }

    /**
     * Roll the rarity of a crafted piece from an [ore]. The cap is the ore's own rarity; [heat],
     * idle **luck**, and ore **quality** lift the roll toward that cap. With a small probability
     * that grows with heat, the piece goes one rarity above the cap.
     */
    fun rollRarity(
        ore: Resource,
        heat: Double,
        stats: SideGameStatBus.ActivityStats,
        randomSupplier: () -> Double,
    ): Rarity {
        val cap = rarityCapFor(ore)
        val h = heat.coerceIn(0.0, 1.0)

        // At full heat this is a 4% chance.
        val overcapChance = 0.04 * h
        // The overcap test draws from randomSupplier before the rarity roll does. When the cap is
        // already the last rarity, the short-circuit skips that draw, so only one value is
        // consumed. A scripted supplier must follow this order.
        if (cap.ordinal < Rarity.entries.lastIndex && randomSupplier() < overcapChance) {
            return Rarity.entries[cap.ordinal + 1]
        }

        val luckLift = stats.luckRatio * 0.35
        val qualityLift = QualityScale.ratio(ore.quality) * 0.55
        // Clamping keeps the exponent between 1.0 (a uniform roll, at full bias) and 3.5 (at zero
        // bias).
        val biasUpward = (0.65 * h + luckLift + qualityLift)
            .coerceIn(0.0, 1.0)
        // A larger exponent skews the roll toward 0, i.e. toward the lowest rarities.
        val exponent = 1.0 + (1.0 - biasUpward) * 2.5
        val rarityRoll = randomSupplier().coerceIn(0.0, 1.0).pow(exponent)
        // Scaling by cap.ordinal + 1 gives each rarity up to the cap an equal slice of the roll.
        // For example, with cap ordinal 2, a roll of 0.5 gives 1.5, which is index 1. A roll of
        // exactly 1.0 would give cap.ordinal + 1, so the clamp pulls it back to the cap.
        val rarityIndex = ((cap.ordinal + 1) * rarityRoll).toInt().coerceIn(0, cap.ordinal)
        return Rarity.entries[rarityIndex]
    }

    /**
     * **Bars per crafted piece** — base × the Attack-lean capped at 3.0 × [oreTierPower] × the
     * quality↔quantity factor, scaled from 60% to full size by heat.
     */
    fun barYield(
        stats: SideGameStatBus.ActivityStats,
        heat: Double,
        oreTier: Int = 1,
        oreQuality: Int = 1,
    ): Double {
        // The factor reaches its 3.0 cap once attackPower is about 5714.
        val scaleFactor = (1.0 + 0.00035 * stats.attackPower)
            .coerceAtMost(3.0)
        val heatScale = 0.6 + 0.4 * heat.coerceIn(0.0, 1.0)
        // With zero attack power, tier 1, quality ratio 0 and no heat, this gives 1.8 bars. At
        // full heat it gives 3.0.
        return 3.0 *
            scaleFactor * oreTierPower(oreTier) * qualityQuantityMultiplier(oreQuality) * heatScale
    }

    /** Enhancement-mat parts, scaled by heat: 1.0 at no heat up to 3.0 at full heat. */
    fun enhancementMats(heat: Double): Double =
        (heat.coerceIn(0.0, 1.0) + 0.5) * 2.0

    // ── Craft cost & fuel grade ─────────────────────────────────────────────
    /**
     * Fuel grade — `tier / (FUEL_GRADE_HALF_TIER + tier)`, so it is bounded below 1.0; heartwood
     * always grades 1.0, and a missing or non-fuel resource grades 0.0.
     */
    fun fuelGrade(fuel: Resource?): Double {
        if (fuel == null || !fuel.isFuel) return 0.0
        // Heartwood returns before the tier formula, which never reaches 1.0 for any tier.
        if (fuel.kind == ResourceKind.HEARTWOOD) {
            return 1.0
        }
        val tierEquivalent = fuel.tier.toDouble()
        // Tier 4 gives 0.5, and tier 12 gives 0.75.
        return tierEquivalent / (FUEL_GRADE_HALF_TIER + tierEquivalent)
    }

    /**
     * The craft cost for [ore] fed by [fuel]: 12 ore and 2 fuel, both scaled by the ore's tier
     * (+75% per tier above 1).
     */
    fun craftCost(ore: Resource, fuel: Resource): Map<Resource, Double> {
        require(ore.group == ResourceGroup.ORE) { "craft cost needs ore, got ${ore.group}" }
        require(fuel.isFuel) { "craft cost needs fuel, got ${fuel.group}" }
        // Tier 3 gives a scale of 2.5, so the cost is 30 ore and 5 fuel.
        val tierScale = 1.0 + 0.75 * (ore.tier - 1)
        return mapOf(
            ore to 12.0 * tierScale,
            fuel to 2.0 * tierScale,
        )
    }

    /** Stardust from an offline tally — one per perfect strike. */
    fun stardust(perfectStrikes: Int): Double =
        perfectStrikes * 1.0
}
