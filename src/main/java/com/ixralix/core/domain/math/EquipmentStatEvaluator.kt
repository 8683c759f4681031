/*
 * Computes stat magnitudes for equipment and applies equip, unequip, upgrade and reroll changes to
 * item values and slot maps. Levels flow from effectiveBaseLevel into effectiveLevel or
 * substatEffectiveLevel, then into StatScaling to give the primary, secondary and substat
 * magnitudes. itemPower sums those magnitudes, aggregateEquippedStats adds them per stat id, and
 * calculateEquippedPowerPoints converts the totals. The mutating operations return a new map or a
 * copied item and report failure by throwing. Random rolls come from injectable suppliers, so
 * tests can make them deterministic.
 */
package com.ixralix.core.domain.math

import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.EquipmentSlot
import com.ixralix.core.domain.model.EquippedPowerPoints
import com.ixralix.core.domain.model.EquippedStatsAggregate
import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.StatValue
import com.ixralix.core.domain.model.Substat
import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random

object EquipmentStatEvaluator {
    /**
     * A non-symbiotic item keeps its baseLevel. A symbiotic item adds its unlocked levels, capped
     * at the larger of baseLevel and playerMaxStage. For example, base 10 with 8 unlocked gives
     * min(18, 15) = 15 at stage 15, and min(18, 10) = 10 at stage 5.
     */
    fun effectiveBaseLevel(item: EquipmentItem, playerMaxStage: Int): Int {
        if (!item.isSymbiotic) return item.baseLevel
        val unlocked = item.baseLevel + item.symbioticUnlockedLevel
        val cap = max(item.baseLevel, playerMaxStage)
        return min(unlocked, cap)
    }

    /**
     * Enhancement is added after the stage cap, so the effective level can exceed playerMaxStage.
     */
    fun effectiveLevel(item: EquipmentItem, playerMaxStage: Int): Int {
        return effectiveBaseLevel(item, playerMaxStage) + item.enhancementLevel
    }

    fun primaryMagnitude(item: EquipmentItem, playerMaxStage: Int): Double {
        return StatScaling.baseStatMagnitude(
            effectiveLevel(item, playerMaxStage),
            StatScaling.itemRarityMultiplier(item.rarity),
            item.primaryBaseStat.variance
        )
    }

    /**
     * Returns null when the item has no secondary stat; otherwise it uses the same level and
     * rarity as the primary.
     */
    fun secondaryMagnitude(item: EquipmentItem, playerMaxStage: Int): Double? {
        return item.secondaryBaseStat?.let {
            StatScaling.baseStatMagnitude(
                effectiveLevel(item, playerMaxStage),
                StatScaling.itemRarityMultiplier(item.rarity),
                it.variance
            )
        }
    }

    /**
     * Enhancement counts toward a substat only on mutated items. With effective base 15,
     * substatLevel 3 and enhancement 4, a mutated item gives 22 and any other item gives 18.
     */
    fun substatEffectiveLevel(item: EquipmentItem, substat: Substat, playerMaxStage: Int): Int {
        val mutatedBonus = if (item.isMutated) item.enhancementLevel else 0
        return effectiveBaseLevel(item, playerMaxStage) + substat.substatLevel + mutatedBonus
    }

    /**
     * The two variances multiply, so quality 0.9 with roll 1.1 gives 0.99.
     */
    fun substatMagnitude(item: EquipmentItem, substat: Substat, playerMaxStage: Int): Double {
        return StatScaling.substatMagnitude(
            substatEffectiveLevel(item, substat, playerMaxStage),
            itemRarityMultiplier = StatScaling.itemRarityMultiplier(item.rarity),
            substatRarityMultiplier = StatScaling.substatRarityMultiplier(substat.rarity),
            variance = substat.qualityVariance * substat.rollVariance
        )
    }

