package com.ixralix.core.domain.sidegames

import com.ixralix.core.domain.math.CombatMath
import com.ixralix.core.domain.math.IdleEconomy
import com.ixralix.core.domain.model.CharacterStats
import com.ixralix.core.domain.model.GameStatId
import kotlin.math.min

/**
 * Turns player character stats into activity interactions and live downtime edge.
 *
 * Luck drives loot rarity odds. Attack speed sets the mini-game timing stat:
 * `2/s -> 10/s`, clamped to that range.
 */
object SideGameStatBus {

    data class ActivityStats(
        val luckRatio: Double,
        val luckRating: Double,
        /** 0 = slow (2/s), 1 = fast (10/s). */
        val tempoRatio: Double,
        val attacksPerSecond: Double,
        val critChance: Double,
        val critMultiplier: Double,
        val dodgeChance: Double,
        val dropChance: Double,
        val idleEfficiency: Double,
        val attackPower: Double,
        val maxHp: Double,
        val armorRating: Double,
    )

    fun resolve(stats: CharacterStats, luckEffectMultiplier: Double = 1.0): ActivityStats {
        val rarity = CombatMath.calculateRarityWeights(stats.luckRating, luckEffectMultiplier)
        val attacksPerSecond = CombatMath.calculateAttacksPerSecond(stats.attackSpeedRating)
        return ActivityStats(
            luckRatio = rarity.luckRatio.coerceIn(0.0, 1.0),
            luckRating = stats.luckRating,
            tempoRatio = tempoRatio(attacksPerSecond),
            attacksPerSecond = attacksPerSecond,
            critChance = CombatMath.calculateCritChance(stats.critRating),
            critMultiplier = CombatMath.calculateCritMultiplier(stats.critDamageRating),
            dodgeChance = CombatMath.calculateDodgeChance(stats.dodgeRating),
            dropChance = CombatMath.calculateTotalDropChance(stats.dropRateRating),
            idleEfficiency = IdleEconomy.effectiveIdleMultiplier(stats.idleEfficiencyRating),
            attackPower = stats.attackPower,
            maxHp = stats.maxHp,
            armorRating = stats.armorRating,
        )
    }

    /** `0..1` tempo ratio to attacks per second using the visible 2/s -> 10/s curve. */
    fun attacksPerSecondFor(tempoRatio: Double): Double {
        val floor = 2.0
        val ceiling = 10.0
        // This is the inverse of tempoRatio, so 0.5 gives 6/s.
        return floor + tempoRatio.coerceIn(0.0, 1.0) * (ceiling - floor)
    }

    fun tempoRatio(attacksPerSecond: Double): Double {
        val floor = 2.0
        val ceiling = 10.0
        val range = ceiling - floor
        if (range <= 0.0) return 0.0
        // With the 2/s floor and 10/s ceiling, 6/s maps to 0.5.
        return ((attacksPerSecond - floor) / range).coerceIn(0.0, 1.0)
    }

    /** Mini-game timing window that widens with tempo. */
    fun window(baseSeconds: Double, spanSeconds: Double, stats: ActivityStats): Double =
        baseSeconds + spanSeconds * stats.tempoRatio

    /** Mini-game mechanic: crit chance is the perfect-input roll. */
    fun rollPerfect(stats: ActivityStats, randomSupplier: () -> Double): Boolean =
        randomSupplier() < stats.critChance

    /**
     * Only crit multiplier above 1.5 adds anything; 2.5 at weight 0.5 gives 1.5, while 1.5 or
     * below gives 1.0.
     */
    fun perfectMultiplier(stats: ActivityStats, weight: Double = 0.5): Double =
        1.0 + (stats.critMultiplier - 1.5).coerceAtLeast(0.0) * weight

    /** Drop-rate controls optional bonus-yield chance, not loot rarity odds. */
    fun bonusYieldChance(stats: ActivityStats): Double =
        min(1.0, stats.dropChance)

    fun idleRateModifier(activity: ActivityId, stats: ActivityStats): Double {
        // Activities without idle yield get a neutral modifier, so gear never changes them.
        if (!activity.hasIdleYield) return 1.0
        val efficiency = (stats.idleEfficiency - 1.0) * 1.0
        val signature = idleSignatureStat(activity, stats) * 0.25
        // Idle efficiency 1.2 and signature 0.8 give 1 + 0.2 + 0.2 = 1.4; the result always stays
        // within 0.25..6.0.
        return (1.0 + efficiency + signature).coerceIn(0.25, 6.0)
    }

    fun idleSignatureStat(activity: ActivityId, stats: ActivityStats): Double = when (activity) {
        ActivityId.FISHING -> stats.luckRatio
        ActivityId.RUNNING -> capRatio(stats.dodgeChance, GameStatId.DODGE)
        // Craft activities keep drop-rate's 15% base, so remove it before ratioing against its cap.
        ActivityId.SMITHING, ActivityId.COOKING ->
            capRatio(stats.dropChance - 0.15, GameStatId.DROP_RATE)
        ActivityId.ROGUELIKE -> stats.luckRatio
    }.coerceIn(0.0, 1.0)

    private fun capRatio(value: Double, statId: GameStatId): Double {
        val config = CombatMath.STAT_CONFIGS[statId]
        val cap = config?.maxCap ?: statId.defaultCap
        // A missing config falls back to the stat's default cap, and a cap of zero or less yields
        // 0 instead of dividing.
        return if (cap <= 0.0) 0.0 else value / cap
    }
}
