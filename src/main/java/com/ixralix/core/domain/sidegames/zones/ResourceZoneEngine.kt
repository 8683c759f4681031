package com.ixralix.core.domain.sidegames.zones

import com.ixralix.core.domain.balance.GameBalance
import com.ixralix.core.domain.math.CombatMath
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.Rarity
import com.ixralix.core.domain.sidegames.QualityScale
import com.ixralix.core.domain.sidegames.Resource
import com.ixralix.core.domain.sidegames.ResourceDepot
import com.ixralix.core.domain.sidegames.ResourceGroup
import com.ixralix.core.domain.sidegames.ResourceKind
import com.ixralix.core.domain.sidegames.ResourceZone
import com.ixralix.core.domain.sidegames.SideGameStatBus.ActivityStats
import com.ixralix.core.domain.sidegames.storage.StorageLevels
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.pow

/**
 * Batch resource production for the side-game zones.
 *
 * While active in a zone, resources are produced continuously at a rate
 * scaled by the Activity Stats. That stream lands in the [ResourceDepot],
 * but only up to the stockline's soft cap, which depends on mastery, prestige
 * stage and storage upgrades. Past the cap the engine throttles the stream
 * and reports the held-back amount as overflow.
 */
object ResourceZoneEngine {

    private val zoneBalance = GameBalance.SideGames.Zones

    // ──────────────── Rates ────────────────

    /**
     * Base zone yield in units/second, before the storage throttle.
     *  - Attack power adds to the harvest speed, up to 2.5x.
     *  - Idle Efficiency scales the whole rate.
     */
    fun ratePerSecond(skill: ZoneSkill, stats: ActivityStats): Double {
        // The bonus reaches its 2.5 ceiling at about 8334 attack power. For example, 5000 attack
        // power gives 1.9.
        val attackBonus = min(2.5, 1.0 + stats.attackPower * 0.00018)
        // With a yield multiplier of 1, a 1.9 attack bonus and an idle efficiency of 1, this is
        // 0.095 units per second.
        return skill.yieldMultiplier *
            0.05 *
            attackBonus *
            stats.idleEfficiency
    }

    /**
     * The expected share of one zone's [group] output at each tier, without
     * stats: all-common rarity and baseline quality.
     */
    fun tierDistribution(group: ResourceGroup, zone: ResourceZone, skill: ZoneSkill): Map<Resource, Double> =
        outputDistribution(group, zone, skill, stats = null)

    /**
     * Full generation distribution for one zone output group.
     *
     * Every generated kind of the group is spread over the tiers up to the
     * skill's reachable tier (each tier 1.9x less likely than the one below)
     * and over the Luck-driven rarity odds, then normalised to sum to 1.
     * With null [stats] everything is common at baseline quality.
     */
    fun outputDistribution(
        group: ResourceGroup,
        zone: ResourceZone,
        skill: ZoneSkill,
        stats: ActivityStats?,
    ): Map<Resource, Double> {
        val kinds = ResourceKind.inGroup(group).filter { it.zone == zone && it.isGenerated }
        if (kinds.isEmpty()) return emptyMap()
        // A reachable tier of zero or below still produces tier 1.
        val deepest = skill.reachableTier.coerceAtLeast(1)
        val quality = stats?.let { QualityScale.expected(skill.reachableTier, it.luckRatio) } ?: 1
        val rarity = stats?.let(::rarityDistribution) ?: mapOf(Rarity.COMMON to 1.0)
        val weights = linkedMapOf<Resource, Double>()
        kinds.forEach { kind ->
            for (tier in 1..deepest) {
                // Tier weights fall as 1, about 0.526, then about 0.277. With three tiers, tier 1
                // ends up with about 55% after normalisation.
                val tierWeight = 1.0 / 1.9.pow((tier - 1).toDouble())
                // Rarity shares below 1e-4 are dropped. Normalisation spreads their weight over
                // the entries that remain.
                rarity.forEach { (tierRarity, rarityShare) ->
                    if (!(rarityShare < 1e-4)) weights[Resource(kind, tier, tierRarity, quality)] = tierWeight * rarityShare
                }
            }
        }
        val total = weights.values.sum()
        // If every entry was filtered out, the group yields nothing rather than dividing by zero.
        if (total <= 0.0) return emptyMap()
        return weights.mapValues { (_, weight) -> weight / total }
    }