    /**
     * A missing secondary counts as 0. Each magnitude is counted once here, even though
     * aggregateEquippedStats also credits it to an extraStatId.
     */
    fun itemPower(item: EquipmentItem, playerMaxStage: Int): Double {
        val primary = primaryMagnitude(item, playerMaxStage)
        val secondary = secondaryMagnitude(item, playerMaxStage) ?: 0.0
        return primary + secondary + item.normalizedSubstats.sumOf { substat ->
            substatMagnitude(item, substat, playerMaxStage)
        }
    }

    /**
     * Aggregates all equipped gear stats into raw rating maps.
     */
    fun aggregateEquippedStats(
        equippedMap: Map<EquipmentSlot, EquipmentItem?>,
        playerMaxStage: Int = 1
    ): EquippedStatsAggregate {
        // Seeding every stat with 0.0 guarantees a key for each GameStatId, even with nothing
        // equipped.
        val ratingsMap = GameStatId.entries.associateWith { 0.0 }.toMutableMap()
        // A multi-slot item appears under each slot it occupies; distinctBy id makes it contribute
        // only once.
        val items = equippedMap.values.filterNotNull().distinctBy { it.id }

        items.forEach { item ->
            val primMag = primaryMagnitude(item, playerMaxStage)
            ratingsMap[item.primaryBaseStat.statId] = (ratingsMap[item.primaryBaseStat.statId] ?: 0.0) + primMag
            // The extra stat receives the full magnitude, not a share of it.
            item.primaryBaseStat.extraStatId?.let { extra ->
                ratingsMap[extra] = (ratingsMap[extra] ?: 0.0) + primMag
            }

            // secondaryMagnitude returns non-null only when secondaryBaseStat exists, which is
            // what makes the !! accesses inside hold.
            secondaryMagnitude(item, playerMaxStage)?.let { secMag ->
                ratingsMap[item.secondaryBaseStat!!.statId] = (ratingsMap[item.secondaryBaseStat!!.statId] ?: 0.0) + secMag
                item.secondaryBaseStat!!.extraStatId?.let { extra ->
                    ratingsMap[extra] = (ratingsMap[extra] ?: 0.0) + secMag
                }
            }

            item.normalizedSubstats.forEach { substat ->
                val subMag = substatMagnitude(item, substat, playerMaxStage)
                ratingsMap[substat.statId] = (ratingsMap[substat.statId] ?: 0.0) + subMag
                substat.extraStatId?.let { extra ->
                    ratingsMap[extra] = (ratingsMap[extra] ?: 0.0) + subMag
                }
            }
        }

        return EquippedStatsAggregate(ratingsMap)
    }

    /**
     * Calculates Power Points for all raw ratings in the aggregate.
     */
    fun calculateEquippedPowerPoints(aggregate: EquippedStatsAggregate): EquippedPowerPoints {
        // Every stat id is converted against its own defaultCap, including stats with no equipped
        // contribution.
        val pointsMap = GameStatId.entries.associateWith { statId ->
            val rawRating = aggregate.getRating(statId)
            PowerPointsEngine.calculatePowerPoints(rawRating, statId.defaultCap)
        }
        return EquippedPowerPoints(pointsMap)
    }

