package com.ixralix.core.domain.engine

import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.AscensionConfig
import com.ixralix.core.domain.model.AscensionState
import com.ixralix.core.domain.model.GameStatId
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.pow

/**
 * Stateless Infinity Ascension mechanics for IxraLix.
 *
 * This object operates only on [AscensionConfig] and [AscensionState] values supplied by callers,
 * exposing pure, deterministic helpers for UI and progression orchestration.
 *
 * - Crystal payout uses `floor((maxStage / 10) ^ 1.5)` with a hard gate at maxStage >= 50.
 * - Perk costs are returned as [InfinityValue] so growth beyond `Double` range remains representable.
 * - Lifetime crystal bonuses are emitted as flat additive percentages; multiplier bonuses are limited
 *   to [AscensionConfig.LIFETIME_MULTIPLIER_STATS] and everything stays neutral unless
 *   [AscensionConfig.ENABLE_LIFETIME_CRYSTAL_BONUSES] is enabled.
 */
object AscensionEngine {
    /**
     * Calculate the crystals earned for a reset at [maxStage].
     *
     * The payout remains zero below stage 50.
     */
    fun calculateCrystalsEarned(maxStage: Int): Double {
        // The gate makes every stage below 50 worth zero, so stageCrystalDelta is also zero while
        // both stages stay under 50.
        if (maxStage < 50) return 0.0
        // 10.0 keeps the division fractional; Int division would turn 55 into 5. Stage 50 gives
        // floor(5^1.5) = floor(11.18) = 11, and stage 100 gives floor(31.62) = 31.
        return floor((maxStage / 10.0).pow(1.5))
    }

    /**
     * Calculate the crystal cost for the next level of [statId] given an existing
     * [AscensionState] snapshot.
     *
     * The cost is computed in log10 space first; costs too large for exact `Double` math are
     * returned as a mantissa/exponent [InfinityValue].
     */
    fun calculatePerkUpgradeCost(
            state: AscensionState,
            statId: GameStatId
    ): InfinityValue {
        // Only this stat's level is read here, while totalPurchases below counts purchases across
        // all stats.
        val currentStatLevel = state.getPerkLevel(statId).toDouble()

        // This is the log10 of base * global^purchases * specific^level, built as a sum so a huge
        // cost never overflows before the threshold check. log10 needs all three config values to
        // be positive.
        val log10Cost =
                log10(AscensionConfig.PERK_BASE_COST) +
                        (state.totalPurchases.toDouble() *
                                log10(AscensionConfig.GLOBAL_COST_MULTIPLIER_PER_PURCHASE)) +
                        (currentStatLevel *
                                log10(AscensionConfig.SPECIFIC_STAT_COST_MULTIPLIER_PER_LEVEL))

        // Below 1e15 the cost stays under 2^53, so Double still holds whole numbers exactly and
        // ceil is meaningful.
        if (log10Cost < 15.0) {
            // Small enough to calculate exactly without precision loss
            val globalMultiplier =
                    AscensionConfig.GLOBAL_COST_MULTIPLIER_PER_PURCHASE.pow(
                            state.totalPurchases.toDouble()
                    )
            val specificMultiplier =
                    AscensionConfig.SPECIFIC_STAT_COST_MULTIPLIER_PER_LEVEL.pow(currentStatLevel)
            val rawCost = AscensionConfig.PERK_BASE_COST * globalMultiplier * specificMultiplier
            // ceil rounds fractional costs up, and max keeps every cost at one crystal or more.
            return InfinityValue.of(max(1.0, ceil(rawCost)))
        } else {
            // Huge scale: split the log into mantissa and exponent
            val exponentInt = floor(log10Cost)
            // For log10Cost 17.3 the exponent is 17 and the mantissa is 10^0.3 ≈ 1.995, giving
            // about 2.0e17. The mantissa stays in [1, 10), and this branch applies no ceil.
            val mantissa = 10.0.pow(log10Cost - exponentInt)
            return InfinityValue.of(mantissa, exponentInt.toLong())
        }
    }

    /**
     * Return a copy of [state] where `statId` has been incremented by exactly one purchased level.
     */
    fun purchasePerkUpgrade(
            state: AscensionState,
            statId: GameStatId
    ): AscensionState =
            state.copy(
                    perkLevels = state.perkLevels + (statId to state.getPerkLevel(statId) + 1)
            )

    /**
     * Return the flat additive multiplier currently granted by the perk level for `statId`.
     *
     * Level one yields `1 + PERK_STAT_BONUS_PER_LEVEL`, level two yields `1 + 2 * PERK_STAT_BONUS_PER_LEVEL`, etc.
     */
    fun perkMultiplier(
            state: AscensionState,
            statId: GameStatId
    ): Double {
        // Negative stored levels count as zero, so the multiplier never drops below 1.0. This
        // matches perkStatMultipliers, which drops levels of zero or below.
        val level = state.getPerkLevel(statId).coerceAtLeast(0)

        return 1.0 + (level * AscensionConfig.PERK_STAT_BONUS_PER_LEVEL)
    }