    /** Live generated-material rarity odds from the Luck series. */
    fun rarityDistribution(stats: ActivityStats): Map<Rarity, Double> {
        val weights = CombatMath.calculateRarityWeights(stats.luckRating)
        return mapOf(
            Rarity.COMMON to weights.common,
            Rarity.UNCOMMON to weights.uncommon,
            Rarity.RARE to weights.rare,
            Rarity.EPIC to weights.epic,
            Rarity.LEGENDARY to weights.legendary,
            Rarity.PRISMATIC to weights.prismatic,
        )
    }

    // ──────────────── Settlement ────────────────

    /**
     * The result of settling a window of time in a zone.
     *
     * [produced] is what actually entered the depot (after the storage
     * throttle), keyed by [Resource]. [heldBackByCap] is the overflow the
     * soft cap throttled away. [specialDrops] carries the rare zone drops
     * that entered the depot under their own cap.
     */
    data class Settlement(
        val depot: ResourceDepot,
        val skill: ZoneSkill,
        val produced: Map<Resource, Double>,
        val heldBackByCap: InfinityValue,
        /** Rare zone drops that entered the depot (capped). */
        val specialDrops: Map<Resource, Double>,
        /** Stardust banked from mining's rare rolls. */
        val stardust: Double = 0.0,
        /** Gem picks rolled this settlement (mining's rare sub-track). */
        val gems: Map<Resource, Double> = emptyMap(),
        /** Stocklines this settlement's produce posted into. */
        val touchedLines: Set<Resource.StockLine> = emptySet(),
    ) {
        /**
         * This is true whenever anything overflowed, including special drops refused by their own
         * cap.
         */
        val hitCap: Boolean get() = heldBackByCap.isPositive
    }