    /**
     * Equips item into multi-slots safely.
     * - A weapon equipped with the offhand as target slot occupies only the offhand slot.
     * - Throws InventoryFullException if unequipping multiple components (e.g. Dual Weapon) prevents free bag space.
     */
    @Throws(InventoryFullException::class)
    fun equipItem(
        currentEquipped: Map<EquipmentSlot, EquipmentItem?>,
        currentBagCount: Int,
        maxInventoryCapacity: Int,
        newItem: EquipmentItem,
        targetSlot: EquipmentSlot? = null
    ): Map<EquipmentSlot, EquipmentItem?> {
        // Only a weapon explicitly targeted at OFFHAND is narrowed to that one slot; any other
        // case uses the item's own occupiedSlots.
        val effectiveItem = when {
            targetSlot != null && newItem.primarySlot == EquipmentSlot.WEAPON && targetSlot == EquipmentSlot.OFFHAND -> {
                // Single-wielding: place strictly in offhand
                newItem.copy(occupiedSlots = listOf(EquipmentSlot.OFFHAND))
            }
            else -> newItem
        }

        // 1. Count the distinct items that already hold the target slots
        val replacedCount = effectiveItem.occupiedSlots.mapNotNull { currentEquipped[it] }.distinctBy { it.id }.size
        // The new item leaves the bag, which frees one space. If two distinct items are replaced,
        // one extra free space is needed. If none or one is replaced, no space is needed.
        val netBagChange = replacedCount - 1

        // Space is checked only when more than one item comes off. For example, a two-slot weapon
        // replacing a sword and a shield gives replacedCount 2 and netBagChange 1, so a bag at 20
        // of 20 throws before the map changes.
        if (netBagChange > 0 && (currentBagCount + netBagChange) > maxInventoryCapacity) {
            throw InventoryFullException("Inventory full! Need $netBagChange free space to unequip replaced item(s).")
        }

        // 2. Perform update
        val updatedMap = currentEquipped.toMutableMap()
        // Each slot first clears every slot of the item it held, so no fragment of a replaced
        // multi-slot item stays behind in a slot the new item does not cover.
        effectiveItem.occupiedSlots.forEach { slot ->
            // Unequip whatever was in this slot, clearing every slot it occupies
            val existing = updatedMap[slot]
            if (existing != null) {
                existing.occupiedSlots.forEach { occSlot ->
                    updatedMap[occSlot] = null
                }
            }
            updatedMap[slot] = effectiveItem
        }

        return updatedMap
    }

    fun unequipSlot(
        currentEquipped: Map<EquipmentSlot, EquipmentItem?>,
        slot: EquipmentSlot
    ): Map<EquipmentSlot, EquipmentItem?> {
        // An empty slot returns the same map instance unchanged.
        val targetItem = currentEquipped[slot] ?: return currentEquipped
        val newEquipped = currentEquipped.toMutableMap()
        // Clearing by occupiedSlots means unequipping either half of a two-slot item frees both
        // halves. A weapon narrowed to OFFHAND clears only that slot.
        targetItem.occupiedSlots.forEach { s ->
            newEquipped[s] = null
        }
        return newEquipped
    }

    @Throws(InsufficientMaterialsException::class)
    fun upgradeEnhancementLevel(
        item: EquipmentItem,
        goldBalance: Double,
        shardBalance: Double,
        transmuteGemsBalance: Double
    ): EquipmentItem {
        // At max level the same item comes back without checking balances or throwing.
        if (item.enhancementLevel >= item.maxEnhancementLevel) return item

        // Costs come from the item at its current level. Gold is checked first, then shards, then
        // gems, and the first shortfall is the one reported. A balance exactly equal to the cost
        // passes.
        val costGold = item.calculateUpgradeCostGold()
        val costShards = item.calculateUpgradeCostShards()
        val costGems = item.calculateUpgradeCostTransmuteGems()

        if (goldBalance < costGold) throw InsufficientMaterialsException("Not enough Gold!")
        if (shardBalance < costShards) throw InsufficientMaterialsException("Not enough Shards!")
        if (transmuteGemsBalance < costGems) throw InsufficientMaterialsException("Not enough Transmute Gems for 5-level milestone!")

        return item.copy(enhancementLevel = item.enhancementLevel + 1)
    }

