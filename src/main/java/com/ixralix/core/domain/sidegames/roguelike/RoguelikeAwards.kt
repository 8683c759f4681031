package com.ixralix.core.domain.sidegames.roguelike

import com.ixralix.core.domain.balance.GameBalance
import com.ixralix.core.domain.loot.CollectiblesCatalog
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.CollectibleDef
import com.ixralix.core.domain.model.Rarity
import com.ixralix.core.domain.sidegames.Resource
import kotlin.math.abs
import kotlin.math.pow
import kotlin.random.Random

/**
 * ROGUELIKE relic/shrine awards: duplicate-aware GENERATION. Pure.
 * Duplicate = the collectible is already owned OR already granted earlier in the same
 * award; duplicates convert to a crystal payout.
 */
object RoguelikeAwards {

    private val ROGUELIKE_BALANCE = GameBalance.SideGames.Roguelike

    /** Relic pool — boss artifacts that unlock a feature. */
    val RELIC_POOL: List<CollectibleDef> = CollectiblesCatalog.BOSS_ARTIFACTS
        .filter { it.unlockFeature != null }

    /** Shrine pool — standard collectibles that carry a passive skill. */
    val SHRINE_POOL: List<CollectibleDef> = CollectiblesCatalog.STANDARD
        .filter { it.passiveSkill != null }

    data class Award(
        val relicCollectibleIds: List<String> = emptyList(),
        val shrineCollectibleIds: List<String> = emptyList(),
        /** Unlock feature ids of the granted relics. */
        val relicIds: List<String> = emptyList(),
        /** Passive skill ids of the granted shrines. */
        val shrineIds: List<String> = emptyList(),
        /** Crystals from duplicate conversions. */
        val crystals: InfinityValue = InfinityValue.ZERO,
        val relicsConverted: Int = 0,
        val shrinesConverted: Int = 0,
    ) {
        val grantedCollectibleIds: List<String> get() = relicCollectibleIds + shrineCollectibleIds
        /**
         * True only when nothing was granted and no crystals were paid.
         */
        val isEmpty: Boolean get() = grantedCollectibleIds.isEmpty() && crystals.isZero
        companion object { val NONE = Award() }
    }

    /** A collectible rarity for the depth-weighted roll (boss items are always PRISMATIC). */
    fun collectibleRarity(def: CollectibleDef): Rarity =
        if (def.isBossItem) Rarity.PRISMATIC
        else Rarity.entries[(def.tier - 1).coerceIn(0, Rarity.entries.lastIndex - 1)]

    /** The collectible ids the player already owns (count above zero). */
    fun ownedIds(collectibles: Map<String, Long>, shinyCollectibles: Map<String, Long>): Set<String> {
        // An id present in both maps is kept once.
        val out = LinkedHashSet<String>(collectibles.size + shinyCollectibles.size)
        for ((id, n) in collectibles) if (n > 0L) out.add(id)
        for ((id, n) in shinyCollectibles) if (n > 0L) out.add(id)
        return out
    }

    /**
     * Generate the relic/shrine award for a payout; duplicates convert to crystals.
     */
    fun award(payout: RoguelikeMath.Payout, ownedCollectibleIds: Set<String>, seed: Long): Award =
        award(payout.relics, payout.shrines, RoguelikeMath.depthRarity(payout.depth), ownedCollectibleIds, seed)

    /**
     * Stable 64-bit content seed over the run's depth, relics, shrines, outcome, powers and
     * gems — gems in canonical order so map ordering cannot perturb it.
     */
    fun seedFor(run: RoguelikeRun): Long {
        var h = SEED_INIT
        h = mix(h, run.depth.toLong())
        h = mix(h, run.relics.toLong())
        h = mix(h, run.shrines.toLong())
        h = mix(h, if (run.died) 1L else 0L)
        // Raw bits make any change in the double, including 0.0 versus -0.0, change the seed.
        h = mix(h, run.characterPower.toRawBits())
        h = mix(h, run.fedGearPower.toRawBits())
        // Sorted by kind name, tier, rarity ordinal and quality so map iteration order cannot
        // perturb the seed.
        for ((res, n) in run.gems.entries.sortedWith(
            compareBy({ it.key.kind.name }, { it.key.tier }, { it.key.rarity.ordinal }, { it.key.quality }),
        )) {
            h = mix(h, res.kind.name.hashCode().toLong()); h = mix(h, res.tier.toLong())
            h = mix(h, res.rarity.ordinal.toLong()); h = mix(h, res.quality.toLong()); h = mix(h, n.toLong())
        }
        return h
    }

    /** Seeded overload — the random stream also depends on the owned collectible ids. */
    fun award(
        relics: Int,
        shrines: Int,
        depthRarity: Rarity,
        ownedCollectibleIds: Set<String>,
        seed: Long,
    ): Award {
        // The owned set is folded into the seed, so the same run rolls a different stream once
        // ownership changes; a repeat call with identical inputs gives the identical award.
        val random = Random(mix(seed, ownedFingerprint(ownedCollectibleIds)))
        return award(relics, shrines, depthRarity, ownedCollectibleIds, random::nextDouble)
    }

