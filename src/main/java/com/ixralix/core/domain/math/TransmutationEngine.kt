package com.ixralix.core.domain.math

import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.EquipmentModId
import com.ixralix.core.domain.model.Rarity
import com.ixralix.core.domain.model.StarlightCoreRarity
import com.ixralix.core.domain.model.StarlightCoreType
import kotlin.math.floor
import kotlin.random.Random

/**
 * Dismantle/transmute yields and per-mod fragment rolls.
 *
 * - Item yields: common/uncommon items yield dust by item-level ceil-division,
 *   rare and above yield gems of their tier.
 * - Mod-fragment rolls: 3–10 fragments per mod, drawn from a supplied random source.
 * - Bulk transmutation: crystal cost with a size-based discount plus summed yields.
 */
object TransmutationEngine {

    /** Mod fragments per mod core. */
    const val FRAGMENTS_PER_MOD_CORE = 100

    /** Lowest rolled mod fragments per mod. */
    const val MIN_MOD_FRAGMENTS_PER_MOD = 3

    /** Highest rolled mod fragments per mod. */
    const val MAX_MOD_FRAGMENTS_PER_MOD = 10

    /**
     * Never returns less than 1, so an item level of 0 or below still yields 1. Example:
     * ceilDiv(301, 300) is 2.
     */
    private fun ceilDiv(a: Int, b: Int): Double =
        kotlin.math.ceil(a.toDouble() / b).coerceAtLeast(1.0)

    /**
     * Item-level-scaled dust / star-gem yield for a rarity.
     * common→max(1,ceil(ilvl/300)) dust; uncommon→max(1,ceil(ilvl/200)) dust;
     * rare+→max(1,ceil(ilvl/100)) gems of the rarity's gem tier.
     */
    fun calculateItemTransmuteYield(rarity: Rarity, itemLevel: Int): ItemTransmuteYield =
        when (rarity) {
            // Example: a common item at level 450 gives ceil(1.5) = 2 dust.
            Rarity.COMMON -> ItemTransmuteYield(dust = ceilDiv(itemLevel, 300))
            Rarity.UNCOMMON -> ItemTransmuteYield(dust = ceilDiv(itemLevel, 200))
            Rarity.RARE -> ItemTransmuteYield(gemTier = StarlightCoreRarity.RARE, gems = ceilDiv(itemLevel, 100))
            Rarity.EPIC -> ItemTransmuteYield(gemTier = StarlightCoreRarity.EPIC, gems = ceilDiv(itemLevel, 100))
            Rarity.LEGENDARY -> ItemTransmuteYield(gemTier = StarlightCoreRarity.LEGENDARY, gems = ceilDiv(itemLevel, 100))
            Rarity.PRISMATIC -> ItemTransmuteYield(gemTier = StarlightCoreRarity.PRISMATIC, gems = ceilDiv(itemLevel, 100))
        }

    /**
     * Fragment counts per mod for one dismantled item.
     *
     * Each mod rolls `floor(random × 8) + MIN`, clamped to [MIN, MAX] so a random value
     * of 1.0 or more cannot exceed MAX_MOD_FRAGMENTS_PER_MOD. Counts for the same mod id
     * are summed.
     *
     * @param item the item being dismantled.
     * @param randomSupplier source of random values in [0, 1).
     */
    fun calculateModFragmentsYield(
        item: com.ixralix.core.domain.model.EquipmentItem,
        randomSupplier: () -> Double = { Random.nextDouble() },
    ): Map<EquipmentModId, Int> {
        // The early return means an item without mods draws nothing from randomSupplier.
        if (item.mods.isEmpty()) return emptyMap()
        val out = mutableMapOf<EquipmentModId, Int>()
        for (mod in item.mods) {
            val range = MAX_MOD_FRAGMENTS_PER_MOD - MIN_MOD_FRAGMENTS_PER_MOD + 1 // 8 values
            // toInt truncates, which matches floor for inputs in [0, 1). Example: 0.99 × 8 = 7.92
            // → 7, plus 3 gives 10. The clamp pulls out-of-range supplier values, negative ones
            // included, back into 3..10.
            val fragments =
                ((randomSupplier() * range).toInt() + MIN_MOD_FRAGMENTS_PER_MOD)
                    .coerceIn(MIN_MOD_FRAGMENTS_PER_MOD, MAX_MOD_FRAGMENTS_PER_MOD)
            // When a mod id appears twice on one item, both of its rolls are added together.
            out[mod.modId] = (out[mod.modId] ?: 0) + fragments
        }
        return out
    }