    fun rerollSubstats(
        item: EquipmentItem,
        varianceSupplier: () -> Double = { Random.nextDouble() },
        randomSupplier: () -> GameStatId = { GameStatId.entries.random() }
    ): EquipmentItem {
        // The set starts with the ids of locked substats and grows as each non-corrupted reroll
        // picks an id, so rerolled ids stay distinct from one another and from the locked ones.
        val substats = item.normalizedSubstats
        val locked = substats
            .filter { it.locked }
            .map { it.statId }
            .toMutableSet()
        val rerolled = substats.map { substat ->
            if (substat.locked) return@map substat

            // Non-corrupted items avoid duplicate stats among substats
            val statId = if (item.isCorrupted) {
                // Corrupted items skip deduplication and never add to the set, so their substats
                // may repeat stats.
                randomSupplier()
            } else {
                // This makes at most 17 draws, the first plus 16 retries.
                var next = randomSupplier()
                var guard = 0
                while (next in locked && guard < 16) {
                    next = randomSupplier()
                    guard += 1
                }
                // Once retries run out, the first unused GameStatId is taken. If every id is
                // already used, the duplicate is kept.
                if (next in locked) {
                    next = GameStatId.entries.firstOrNull { it !in locked } ?: next
                }
                locked.add(next)
                next
            }

            val varianceModifier = if (item.isChaotic) {
                StatScaling.rollChaoticVariance(varianceSupplier)
            } else {
                StatScaling.rollVariance(varianceSupplier)
            }
            // This corruption check consumes its own variance draw. For each substat, the supplier
            // order is roll variance, then this chance, then the extra id. Tests that script the
            // suppliers depend on that order. About 10% of corrupted substats gain an extra stat.
            val extraStatId = if (item.isCorrupted && varianceSupplier() < 0.1) {
                randomSupplier()
            } else {
                null
            }

            substat.copy(
                statId = statId,
                rollVariance = varianceModifier,
                extraStatId = extraStatId
            )
        }

        // Only mutated items reroll the primary, and a weapon always keeps ATTACK as its stat.
        // rawRating is computed at baseLevel, without symbiotic or enhancement levels. The
        // magnitude functions above read only the variance, not rawRating.
        val rolledPrimary = if (item.isMutated) {
            val primaryVariance = if (item.isChaotic) {
                StatScaling.rollChaoticVariance(varianceSupplier)
            } else {
                StatScaling.rollVariance(varianceSupplier)
            }
            val primaryStatId = if (item.primarySlot == EquipmentSlot.WEAPON) {
                GameStatId.ATTACK
            } else {
                randomSupplier()
            }
            // Unlike substats, a corrupted primary always gains an extra stat id.
            val extraPrimary = if (item.isCorrupted) {
                randomSupplier()
            } else {
                null
            }
            StatValue(
                statId = primaryStatId,
                rawRating = StatScaling.baseStatMagnitude(
                    effectiveLevel = item.baseLevel,
                    itemRarityMultiplier = StatScaling.itemRarityMultiplier(item.rarity),
                    variance = primaryVariance
                ),
                variance = primaryVariance,
                extraStatId = extraPrimary
            )
        } else {
            item.primaryBaseStat
        }

        // A secondary is rerolled only if one exists, and its stat id is drawn with no
        // deduplication against the primary or the substats.
        val rolledSecondary = if (item.isMutated && item.secondaryBaseStat != null) {
            val secondaryVariance = if (item.isChaotic) {
                StatScaling.rollChaoticVariance(varianceSupplier)
            } else {
                StatScaling.rollVariance(varianceSupplier)
            }
            val secondaryStatId = randomSupplier()
            val extraSecondary = if (item.isCorrupted) {
                randomSupplier()
            } else {
                null
            }
            StatValue(
                statId = secondaryStatId,
                rawRating = StatScaling.baseStatMagnitude(
                    effectiveLevel = item.baseLevel,
                    itemRarityMultiplier = StatScaling.itemRarityMultiplier(item.rarity),
                    variance = secondaryVariance
                ),
                variance = secondaryVariance,
                extraStatId = extraSecondary
            )
        } else {
            item.secondaryBaseStat
        }

        // The rerolled list starts from normalizedSubstats and becomes the new substats. All other
        // item fields carry over from the copy.
        return item.copy(
            primaryBaseStat = rolledPrimary,
            secondaryBaseStat = rolledSecondary,
            substats = rerolled
        )
    }
}
