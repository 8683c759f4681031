package com.ixralix.core.domain.engine

import com.ixralix.core.domain.loot.EnemyDropSource
import com.ixralix.core.domain.loot.ItemArtCatalog
import com.ixralix.core.domain.loot.LootDropTables
import com.ixralix.core.domain.math.CombatMath
import com.ixralix.core.domain.math.StatScaling
import com.ixralix.core.domain.model.AetherCoreSocket
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.EquipmentMod
import com.ixralix.core.domain.model.EquipmentModId
import com.ixralix.core.domain.model.EquipmentSlot
import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.Rarity
import com.ixralix.core.domain.model.StatValue
import com.ixralix.core.domain.model.Substat

import java.util.UUID

import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.round
import kotlin.math.sqrt
import kotlin.random.Random

/**
 * All randomness comes from the supplied randomSupplier except item ids, and each helper draws in
 * a fixed order. Adding, removing or reordering a draw shifts every later value a scripted
 * supplier returns.
 */
object ItemGenerationEngine {

    /** Starting chance for each further mod on a modded item after the first one. */
    const val ADDITIONAL_MOD_CHANCE = 0.01

    /** Chance that a dropped item is a modded Prismatic item. */
    const val MODDED_ITEM_CHANCE = 0.00004

    /**
     * The weights sum to 100, so each reads as a percentage of the first mod pick. Map iteration
     * order (insertion order) decides which mod a given roll lands on.
     */
    val MOD_DISTRIBUTION_WEIGHTS: Map<EquipmentModId, Double> = mapOf(
        EquipmentModId.ENCHANTED  to 25.0,
        EquipmentModId.CORRUPTED  to 25.0,
        EquipmentModId.CHAOTIC    to 25.0,
        EquipmentModId.MUTATED    to 20.0,
        EquipmentModId.SYMBIOTIC  to 5.0,
    )

    /**
     * Drop weight for [EquipmentSlot.TRINKET] relative to every other slot (weight 1.0), so trinkets
     * roll at roughly a fifth of the frequency of any other slot.
     */
    private const val TRINKET_DROP_WEIGHT = 0.2

    /** Relative selection weight of each boosted stat (vs. weight 1.0 for every other substat). */
    private const val SUBSTAT_BOOST_WEIGHT = 3.0

    private data class SlotBlueprint(
        val primaryPool: List<GameStatId>,
        val secondaryPool: List<GameStatId>,
        val substatPool: List<GameStatId>,
        /**
         * Substats that get the extra [SUBSTAT_BOOST_WEIGHT] when substats are drawn. An EMPTY set means
         * every substat is drawn with the same weight.
         */
        val substatBoost: Set<GameStatId>,
    )

    private val DAMAGE_STATS: Set<GameStatId> = setOf(
        GameStatId.ATTACK, GameStatId.ATK_SPEED, GameStatId.CRITICAL_RATE,
        GameStatId.CRIT_DAMAGE, GameStatId.PENETRATION, GameStatId.ACCURACY,
        GameStatId.VAMP,
    )

    private val TANK_STATS: Set<GameStatId> = setOf(
        GameStatId.DEFENCE, GameStatId.VITALITY, GameStatId.REGEN,
        GameStatId.RESISTANCE, GameStatId.CRIT_DEFENCE, GameStatId.THORNS,
        GameStatId.DODGE,
    )

    private val UTILITY_STATS: List<GameStatId> = listOf(
        GameStatId.IDLE_EFF, GameStatId.LUCK, GameStatId.EXP_BOOST,
        GameStatId.GOLD_BOOST, GameStatId.SHARD_BOOST, GameStatId.DROP_RATE,
    )

    private val HIGH_ROLLER_STATS: Set<GameStatId> = setOf(
        GameStatId.LUCK, GameStatId.DROP_RATE, GameStatId.GOLD_BOOST,
        GameStatId.CRITICAL_RATE, GameStatId.CRIT_DAMAGE,
    )

    private val ALL_STATS: List<GameStatId> = GameStatId.entries.toList()