    /**
     * Sums per-mod fragment counts over every item in the batch:
     * [calculateModFragmentsYield] per item, merged by [EquipmentModId] key.
     */
    fun calculateBatchModFragmentsYield(
        items: List<com.ixralix.core.domain.model.EquipmentItem>,
        randomSupplier: () -> Double = { Random.nextDouble() },
    ): Map<EquipmentModId, Int> {
        val total = mutableMapOf<EquipmentModId, Int>()
        for (item in items) {
            // One supplier is shared across the whole batch and drawn in item order, then mod
            // order, so a scripted sequence gives repeatable totals.
            val itemYield = calculateModFragmentsYield(item, randomSupplier)
            for ((modId, count) in itemYield) {
                total[modId] = (total[modId] ?: 0) + count
            }
        }
        return total
    }

    /**
     * Collects the mod core of every socket across the items, one entry per socketed
     * mod core, duplicates kept. Sockets without a mod core contribute nothing.
     */
    fun extractSocketedModCores(
        items: List<com.ixralix.core.domain.model.EquipmentItem>,
    ): List<EquipmentModId> =
        items.flatMap { item -> item.sockets.mapNotNull { it.modCore } }

    /**
     * Collects the star core of every socket across the items, one entry per socketed
     * star core, duplicates kept. Sockets without a star core contribute nothing.
     */
    fun extractSocketedStarCores(
        items: List<com.ixralix.core.domain.model.EquipmentItem>,
    ): List<StarlightCoreType> =
        items.flatMap { item -> item.sockets.mapNotNull { it.starCore } }

    // ---- Bulk transmutation economics -----------------------------------------------

    /**
     * Flat Astral Crystal cost per dismantle, by rarity: common 1, uncommon 2, rare 5,
     * epic 10, legendary and prismatic 20.
     */
    fun calculateSingleItemCrystalCost(rarity: Rarity): Long = when (rarity) {
        Rarity.COMMON -> 1L
        Rarity.UNCOMMON -> 2L
        Rarity.RARE -> 5L
        Rarity.EPIC -> 10L
        Rarity.LEGENDARY, Rarity.PRISMATIC -> 20L
    }

    /**
     * Bulk-dismantle summary: the crystal cost (≥500 items = 10% off, ≥50 = 5% off,
     * rounded down) and the accumulated dismantle yields across the batch — dust sums
     * each item's yield; gems are tallied by gem tier.
     */
    fun evaluateBulkTransmutation(items: List<com.ixralix.core.domain.model.EquipmentItem>): TransmuteResult {
        // An empty batch costs nothing, yields nothing and reports no discount.
        if (items.isEmpty()) return TransmuteResult(0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0)

        var rawCrystalCost = 0L
        for (itm in items) {
            rawCrystalCost += calculateSingleItemCrystalCost(itm.rarity)
        }

        var discountPctApplied = 0
        val finalCrystalCost: Double = when {
            // The 500 check must come before the 50 check, or large batches would only get 5% off.
            // Both thresholds count items, not cost.
            items.size >= 500 -> {
                discountPctApplied = 10
                floor(rawCrystalCost * 0.90)
            }
            items.size >= 50 -> {
                discountPctApplied = 5
                // The result is rounded down. Example: 55 commons cost 55 × 0.95 = 52.25, charged
                // as 52; 60 rare items cost 300 × 0.95 = 285.
                floor(rawCrystalCost * 0.95)
            }
            else -> rawCrystalCost.toDouble()
        }

        var dust = 0.0
        var rariteYield = 0.0
        var epiciteYield = 0.0
        var legoneYield = 0.0
        var pristoneYield = 0.0

        for (itm in items) {
            // The item's base level serves as the item level for yields.
            val y = calculateItemTransmuteYield(itm.rarity, itm.baseLevel)
            dust += y.dust
            when (y.gemTier) {
                StarlightCoreRarity.RARE -> rariteYield += y.gems
                StarlightCoreRarity.EPIC -> epiciteYield += y.gems
                StarlightCoreRarity.LEGENDARY -> legoneYield += y.gems
                StarlightCoreRarity.PRISMATIC -> pristoneYield += y.gems
                // A yield with no gem tier adds no gems, though its dust is still counted above.
                null -> Unit
            }
        }

        return TransmuteResult(
            astralCrystalCost = finalCrystalCost,
            stardustYield = dust,
            rariteYield = rariteYield,
            epiciteYield = epiciteYield,
            legoneYield = legoneYield,
            pristoneYield = pristoneYield,
            discountPercentApplied = discountPctApplied,
        )
    }
}