    /**
     * Settle [seconds] of active time in one zone, depositing at most what the
     * soft cap for each stockline allows. Returns the new depot, the skill
     * advanced by the xp this window generated, and the produced slice.
     */
    fun settle(
        zone: ResourceZone,
        skill: ZoneSkill,
        stats: ActivityStats,
        seconds: Double,
        depot: ResourceDepot,
        masteryLevel: Int,
        maxStage: Int,
        randomSupplier: () -> Double,
        /** Storage upgrades, layered on top of mastery/prestige in the
         *  soft cap. Defaults to none. */
        storage: StorageLevels = StorageLevels.NONE,
    ): Settlement {
        // Non-positive time leaves the depot and skill unchanged and grants no XP.
        if (seconds <= 0.0) return Settlement(depot, skill, emptyMap(), InfinityValue.ZERO, emptyMap())

        // XP earned per produced unit.
        val produceUnits = 1.0
        // Double-Fell is folded in as an expected value: 100 units at a 0.1 chance settle as 110.
        var remaining = ratePerSecond(skill, stats) * seconds *
            (1.0 + doubleFellChance(zone, skill))
        if (remaining <= 0.0) return Settlement(depot, skill, emptyMap(), InfinityValue.ZERO, emptyMap())

        var current = depot
        var working = skill
        val produced = mutableMapOf<Resource, Double>()
        var overflow: InfinityValue = InfinityValue.ZERO
        val touchedLines = mutableSetOf<Resource.StockLine>()

        for (group in groupsFor(zone)) {
            val share = groupShare(zone, group)
            val curve = outputDistribution(group, zone, skill, stats)
            // A stockline can hold several item-tiers; sum them into one budget
            // charged against that stockline's soft cap.
            for ((line, lineResources) in curve.entries.groupBy { it.key.stockLine }) {
                touchedLines += line
                val cap = ResourceDepot.softCapFor(line, masteryLevel, maxStage, storage)
                // Stock is read from the depot as updated by earlier stocklines in this window.
                val stored = current.totalStock(line)
                val throttle = ResourceDepot.throttleFor(stored, cap)
                val lineUnits = lineResources.sumOf { remaining * share * it.value }
                val offered = lineUnits * throttle
                // Room left under the cap; zero once the stockline is at or over it.
                val room = if (stored >= cap) InfinityValue.ZERO else cap - stored
                // Scale all variants by one shared fit so the line's offer
                // stays within the remaining room.
                val fit = if (offered <= 0.0) 1.0
                    else min(1.0, (room / InfinityValue.of(offered)).toDouble())
                // Every variant gets the same fit, so with 50 units of room and 200 offered, fit
                // is 0.25 and each variant deposits a quarter of its throttled amount.
                for (item in lineResources) {
                    val units = remaining * share * item.value
                    if (units <= 0.0) continue
                    val wanted = units * throttle * fit
                    val deposit = current.deposit(item.key, wanted, cap)
                    current = deposit.depot
                    if (wanted > 0.0) produced[item.key] = (produced[item.key] ?: 0.0) + wanted
                    // Overflow counts both the part the throttle and fit held back and whatever
                    // the depot itself refused above the cap.
                    overflow = overflow + (InfinityValue.of(units - wanted) + deposit.overflow)
                }
            }
        }

        // Zone specials roll against the units the zone produced this window.
        // Depot-destined specials pass through their own soft cap and
        // return the overflow like ordinary drops.
        val specials = rollSpecials(zone, skill, stats, remaining, randomSupplier)
        val specialDrops = mutableMapOf<Resource, Double>()
        for ((item, count) in specials.depotDrops) {
            val cap = ResourceDepot.rareSoftCapFor(item.stockLine, masteryLevel, maxStage, storage)
            val deposit = current.deposit(item, count, cap)
            current = deposit.depot
            // Special drops record what the depot actually stored, unlike produced, which records
            // the amount offered.
            val storedAmount = deposit.stored.toDouble()
            if (storedAmount > 0.0) specialDrops[item] = (specialDrops[item] ?: 0.0) + storedAmount
            overflow = overflow + deposit.overflow
        }

        return Settlement(
            depot = current,
            skill = working.addXp(remaining * produceUnits),
            produced = produced,
            heldBackByCap = overflow,
            specialDrops = specialDrops,
            stardust = specials.stardust,
            gems = specials.gems,
            touchedLines = touchedLines,
        )
    }

    /**
     * What one settled window rolled beyond the main stream. Luck scales the
     * rate, and each zone gives it a different destination:
     * - mining: Stardust plus occasional gem picks;
     * - woodchopping: Heartwood into the depot;
     * - farming: no separate drop;
     * - gathering: a rare herb into the depot.
     */
    data class Specials(
        val depotDrops: Map<Resource, Double> = emptyMap(),
        val stardust: Double = 0.0,
        val gems: Map<Resource, Double> = emptyMap(),
    )