    /**
     * Rolls an equipment level for a new drop.
     *
     * Distribution:
     *  - 10 %  uniform over the whole level range
     *  - 50 %  steep right curve peaked at the top of the range (sqrt-based inverse)
     *  - 40 %  triangular distribution with its mode at currentStage
     *
     * Range: min(currentStage, floor(maxStage / 4)) at the low end; ceil(maxStage * 1.1) at the top.
     *
     * @param randomSupplier injectable RNG for deterministic tests (default = kotlin.random.Random.nextDouble()).
     */
    fun rollEquipmentLevel(
        currentStage: Int,
        maxStage: Int,
        randomSupplier: () -> Double = { Random.nextDouble() },
    ): Int {
        // A stage below 1 is treated as 1, and maxStage is never allowed below the current stage.
        val cur = max(1, currentStage)
        val maxS = max(cur, maxStage)

        // Caps: min(cur, floor(max / 4)) at the bottom; max + 10% peak
        val minLevel = max(1, minOf(cur, maxS / 4))
        // With currentStage 20 and maxStage 40, minLevel is min(20, 10) = 10 and maxLevel is
        // ceil(44.0) = 44.
        val maxLevel = max(minLevel, (ceil(maxS * 1.1)).toInt())

        // An empty range returns early so the norm division below never divides by zero.
        if (minLevel >= maxLevel) return minLevel

        val range = (maxLevel - minLevel).toDouble()

        // Both values are drawn on every call, even when the uniform one goes unused, so this
        // method always consumes exactly two draws.
        val u = randomSupplier()
        val uniform = randomSupplier()
        val x: Double = when {
            u < 0.10 -> uniform
            // This maps v to x with density 2x, so levels near maxLevel come up most. For
            // example, v = 0.25 gives x = sqrt(0.25) = 0.5.
            u < 0.60 -> {
                val v  = (u - 0.10) / 0.50
                sqrt(maxOf(0.0, v))
            }
            else -> {
                // This is the inverse CDF of a triangle on [0, 1] with its mode at norm. For
                // example, norm 0.25 and v 0.1 gives sqrt(0.025) ≈ 0.16. The 1e-9 guards pin x to
                // 0 or 1 when the mode sits at an end.
                val v    = (u - 0.60) / 0.40
                val norm = ((cur - minLevel) / range).coerceIn(0.0, 1.0)
                if (v < norm) {
                    if (norm > 1e-9) sqrt(maxOf(0.0, norm * v)) else 0.0
                } else {
                    if (1.0 - norm > 1e-9) 1.0 - sqrt(maxOf(0.0, (1.0 - v) * (1.0 - norm))) else 1.0
                }
            }
        }

        val raw = minLevel + x * range
        // Rounding can land half a step outside the range, so the clamp keeps the result within
        // [minLevel, maxLevel].
        return round(raw).toInt().coerceIn(minLevel, maxLevel)
    }