    /** Order-independent fingerprint of the owned ids. */
    private fun ownedFingerprint(ids: Set<String>): Long {
        // Starts from the count and adds per-id mixes; addition commutes, so set iteration order
        // cannot change the result, and Long overflow simply wraps.
        var acc = ids.size.toLong()
        for (id in ids) {
            acc += mix(SEED_INIT, id.hashCode().toLong())
        }
        return acc
    }

    /** Draws relics then shrines without duplicates; a draw with nothing left converts to crystals. */
    fun award(
        relics: Int,
        shrines: Int,
        depthRarity: Rarity,
        ownedCollectibleIds: Set<String>,
        randomSupplier: () -> Double,
    ): Award {
        // Negative counts are treated as zero.
        val relicN = relics.coerceAtLeast(0)
        val shrineN = shrines.coerceAtLeast(0)
        if (relicN == 0 && shrineN == 0) return Award.NONE

        // Copied so the caller's set is not mutated; adding each grant here is what stops a second
        // draw of the same id within one award.
        val taken = HashSet(ownedCollectibleIds)
        var relicConverted = 0
        val relicDefs = ArrayList<CollectibleDef>(relicN)
        // Relics draw before shrines, so swapping the loops changes what a given seed yields.
        repeat(relicN) {
            val pick = drawWeighted(RELIC_POOL, taken, depthRarity, randomSupplier)
            if (pick == null) {
                relicConverted++
            } else { taken.add(pick.id); relicDefs += pick }
        }
        var shrineConverted = 0
        val shrineDefs = ArrayList<CollectibleDef>(shrineN)
        repeat(shrineN) {
            val pick = drawWeighted(SHRINE_POOL, taken, depthRarity, randomSupplier)
            if (pick == null) {
                shrineConverted++
            } else { taken.add(pick.id); shrineDefs += pick }
        }

        val crystals = crystalsForConversions(depthRarity, relicConverted, shrineConverted)
        // Both pools are filtered to entries with a non-null feature or skill, so these mapped
        // lists match the collectible id lists in length.
        return Award(
            relicCollectibleIds = relicDefs.map { it.id },
            shrineCollectibleIds = shrineDefs.map { it.id },
            relicIds = relicDefs.mapNotNull { it.unlockFeature?.id },
            shrineIds = shrineDefs.mapNotNull { it.passiveSkill?.id },
            crystals = crystals,
            relicsConverted = relicConverted,
            shrinesConverted = shrineConverted,
        )
    }

    /**
     * Depth ordinal 0 gives 40 per shrine and 120 per relic; ordinal 2 gives 2.4² × 40 = 230.4 per
     * shrine and 691.2 per relic.
     */
    fun conversionCrystals(depthRarity: Rarity, relic: Boolean): Double =
        2.4.pow(depthRarity.ordinal.toDouble()) * 40.0 *
            if (relic) 3.0 else 1.0

    /** Crystals for the converted duplicate draws. */
    private fun crystalsForConversions(depthRarity: Rarity, relics: Int, shrines: Int): InfinityValue {
        if (relics == 0 && shrines == 0) return InfinityValue.ZERO
        val total = relics * conversionCrystals(depthRarity, true) + shrines * conversionCrystals(depthRarity, false)
        return InfinityValue.of(total)
    }

    /** Weighted pick among the pool entries not yet taken; the weight peaks at the depth
     *  rarity and falls off geometrically. Returns null when every entry is taken. */
    private fun drawWeighted(
        pool: List<CollectibleDef>,
        taken: Set<String>,
        depthRarity: Rarity,
        randomSupplier: () -> Double,
    ): CollectibleDef? {
        val draws = ArrayList<CollectibleDef>(pool.size)
        val drawWeights = ArrayList<Double>(pool.size)
        var total = 0.0
        for (def in pool) {
            if (def.id !in taken) {
                val w = weightFor(collectibleRarity(def), depthRarity)
                draws += def; drawWeights += w; total += w
            }
        }
        if (draws.isEmpty()) return null
        // Clamping keeps the roll within [0, total] even if a supplier returns out-of-range
        // values.
        val roll = randomSupplier().coerceIn(0.0, 1.0) * total
        var acc = 0.0
        for (i in draws.indices) {
            acc += drawWeights[i]; if (roll < acc) return draws[i]
        }
        // Reached when the roll equals total, or when rounding leaves the running sum just below
        // total; the last candidate takes it.
        return draws[draws.lastIndex]
    }

    /**
     * Distance 0 gives weight 1, distance 1 about 0.455, distance 2 about 0.207.
     */
    private fun weightFor(candidate: Rarity, depthRarity: Rarity): Double =
        2.2.pow(-abs(candidate.ordinal - depthRarity.ordinal).toDouble())

    // ── SplitMix64 content fingerprint (canonical-ordered inputs) ──
    private const val SEED_INIT = -7046029254386353131L   // 0x9E3779B97F4A7C15 as signed
    private const val MIX_A = -4658895280553007687L       // 0xBF58476D1CE4E5B9 as signed
    private const val MIX_B = -7723592293110705685L       // 0x94D049BB133111EB as signed
    private fun mix(state: Long, value: Long): Long {
        var z = state + value * SEED_INIT
        z = (z xor (z ushr 30)) * MIX_A
        z = (z xor (z ushr 27)) * MIX_B
        return z xor (z ushr 31)
    }
}