    /**
     * Return the complete flat multiplier map for all purchased perk stats.
     *
     * Unpurchased stats are omitted from the returned map so callers can default them
     * to `1.0`, preserving a compact representation.
     */
    fun perkStatMultipliers(
            state: AscensionState
    ): Map<GameStatId, Double> =
            state.perkLevels
                    .filterValues { it > 0 }
                    .mapValues { (_, level) ->
                        1.0 + (level * AscensionConfig.PERK_STAT_BONUS_PER_LEVEL)
                    }

    /**
     * Derive the flat power multiplier granted by total crystal mastery for banked
     * [InfinityValue] totals. Values at or below one crystal remain neutral, while larger banks
     * expand the combat multiplier logarithmically.
     */
    fun ascensionCombatMultiplier(totalCrystalsEarned: InfinityValue): Double {
        // Zero, negative and sub-one banks return neutral, so the log10 below is never negative.
        // The coerce is a second guard.
        if (totalCrystalsEarned.isZero ||
                        !totalCrystalsEarned.isPositive ||
                        totalCrystalsEarned <= InfinityValue.ONE
        ) {
            return 1.0
        }

        val logCrystals = totalCrystalsEarned.log10().coerceAtLeast(0.0)
        // 1000 crystals give log10 = 3, so the multiplier is 1 + 3 * 10 = 31.0.
        return 1.0 + logCrystals * 10.0
    }

    /**
     * Derive the flat power multiplier granted by a `Double` crystal total.
     *
     * Non-finite or non-positive totals are neutral.
     */
    fun ascensionCombatMultiplier(totalCrystalsEarned: Double): Double {
        if (!totalCrystalsEarned.isFinite() || totalCrystalsEarned <= 0.0) return 1.0
        // This mirrors the InfinityValue overload: totals at or below one give 1.0.
        val logCrystals = if (totalCrystalsEarned <= 1.0) 0.0 else log10(totalCrystalsEarned)
        return 1.0 + logCrystals * 10.0
    }

    /**
     * This is a percentage. Crystals times the per-crystal rate are scaled by 100, with negative
     * totals clamped to zero. ENABLE_LIFETIME_CRYSTAL_BONUSES is not consulted here.
     */
    fun passiveMultiplierPct(state: AscensionState) =
        state.totalCrystalsEarned.toDouble().coerceAtLeast(0.0) * (AscensionConfig.LIFETIME_CRYSTAL_MULTIPLIER_PER_CRYSTAL * 100.0)

    /**
     * Turn lifetime crystal totals into **flat additive stat passives** for the always-on engine pipeline.
     *
     * Remains neutral (all zeroes) unless [AscensionConfig.ENABLE_LIFETIME_CRYSTAL_BONUSES]
     * is enabled and the total is positive.
     */
    fun calculateLifetimeCrystalBonuses(totalCrystalsEarned: Double): LifetimeCrystalBonuses =
            if (!AscensionConfig.ENABLE_LIFETIME_CRYSTAL_BONUSES || totalCrystalsEarned <= 0.0) {
                // Every GameStatId gets an entry, so callers can index either map without a
                // missing key.
                val emptyMap = GameStatId.entries.associateWith { 0.0 }
                LifetimeCrystalBonuses(statMultiplierBonuses = emptyMap, statBaseAdditionBonuses = emptyMap)
            } else {
                val multBonusPct = AscensionConfig.LIFETIME_CRYSTAL_MULTIPLIER_PER_CRYSTAL * totalCrystalsEarned
                val statMultiplierMap =
                        GameStatId.entries.associateWith { statId ->
                            if (AscensionConfig.LIFETIME_MULTIPLIER_STATS.contains(statId))
                                    // Only LIFETIME_MULTIPLIER_STATS receive the multiplier bonus;
                                    // all other stats get 0.0.
                                    multBonusPct
                            else 0.0
                        }

                // The base addition applies the same value to every stat, with no stat filter.
                val baseAddBonusPct = AscensionConfig.LIFETIME_CRYSTAL_BASE_ADDITION_PER_CRYSTAL * totalCrystalsEarned
                val statBaseAdditionMap =
                        GameStatId.entries.associateWith { baseAddBonusPct }

                LifetimeCrystalBonuses(
                        statMultiplierBonuses = statMultiplierMap,
                        statBaseAdditionBonuses = statBaseAdditionMap
                )
            }

    /**
     * Preview the delta in crystals gained when the lifetime maximum reached advances from
     * [oldLifetimeMaxStage] to [newLifetimeMaxStage], never returning less than zero.
     */
    fun stageCrystalDelta(
            oldLifetimeMaxStage: Int,
            newLifetimeMaxStage: Int
    ): Double =
            (calculateCrystalsEarned(newLifetimeMaxStage) -
                            calculateCrystalsEarned(oldLifetimeMaxStage))
                    .coerceAtLeast(0.0)
}