    /**
     * Generates a new item drop, drawing all randomness from [randomSupplier].
     */
    fun generateItem(
        maxStage: Int,
        currentStage: Int = maxStage,
        luckRating: Double = 0.0,
        dropSource: EnemyDropSource = EnemyDropSource.STANDARD_MOB,
        enemyId: String? = null,
        forcedSlot: EquipmentSlot? = null,
        randomSupplier: () -> Double = { Random.nextDouble() },
        /** Multiplier applied to the Luck rarity factor. */
        luckEffectMultiplier: Double = 1.0,
    ): EquipmentItem {
        // Draw order is modded roll, extra mods, rarity, slot, level, art, blueprint, primary,
        // secondary, then substats.
        val mods = mutableListOf<EquipmentMod>()

        // A MODDED_ITEM_CHANCE roll makes the item Prismatic and gives it at least one mod.
        val wasDropped = randomSupplier() < MODDED_ITEM_CHANCE

        val itemRarity: Rarity
        
        if (wasDropped) {
            // The first mod is picked by the base weights.
            // Every further mod gained makes the next one 5x less likely.
            val firstMod = pickWeightedMod(MOD_DISTRIBUTION_WEIGHTS, emptySet(), randomSupplier)
            // If no mod can be picked, the item still becomes Prismatic with an empty mod list.
            if (firstMod != null) {
                mods.add(EquipmentMod(firstMod))
                
                // Other mods are tried in enum order at 0.01. After a hit the chance drops to
                // 0.002, then 0.0004, so earlier entries get the better odds.
                var currentModChance = ADDITIONAL_MOD_CHANCE
                // Evaluate all other mods against their shifting probabilities
                for (otherMod in EquipmentModId.entries.filter { it != firstMod }) {
                    if (randomSupplier() < currentModChance) {
                        mods.add(EquipmentMod(otherMod))
                        // Each successive mod is 5x harder to get
                        currentModChance /= 5.0
                    }
                }
            }
            itemRarity = Rarity.PRISMATIC
        } else {
            // Regular drops pass the luck rating and its multiplier into the rarity roll.
            itemRarity = CombatMath.rollRarity(luckRating, luckEffectMultiplier, randomSupplier)
        }

        // A forced slot skips the slot draw, so every later draw shifts by one.
        val slot = forcedSlot ?: rollSlot(randomSupplier)
        val baseLevel = rollEquipmentLevel(currentStage, maxStage, randomSupplier)
        
        // Pick art
        val artMatch = ItemArtCatalog.forSlotAndRarity(slot, itemRarity)?.let { pool ->
            pool[(randomSupplier() * pool.size).toInt().coerceIn(0, pool.size - 1)]
        }
        
        // Look up the drop rule for this stage, source and enemy
        val dropTables = LootDropTables.getDropRule(maxStage, dropSource, enemyId)

        // Name relies on Art catalog but falls back to procedural ones
        // A drop rule with exclusive loot overrides the name.
        val itemName = if (dropTables.exclusiveLootItemIds.isNotEmpty()) "Butter Knife"
        else artMatch?.displayName ?: "${itemRarity.displayName} ${slot.displayName}"

        // These flags can only be set on items that passed the MODDED_ITEM_CHANCE roll.
        val isChaotic = mods.any { it.modId == EquipmentModId.CHAOTIC }
        val isCorr = mods.any { it.modId == EquipmentModId.CORRUPTED }
        val isEnch = mods.any { it.modId == EquipmentModId.ENCHANTED }

        val itemVariance = if (isChaotic) StatScaling.rollChaoticVariance(randomSupplier) else StatScaling.rollVariance(randomSupplier)
        val baseRarityMult = StatScaling.itemRarityMultiplier(itemRarity)
        val blueprint = blueprintFor(slot, randomSupplier)

        // Chaotic non-weapon items draw the primary stat from all stats regardless of slot.
        // Weapon still evaluates ATK as requested.
        val activePrimaryPool = if (isChaotic && slot != EquipmentSlot.WEAPON) ALL_STATS else blueprint.primaryPool
        // Weapons take ATTACK without a draw, even when Chaotic.
        val baseStatStatId = if (slot == EquipmentSlot.WEAPON) GameStatId.ATTACK else pickOne(activePrimaryPool, randomSupplier)
        // The corrupted id is drawn independently and may equal the stat it corrupts.
        val baseStatCorId = if (isCorr) pickOne(if (isChaotic && slot != EquipmentSlot.WEAPON) ALL_STATS else blueprint.primaryPool, randomSupplier) else null

        val baseStat = StatValue(
            statId = baseStatStatId,
            rawRating = StatScaling.baseStatMagnitude(baseLevel, baseRarityMult, itemVariance),
            variance = itemVariance,
            extraStatId = baseStatCorId,
        )

        // Chaotic items roll the secondary stat with the chaotic variance and draw it from all stats.
        val secondaryVariance = if (isChaotic) StatScaling.rollChaoticVariance(randomSupplier) else StatScaling.rollVariance(randomSupplier)
        
        // A secondary stat distinct from the primary one where the pool allows it.
        val secondaryPool = if (isChaotic) ALL_STATS else blueprint.secondaryPool
        // The primary stat is excluded when possible. If that leaves nothing, the full pool is
        // used and the two stats may match.
        val secondaryStatId = pickOne(secondaryPool.filter { it != baseStat.statId }.ifEmpty { secondaryPool }, randomSupplier)
        // This draws from the unfiltered pool, unlike the secondary stat itself.
        val secondaryCorId = if (isCorr) pickOne(if (isChaotic) ALL_STATS else blueprint.secondaryPool, randomSupplier) else null
        val secondaryStat = StatValue(
            statId = secondaryStatId,
            rawRating = StatScaling.baseStatMagnitude(baseLevel, baseRarityMult, secondaryVariance),
            variance = secondaryVariance,
            extraStatId = secondaryCorId,
        )

        // Enchanted raises the substat count from the base 4 to 6.
        val substatCount = if (isEnch) 6 else 4

        // Chaotic powers the substat pool with ALL stats and drops the boost, so both the draw and each
        // substat's corrupted entry draw from the full stat list.
        val substatPool = if (isChaotic) ALL_STATS else blueprint.substatPool
        val substatBoost = if (isChaotic) emptySet<GameStatId>() else blueprint.substatBoost
        // Corrupted items may repeat a substat. The distinct draw returns fewer than substatCount
        // entries when the pool is smaller.
        val substatDraws = if (isCorr)
            weightedDuplicateDraw(substatPool, substatBoost, substatCount, randomSupplier)
        else weightedDistinctDraw(substatPool, substatBoost, substatCount, randomSupplier)

        // Each substat consumes a rarity roll and two variance rolls. On corrupted items it also
        // consumes a 10% check, plus a pick when that check passes.
        val substats = substatDraws.map { statId ->
            val subRarity = CombatMath.rollRarity(luckRating, luckEffectMultiplier, randomSupplier)
            val subVar = if (isChaotic) StatScaling.rollChaoticVariance(randomSupplier) else StatScaling.rollVariance(randomSupplier)
            val subQual = if (isChaotic) StatScaling.rollChaoticVariance(randomSupplier) else StatScaling.rollVariance(randomSupplier)
            
            // Corrupted items give each substat a 10% chance of a corrupted stat from the substat pool
            val cId = if (isCorr && randomSupplier() < 0.10) pickOne(substatPool, randomSupplier) else null

            Substat(
                statId,
                subRarity,
                subVar,
                subQual,
                0,
                extraStatId = cId,
            )
        }

        val sockets = mutableListOf<AetherCoreSocket>()

        // Aether Core sockets scale up with item rarity
        val sockCount = when (itemRarity) {
            // Prismatic gets the same three sockets as Legendary.
            Rarity.PRISMATIC -> 3
            Rarity.LEGENDARY -> 3
            Rarity.EPIC      -> 2
            Rarity.RARE      -> 1
            Rarity.UNCOMMON  -> 0
            Rarity.COMMON    -> 0
        }

        // Socket indices run from 0 to sockCount − 1.
        for (i in 0 until sockCount) {
            sockets.add(AetherCoreSocket(socketIndex = i))
        }

        // The id comes from UUID.randomUUID, so it differs between runs even with a scripted
        // supplier.
        return EquipmentItem(
            id = UUID.randomUUID().toString(),
            name = itemName,
            primarySlot = slot,
            rarity = itemRarity,
            baseLevel = baseLevel,
            enhancementLevel = 0,
            primaryBaseStat = baseStat,
            secondaryBaseStat = secondaryStat,
            substats = substats,
            mods = mods,
            sockets = sockets,
            rollVariance = itemVariance,
            spriteName = artMatch?.spriteName,
        )
    }