    fun rollSpecials(
        zone: ResourceZone,
        skill: ZoneSkill,
        stats: ActivityStats,
        totalUnits: Double,
        randomSupplier: () -> Double,
    ): Specials {
        // Luck lifts the special drop rate.
        val dropRate = (1.0 + stats.luckRatio * 0.5) * 0.012
        /**
         * A luck ratio of 0 gives a 1.2% drop rate and a luck ratio of 1 gives 1.8%. For example,
         * 500 units at ratio 1 expect 9 rolls.
         */
        val expected = totalUnits * dropRate
        if (expected <= 0.0) return Specials()
        val whole = floor(expected)
        /**
         * The fractional part of expected becomes the chance of one extra roll and uses one random
         * draw, so 2.3 expected gives 2 rolls, or 3 with probability 0.3.
         */
        val rolls = whole + if (randomSupplier() < expected - whole) 1.0 else 0.0
        if (rolls <= 0.0) return Specials()
        return when (zone) {
            // Every mining roll banks Stardust, except a tier-scaled share
            // that strikes a gem instead.
            ResourceZone.MINING -> {
                // Gem chance is 0.21 at tier 1 and 0.45 at tier 5, and is capped at 0.5 from tier
                // 6 on.
                val gemChance = min(0.5, 0.15 + skill.reachableTier * 0.06)
                // Flooring means small batches strike no gem: 4 rolls at a 0.21 chance give 0
                // gems.
                val gemRolls = floor(rolls * gemChance)
                Specials(
                    stardust = rolls - gemRolls,
                    gems = if (gemRolls > 0) mapOf(gemForSkill(skill) to gemRolls) else emptyMap(),
                )
            }
            ResourceZone.WOODCHOPPING -> Specials(
                depotDrops = mapOf(Resource.HEARTWOOD to rolls),
            )
            // Farming has no separate special drop.
            ResourceZone.FARMING -> Specials()
            // Gathering: a rare herb one tier above the reachable tier.
            ResourceZone.GATHERING -> {
                // One kind and one rolled variant take every roll of this window.
                val herb = rareHerbKind(skill, randomSupplier)
                val tier = skill.reachableTier + 1
                val caught = Resource.rolled(
                    herb,
                    tier,
                    tier,
                    stats.luckRating,
                    stats.luckRatio,
                    randomSupplier,
                )
                Specials(depotDrops = mapOf(caught to rolls))
            }
        }
    }

    /** Picks a rare herb kind from one roll of [randomSupplier]. */
    fun rareHerbKind(skill: ZoneSkill, randomSupplier: () -> Double): ResourceKind {
        val herbs = ResourceKind.herbs
        // The value is clamped below 1 so that a supplier returning 1.0 cannot index past the last
        // herb.
        val idx = (randomSupplier().coerceIn(0.0, 0.999999) * herbs.size).toInt().coerceIn(0, herbs.lastIndex)
        return herbs[idx]
    }

    /** Gem matching the skill's reachable tier. */
    fun gemForSkill(skill: ZoneSkill): Resource {
        val ladder = Resource.GEM_LADDER
        // Tiers at or below 1 map to the first gem. Tiers beyond the ladder map to the last gem.
        return ladder[(skill.reachableTier - 1).coerceIn(0, ladder.lastIndex)]
    }

    /** Double-Fell chance for woodchopping, growing with the reachable tier
     *  towards 25%. It multiplies the units settled in the same window
     *  (see [settle]); other zones have none. */
    fun doubleFellChance(zone: ResourceZone, skill: ZoneSkill): Double {
        if (zone != ResourceZone.WOODCHOPPING) return 0.0
        val mastery = (skill.reachableTier - 1).coerceAtLeast(0).toDouble()
        // The chance is 0 at tier 1 and 0.125 at tier 5. It approaches 0.25 but never reaches it.
        return mastery / (4.0 + mastery) * 0.25
    }

    fun groupsFor(zone: ResourceZone): List<ResourceGroup> = when (zone) {
        ResourceZone.MINING -> listOf(ResourceGroup.ORE, ResourceGroup.COAL)
        ResourceZone.WOODCHOPPING -> listOf(ResourceGroup.WOOD)
        ResourceZone.FARMING -> listOf(ResourceGroup.CROP)
        ResourceZone.GATHERING ->
            listOf(ResourceGroup.BAIT, ResourceGroup.PRODUCE, ResourceGroup.HERB)
    }

    /** Within a mining zone, ore carries most of the output; coal takes the rest. */
    fun groupShare(zone: ResourceZone, group: ResourceGroup): Double = when (zone) {
        // Any group other than ore takes the 0.35 share. Together the shares of each zone's groups
        // sum to 1.
        ResourceZone.MINING -> if (group == ResourceGroup.ORE) 0.65 else 0.35
        ResourceZone.WOODCHOPPING, ResourceZone.FARMING -> 1.0
        // Gathering splits evenly across its three groups.
        ResourceZone.GATHERING -> 1.0 / 3.0
    }
}
