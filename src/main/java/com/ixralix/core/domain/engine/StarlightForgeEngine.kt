/*
 * Holds the fixed rules for starlight cores: the stage at which each type unlocks, what a level is
 * worth, what the next level costs in stardust and gems, and how much dust recycling returns. An
 * upgrade is meant to be checked with upgradeBlock, where null means allowed, and then applied
 * with upgradeCore. Neither method deducts currency. Changes to state return copies of
 * StarlightForgeState with new coreLevels or socketedBySlot maps. activeBonuses reads levels from
 * the state and finds sockets on both the equipped items and the state's slot map.
 */
package com.ixralix.core.domain.engine

import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.EquipmentSlot
import com.ixralix.core.domain.model.PrismaticCoreCost
import com.ixralix.core.domain.model.StarlightCoreBonuses
import com.ixralix.core.domain.model.StarlightCoreRarity
import com.ixralix.core.domain.model.StarlightCoreType
import com.ixralix.core.domain.model.StarlightForgeState
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

object StarlightForgeEngine {
    /**
     * Upper bound on the summed VOID siphon value in activeBonuses.
     */
    const val OVERSHIELD_SIPHON_CAP = 0.95

    fun unlockStage(type: StarlightCoreType): Int = when (type) {
        StarlightCoreType.AEGIS -> 1
        StarlightCoreType.CHRONO -> 10
        StarlightCoreType.NOVA -> 25
        StarlightCoreType.VOID -> 50
        StarlightCoreType.AETHER -> 75
    }

    fun isUnlocked(type: StarlightCoreType, playerMaxStage: Int): Boolean = playerMaxStage >= unlockStage(type)

    fun coreLevel(state: StarlightForgeState, type: StarlightCoreType): Int = state.coreLevels[type] ?: 0

    /**
     * Level 0 or below yields 0, and levels above maxLevel are clamped. For example, level 3 gives
     * baseValue plus two increments.
     */
    fun coreValue(type: StarlightCoreType, level: Int): Double {
        if (level <= 0) return 0.0
        val clamped = min(type.maxLevel, max(1, level))
        return type.baseValue + ((clamped - 1) * type.incrementPerLevel)
    }

    /**
     * Price of going from currentLevel to currentLevel + 1. currentLevel 0 costs 100, and
     * currentLevel 2 costs floor(100 × 1.96) = 196. A negative level is treated as level 1,
     * costing 100.
     */
    fun dustUpgradeCost(currentLevel: Int): Double {
        val lvl = max(1, currentLevel + 1)
        val raw = floor(100.0 * 1.4.pow(lvl - 1))
        // Falls back to a fixed cost once the exponential overflows
        return if (abs(raw) <= Double.MAX_VALUE) max(100.0, raw) else 1_000_000_000.0
    }

    /**
     * Each rarity pays every gem tier up to its own, and each amount has a floor. At currentLevel
     * 0 an EPIC core costs rarite max(8, floor(10 × 1.2)) = 12 and epicite max(3, 5) = 5. The
     * PRISMATIC amounts are scaled without flooring.
     */
    fun gemUpgradeCost(type: StarlightCoreType, currentLevel: Int): PrismaticCoreCost {
        val lvl = max(1, currentLevel + 1)
        val baseRarite = floor(10.0 * 1.3.pow(lvl - 1))
        val baseEpicite = floor(5.0 * 1.35.pow(lvl - 1))
        val baseLegone = floor(2.0 * 1.4.pow(lvl - 1))
        val basePristone = floor(1.0 * 1.5.pow(lvl - 1))
        return when (type.rarity) {
            StarlightCoreRarity.RARE -> PrismaticCoreCost(rarite = max(5.0, baseRarite))
            StarlightCoreRarity.EPIC -> PrismaticCoreCost(
                rarite = max(8.0, floor(baseRarite * 1.2)),
                epicite = max(3.0, baseEpicite),
            )
            StarlightCoreRarity.LEGENDARY -> PrismaticCoreCost(
                rarite = max(12.0, floor(baseRarite * 1.5)),
                epicite = max(6.0, baseEpicite),
                legone = max(2.0, baseLegone),
            )
            StarlightCoreRarity.PRISMATIC -> PrismaticCoreCost(
                rarite = max(20.0, baseRarite * 2.0),
                epicite = max(10.0, baseEpicite * 1.5),
                legone = max(4.0, baseLegone * 1.2),
                pristone = max(1.0, basePristone),
            )
        }
    }

