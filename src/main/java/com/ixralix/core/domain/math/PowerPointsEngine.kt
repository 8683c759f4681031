package com.ixralix.core.domain.math

import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.StatCategory
import com.ixralix.core.domain.model.StatValue

/**
 * Power Points calculations.
 *
 * Converts stat ratings into "Power Points" — a metric for each stat's
 * relative contribution to overall power — and computes the mitigation over
 * a 5-second window.
 */
object PowerPointsEngine {

    /** Rating scale in the diminishing-returns formula R / (R + K). */
    const val K_STAT_SCALE = 1500.0

    /** Length of the mitigation window, in seconds. */
    const val TIME_WINDOW_SECONDS = 5.0

    /**
     * Weight divisor for each stat, determining relative value.
     */
    fun statWeight(statId: GameStatId): Double = when (statId) {
        // Each weight divides the rating. VITALITY at 15.0 turns 1500 rating into 100 points, and
        // VAMP at 0.2 multiplies by 5. This when has no else, so every GameStatId needs a branch.
        GameStatId.ATTACK -> 1.0
        GameStatId.DEFENCE -> 1.2
        GameStatId.REGEN -> 1.0
        GameStatId.CRITICAL_RATE -> 0.5
        GameStatId.CRIT_DAMAGE -> 0.5
        GameStatId.ACCURACY -> 0.8
        GameStatId.PENETRATION -> 0.8
        GameStatId.CRIT_DEFENCE -> 0.8
        GameStatId.ATK_SPEED -> 0.5
        GameStatId.RESISTANCE -> 0.5
        GameStatId.DODGE -> 0.5
        GameStatId.VAMP -> 0.2
        GameStatId.THORNS -> 0.5
        GameStatId.DROP_RATE -> 0.5
        GameStatId.GOLD_BOOST -> 0.5
        GameStatId.EXP_BOOST -> 0.5
        GameStatId.SHARD_BOOST -> 0.5
        GameStatId.LUCK -> 0.5
        GameStatId.IDLE_EFF -> 0.5
        GameStatId.VITALITY -> 15.0
    }

    /**
     * Calculates the total Power Points for a given stat and its raw rating.
     * \( \text{Power} = \frac{R}{W} \)
     */
    fun calculatePowerPoints(rawRating: Double, statId: GameStatId): Double {
        if (rawRating <= 0.0) return 0.0
        val weight = statWeight(statId)
        return if (weight > 0) (rawRating / weight) else 0.0
    }

    /**
     * Calculates the raw Power Points score for a player.
     * \( \text{Power} = \left( \frac{R}{R + K} \right) \times S \)
     */
    fun calculatePowerPoints(rawRating: Double, statCap: Double): Double {
        if (rawRating <= 0.0) return 0.0
        // With R = 1500 the result is half the cap. It approaches statCap but never reaches it.
        // evaluateStat uses the weight overload, not this one.
        return (rawRating / (rawRating + K_STAT_SCALE)) * statCap
    }

    /**
     * Evaluates a stat and returns the breakdown of its power: DPS
     * contribution, mitigated DPS or yield bonus, depending on its category.
     */
    fun evaluateStat(
        statId: GameStatId,
        rawRating: Double,
        baseDps: Double = 10.0
    ): StatValue {
        val powerPoints = calculatePowerPoints(rawRating, statId)

        var dpsContrib = 0.0
        var dpsMitigated = 0.0
        var yieldBonus = 0.0

        // Only the field for the stat's category is set, and the other two stay 0. For example, an
        // OFFENSIVE stat worth 300 points gives a DPS contribution of 1500.
        when (statId.category) {
            StatCategory.OFFENSIVE -> {
                // \( \text{DPS} = \text{Power} \times 5 \)
                dpsContrib = powerPoints * 5.0
            }
            StatCategory.DEFENSIVE -> {
                // \( \text{Mitigated} = \text{Power} \times 5 \)
                dpsMitigated = powerPoints * 5.0
            }
            StatCategory.UTILITY -> {
                // Utility scales percentage yields \( \text{Yield} = \text{Power} \times 0.01 \)
                yieldBonus = powerPoints * 0.01
            }
        }

        return StatValue(
            statId = statId,
            rawRating = rawRating,
            powerPoints = maxOf(0.0, powerPoints),
            dpsContribution = maxOf(0.0, dpsContrib),
            dpsMitigatedContribution = maxOf(0.0, dpsMitigated),
            yieldPercentageBonus = maxOf(0.0, yieldBonus)
        )
    }


    /**
     * Calculates the Mitigated Damage Per Second over a 5-second window.
     */
    fun calculate5sMitigation(
        rawDamageTaken5s: Double,
        armorMitigated5s: Double,
        regenHp5s: Double,
        vampHp5s: Double
    ): Double {
        // No incoming damage means nothing to mitigate, whatever the sustain.
        if (rawDamageTaken5s <= 0.0) return 0.0

        // Armor, regen and vamp all count against incoming damage
        val totalMitigationAndSustain = armorMitigated5s + regenHp5s + vampHp5s

        val effectiveNetDamage5s = maxOf(0.0, rawDamageTaken5s - totalMitigationAndSustain)

        // The result is the mitigation capped at the raw damage, spread over 5 seconds. Raw 100
        // against 30 mitigation gives (100 - 70) / 5 = 6, and against 150 it gives 100 / 5 = 20.
        return (maxOf(0.0, rawDamageTaken5s - effectiveNetDamage5s)) / TIME_WINDOW_SECONDS
    }
}