    /** Gives an item that lacks a secondary base stat one, rolled from its slot's blueprint. */
    fun ensureSecondaryBaseStat(
        item: EquipmentItem,
        randomSupplier: () -> Double = { Random.nextDouble() },
    ): EquipmentItem {
        // An item that already has a secondary stat is returned unchanged, and no randomness is
        // consumed.
        if (item.secondaryBaseStat != null) return item
        // For OFFHAND this makes a fresh shield/weapon draw, which may differ from the blueprint
        // the item was generated with.
        val blueprint = blueprintFor(item.primarySlot, randomSupplier)
        // This always uses normal variance and sets no corrupted id, whatever mods the item has.
        val variance = StatScaling.rollVariance(randomSupplier)
        val secondaryStatId = pickOne(
            blueprint.secondaryPool.filter { it != item.primaryBaseStat.statId }
                .ifEmpty { blueprint.secondaryPool }, randomSupplier
        )
        val baseMult = StatScaling.itemRarityMultiplier(item.rarity)
        return item.copy(
            secondaryBaseStat = StatValue(
                statId = secondaryStatId,
                rawRating = StatScaling.baseStatMagnitude(item.baseLevel, baseMult, variance),
                variance = variance,
            )
        )
    }

    /**
     * Only OFFHAND consumes a draw here; every other slot consumes none.
     */
    private fun blueprintFor(slot: EquipmentSlot, rng: () -> Double): SlotBlueprint = when (slot) {
        // Primary pool grouped types: e.g., Weapon mainly equals ATK.
        EquipmentSlot.WEAPON -> SlotBlueprint(
            listOf(GameStatId.ATTACK),
            listOf(GameStatId.CRITICAL_RATE, GameStatId.PENETRATION, GameStatId.ACCURACY, GameStatId.VAMP, GameStatId.ATK_SPEED, GameStatId.CRIT_DAMAGE),
            ALL_STATS, DAMAGE_STATS,
        )
        EquipmentSlot.BODY_ARMOR -> SlotBlueprint(
            listOf(GameStatId.DEFENCE, GameStatId.VITALITY),
            listOf(GameStatId.DEFENCE, GameStatId.VITALITY, GameStatId.REGEN, GameStatId.RESISTANCE, GameStatId.CRIT_DEFENCE, GameStatId.THORNS),
            ALL_STATS, TANK_STATS,
        )
        EquipmentSlot.BOOTS -> SlotBlueprint(
            listOf(GameStatId.VITALITY, GameStatId.ATK_SPEED, GameStatId.DODGE),
            listOf(GameStatId.DEFENCE, GameStatId.VITALITY, GameStatId.REGEN, GameStatId.RESISTANCE, GameStatId.THORNS, GameStatId.DODGE, GameStatId.ATK_SPEED),
            ALL_STATS, emptySet(),
        )
        EquipmentSlot.RING -> SlotBlueprint(
            ALL_STATS, ALL_STATS,
            ALL_STATS, HIGH_ROLLER_STATS,
        )
        EquipmentSlot.OFFHAND -> if (rng() < 0.5) SlotBlueprint( // Shields
            listOf(GameStatId.RESISTANCE, GameStatId.THORNS),
            listOf(GameStatId.DEFENCE, GameStatId.VITALITY, GameStatId.REGEN, GameStatId.RESISTANCE, GameStatId.THORNS),
            ALL_STATS, TANK_STATS,
        ) else SlotBlueprint( // Weapons equipped offhand
            listOf(GameStatId.VAMP, GameStatId.PENETRATION, GameStatId.ATK_SPEED),
            listOf(GameStatId.DODGE, GameStatId.ATK_SPEED, GameStatId.CRITICAL_RATE, GameStatId.CRIT_DAMAGE, GameStatId.ATTACK, GameStatId.PENETRATION, GameStatId.VAMP),
            ALL_STATS, DAMAGE_STATS,
        )
        EquipmentSlot.TRINKET -> SlotBlueprint(
            UTILITY_STATS, UTILITY_STATS,
            UTILITY_STATS, UTILITY_STATS.toSet(),
        )
    }