    /**
     * Returns 75% of the dust paid for levels 0 through currentLevel − 1. Level 2 sums 100 + 140 =
     * 240 and refunds 180. Gems are not included.
     */
    fun recycleRefund(currentLevel: Int): Double {
        val lvl = max(0, currentLevel)
        if (lvl <= 0) return 0.0
        var totalInvested = 0.0
        for (l in 0 until lvl) totalInvested += dustUpgradeCost(l)
        return max(0.0, floor(totalInvested * 0.75))
    }

    /**
     * Checks run in the order max level, dust, then gems. Only the first failing check is
     * reported.
     */
    fun upgradeBlock(
        type: StarlightCoreType,
        state: StarlightForgeState,
        stardust: InfinityValue,
        rarite: InfinityValue,
        epicite: InfinityValue,
        legone: InfinityValue,
        pristone: InfinityValue,
    ): UpgradeBlock? {
        val level = coreLevel(state, type)
        if (level >= type.maxLevel) return UpgradeBlock.MAX_LEVEL
        if (stardust < InfinityValue.of(dustUpgradeCost(level))) return UpgradeBlock.INSUFFICIENT_DUST
        val gem = gemUpgradeCost(type, level)
        if (
            rarite < InfinityValue.of(gem.rarite) ||
            epicite < InfinityValue.of(gem.epicite) ||
            legone < InfinityValue.of(gem.legone) ||
            pristone < InfinityValue.of(gem.pristone)
        ) return UpgradeBlock.INSUFFICIENT_GEMS
        return null
    }

    fun upgradeCore(
        type: StarlightCoreType,
        state: StarlightForgeState,
    ): StarlightForgeState {
        val level = coreLevel(state, type)
        // The min keeps the level at maxLevel even if this is called without upgradeBlock first.
        val next = min(type.maxLevel, level + 1)
        return state.copy(coreLevels = state.coreLevels + (type to next))
    }

    fun socketCore(
        type: StarlightCoreType,
        state: StarlightForgeState,
    ): StarlightForgeState {
        // The map is keyed by slot, so socketing replaces any core already in this type's
        // targetSlot. The core's level is untouched.
        return state.copy(socketedBySlot = state.socketedBySlot + (type.targetSlot to type))
    }

    /**
     * Only the socket entry goes. The core keeps its level.
     */
    fun unsocketSlot(
        slot: EquipmentSlot,
        state: StarlightForgeState,
    ): StarlightForgeState = state.copy(socketedBySlot = state.socketedBySlot - slot)

    fun recycleCore(
        type: StarlightCoreType,
        state: StarlightForgeState,
    ): StarlightForgeState {
        // Drops the level and every slot holding this type. recycleRefund needs the level, so it
        // must be computed before this call.
        val map = state.coreLevels - type
        val filtered = state.socketedBySlot.filterValues { it != type }
        return state.copy(coreLevels = map, socketedBySlot = filtered)
    }

    fun activeBonuses(
        state: StarlightForgeState,
        equippedSlots: Map<EquipmentSlot, EquipmentItem?>,
    ): StarlightCoreBonuses {
        var execute = 0.0
        var atkSpeed = 0.0
        var siphon = 0.0
        var absorbCap = 0.0
        var luck = 0.0

        // Cores in the sockets of items that are present. Empty slots are skipped.
        val equippedSocketedCores = equippedSlots.values.filterNotNull().flatMap { it.sockets }.mapNotNull { it.starCore }
        // State sockets count only while their slot currently holds an item.
        val legacySocketedCores = state.socketedBySlot.filter { equippedSlots[it.key] != null }.map { it.value }
        
        // A type found on several items, or both ways, counts once.
        val allActiveTypes = (equippedSocketedCores + legacySocketedCores).distinct()

        allActiveTypes.forEach { type ->
            val level = coreLevel(state, type)
            // A socketed core with no level gives nothing.
            if (level > 0) {
                val value = coreValue(type, level)
                when (type) {
                    StarlightCoreType.AEGIS -> absorbCap += value
                    StarlightCoreType.CHRONO -> atkSpeed += value
                    StarlightCoreType.NOVA -> execute += value
                    // The min keeps the siphon at or below the cap.
                    StarlightCoreType.VOID -> siphon = min(OVERSHIELD_SIPHON_CAP, siphon + value)
                    StarlightCoreType.AETHER -> luck += value
                }
            }
        }

        return StarlightCoreBonuses(
            execute,
            atkSpeed,
            siphon,
            absorbCap,
            luck,
        )
    }

    enum class UpgradeBlock {
        MAX_LEVEL,
        INSUFFICIENT_DUST,
        INSUFFICIENT_GEMS,
    }
}