    /**
     * The clamp keeps a supplier value of exactly 1.0 from indexing past the end.
     */
    private fun pickOne(pool: List<GameStatId>, rng: () -> Double): GameStatId =
        // Defensive: an empty pool falls back to ATTACK rather than crashing generateItem.
        if (pool.isEmpty()) GameStatId.ATTACK
        else pool[(rng() * pool.size).toInt().coerceIn(0, pool.size - 1)]

    /**
     * Draws [count] DISTINCT substats from [pool] by sampling WITHOUT replacement, where each candidate's
     * weight is 1.0 normally and [SUBSTAT_BOOST_WEIGHT] for a stat in [boost]. An empty [boost] set is a
     * uniform sample without replacement (every weight 1.0, total = pool.size).
     */
    private fun weightedDistinctDraw(
        pool: List<GameStatId>,
        boost: Set<GameStatId>,
        count: Int,
        rng: () -> Double,
    ): List<GameStatId> {
        // This works on a copy, so the caller's pool is untouched.
        val remaining = pool.toMutableList()
        val picked = mutableListOf<GameStatId>()
        repeat(minOf(count, pool.size)) {
            val weights = remaining.map { if (it in boost) SUBSTAT_BOOST_WEIGHT else 1.0 }
            var target = rng() * weights.sum()
            var idx = 0
            // The walk stops at the last candidate, so floating-point leftovers land there. For
            // example, with weights [3, 1, 1] and a roll of 0.5, the target is 2.5, which picks
            // the first entry.
            while (idx < weights.size - 1 && target >= weights[idx]) {
                target -= weights[idx]; idx++
            }
            picked += remaining.removeAt(idx)
        }
        return picked
    }

    /**
     * Draws [count] stats from [pool] WITH replacement (duplicates allowed), each draw weighted 1.0 — or
     * [SUBSTAT_BOOST_WEIGHT] for a stat in [boost]. Used for CORRUPTED items.
     */
    private fun weightedDuplicateDraw(
        pool: List<GameStatId>,
        boost: Set<GameStatId>,
        count: Int,
        rng: () -> Double,
    ): List<GameStatId> {
        // Weights are computed once because nothing is removed between draws. A count of 0 yields
        // an empty list.
        val weights = pool.map { if (it in boost) SUBSTAT_BOOST_WEIGHT else 1.0 }
        val total = weights.sum()
        return List(count) {
            var target = rng() * total
            var idx = 0
            while (idx < weights.size - 1 && target >= weights[idx]) {
                target -= weights[idx]; idx++
            }
            pool[idx]
        }
    }

    /**
     * Picks a weighted random mod from the given weights map, excluding those in [excluded].
     * Returns null if the resulting pool is empty or all weights are zero.
     */
    private fun pickWeightedMod(
        weights: Map<EquipmentModId, Double>,
        excluded: Set<EquipmentModId>,
        randomSupplier: () -> Double,
    ): EquipmentModId? {
        val pool = weights.filterKeys { it !in excluded }
        val totalWeight = pool.values.sum()
        if (totalWeight <= 0.0) return null

        // A roll of 0.6 on a total of 100 gives a target of 60. That leaves 35, then 10, then −15,
        // so CHAOTIC is picked.
        var target = randomSupplier() * totalWeight
        for ((id, weight) in pool) {
            target -= weight
            if (target <= 0.0) return id
        }
        // This is only reached when rounding leaves a positive remainder after the last weight.
        return pool.keys.firstOrNull()
    }

    /**
     * Picks an equipment slot at random. [EquipmentSlot.TRINKET] carries a reduced weight
     * ([TRINKET_DROP_WEIGHT]) so it shows up about a fifth as often as any other slot.
     */
    private fun rollSlot(randomSupplier: () -> Double): EquipmentSlot {
        // With six slots the total weight is 5.2, so a trinket drops about 0.2 / 5.2 ≈ 3.8% of the
        // time.
        val slots = EquipmentSlot.entries
        val weights = slots.map {
            if (it == EquipmentSlot.TRINKET) TRINKET_DROP_WEIGHT else 1.0
        }
        var target = randomSupplier() * weights.sum()
        for (i in slots.indices) {
            target -= weights[i]
            // A strict less-than means a roll of 0 still returns the first slot.
            if (target < 0) return slots[i]
        }
        return slots.last()
    }
}
