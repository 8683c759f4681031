/*
 * Turns abstract ratings, levels and stage numbers into the combat, loot and progression numbers
 * the game uses, and formats large values for display. Most secondary stats pass through
 * resolveSecondaryStat, which looks up a cap in STAT_CONFIGS and maps the rating onto that cap
 * with calculateAsymptoticStat. Damage, crit, dodge, drop and yield helpers then rescale those
 * fractions. The CharacterStats helpers return updated copies, so callers must keep the returned
 * value. Randomness is injected through randomSupplier parameters so rolls can be driven
 * deterministically.
 */
package com.ixralix.core.domain.math

import com.ixralix.core.domain.model.CharacterStats
import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.Rarity
import java.util.Locale
import kotlin.math.absoluteValue
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.random.Random

/**
 * Stateless singleton: every function depends only on its arguments, the constants below and,
 * where no randomSupplier is passed, Random.
 */
object CombatMath {
    const val ASCENSION_UNLOCK_STAGE = 50
    const val BASE_ATTACKS_PER_SECOND = 2.0
    const val BASE_CRIT_MULTIPLIER = 1.5
    const val BASE_DROP_CHANCE = 0.15
    const val BOSS_ABSORB_BONUS = 0.15
    const val BOSS_ATK_MULTIPLIER = 1.25
    const val BOSS_HP_MULTIPLIER = 1.4
    /**
     * Divisor applied to the decayed damage sum in calculateRollingDps, turning weighted damage
     * into a per-second figure.
     */
    const val DPS_NORMALIZATION_SECONDS = 2.5
    /**
     * Age in milliseconds at which a damage sample's weight reaches zero in calculateRollingDps
     * and at which pruneDamageSamples drops it.
     */
    const val DPS_WINDOW_MILLIS = 5000.0
    const val DROP_TIER_DOUBLE_CAP = 0.6
    const val DROP_TIER_SINGLE_CAP = 0.99
    const val DROP_TIER_TRIPLE_CAP = 0.3
    const val ENEMY_BASE_ATTACK_INTERVAL_SECONDS = 0.16
    /**
     * Upper bound that clampEnemyStat returns for values that are too large or not finite.
     */
    const val ENEMY_STAT_FLOAT_CLAMP = 1e300
    const val HERO_BASE_ATTACK = 20.0
    const val HERO_BASE_DEFENSE = 80.0
    const val HERO_BASE_MAX_HP = 1000.0
    const val HERO_BASE_REGEN = 5.0
    const val HERO_FLAT_ATK_PER_LEVEL = 1.0
    const val HERO_FLAT_DEF_PER_LEVEL = 0.5
    const val HERO_FLAT_HP_PER_LEVEL = 15.0
    const val HERO_FLAT_REGEN_PER_LEVEL = 0.0
    /**
     * Half-saturation point for calculateAsymptoticPercentage: a rating equal to this constant
     * yields exactly 0.5.
     */
    const val K_RATING_CONSTANT = 1500.0
    const val MAX_ATTACKS_PER_SECOND = 10.0
    /**
     * Returned by calculateLevelFromExp when experience is non-finite or the computed level
     * reaches one million, and used as its upper clamp.
     */
    const val MAX_HERO_LEVEL = 1_000_000
    const val MIN_ESTIMATED_KILL_SECONDS = 0.2
    const val MIN_STAGE = 1
    /**
     * Default capRating of calculateAsymptoticStat: ratings at or above it return maxCap directly.
     */
    const val OBTAINABLE_CAP_RATING = 1e300
    const val OVERSHIELD_BREAK_COOLDOWN_SECONDS = 10.0
    const val OVERSHIELD_MAX_MULTIPLIER = 1.0
    const val SUB_BOSS_BASE_BOOST = 1.2
    const val SUB_BOSS_BOOST_GROWTH_PER_ITERATION = 0.01
    const val SUPER_BOSS_ABSORB_BONUS = 0.05
    const val SUPER_BOSS_ATK_MULTIPLIER = 1.2
    const val SUPER_BOSS_DEF_MULTIPLIER = 1.25
    const val SUPER_BOSS_HP_MULTIPLIER = 1.8
    const val XP_BASE = 1500.0
    const val XP_EXPONENT = 2.8

    /**
     * Stats listed here use this maxCap in resolveSecondaryStat and calculateYieldMultiplier;
     * other stats fall back to statId.defaultCap there. calculateAttacksPerSecond and
     * calculateTotalDropChance read their entries with getValue, which throws
     * NoSuchElementException, so ATK_SPEED and DROP_RATE must stay in the map. Caps of 100 * 100
     * become fractions of up to 100 after the callers divide by 100.
     */
    val STAT_CONFIGS: Map<GameStatId, AsymptoticStatConfig> = mapOf(
        GameStatId.CRITICAL_RATE to AsymptoticStatConfig(maxCap = 100.0 * 100.0),
        GameStatId.CRIT_DAMAGE to AsymptoticStatConfig(maxCap = 100.0 * 100.0),
        GameStatId.ACCURACY to AsymptoticStatConfig(maxCap = 100.0 * 100.0),
        GameStatId.CRIT_DEFENCE to AsymptoticStatConfig(maxCap = 100.0 * 100.0),
        GameStatId.VAMP to AsymptoticStatConfig(maxCap = 1.0),
        GameStatId.DODGE to AsymptoticStatConfig(maxCap = 1.0),
        GameStatId.PENETRATION to AsymptoticStatConfig(maxCap = 100.0),
        GameStatId.RESISTANCE to AsymptoticStatConfig(maxCap = 0.99),
        GameStatId.THORNS to AsymptoticStatConfig(maxCap = 100.0),
        GameStatId.GOLD_BOOST to AsymptoticStatConfig(maxCap = 100.0 * 100.0),
        GameStatId.EXP_BOOST to AsymptoticStatConfig(maxCap = 100.0 * 100.0),
        GameStatId.SHARD_BOOST to AsymptoticStatConfig(maxCap = 100.0 * 100.0),
        GameStatId.IDLE_EFF to AsymptoticStatConfig(maxCap = 4.0),
        GameStatId.LUCK to AsymptoticStatConfig(maxCap = 1.0),
        GameStatId.REGEN to AsymptoticStatConfig(maxCap = 10.0),
        GameStatId.ATK_SPEED to AsymptoticStatConfig(maxCap = 8.0),
        GameStatId.DROP_RATE to AsymptoticStatConfig(maxCap = 2.0),
    )

    /**
     * Simple hyperbola that approaches 1 but never reaches it, for example rating 4500 gives 4500
     * / 6000 = 0.75; zero or negative ratings give 0.
     */
    fun calculateAsymptoticPercentage(rating: Double): Double {
        if (rating <= 0.0) return 0.0
        return rating / (K_RATING_CONSTANT + rating)
    }

    // Three phases: hyperbolic up to 30% of the cap, then logarithmic to 60%, then logarithmic to 100%.
    fun calculateAsymptoticStat(
        flatRating: Double,
        halfSaturationK: Double = K_RATING_CONSTANT,
        maxCap: Double = 1.0,
        capRating: Double = OBTAINABLE_CAP_RATING,
    ): Double {
        // Non-positive ratings map to zero and anything at or past capRating maps straight to
        // maxCap, so the phase math below only sees ratings strictly inside (0, capRating).
        if (flatRating <= 0.0) return 0.0
        if (flatRating >= capRating) return maxCap

        val phase1Scale = 100_000.0
        val phase1K = 233333.3333
        val phase2Scale = 1e50

        // The phases join without jumps: at 100000 phase 1 gives 0.3 * (1e5 / (1e5 + K)) /
        // normFactor = 0.3, phase 2 starts at log10(1) = 0, giving 0.3, and reaches 0.3 + 0.3 * 45
        // / 45 = 0.6 at 1e50. Phase 3 starts at 0.6 and reaches 1.0 at 1e300, since log10(1e300 /
        // 1e50) = 250.
        val multiplier = when {
            flatRating <= phase1Scale -> {
                val normFactor = phase1Scale / (phase1K + phase1Scale)
                0.3 * (flatRating / (flatRating + phase1K)) / normFactor
            }
            flatRating <= phase2Scale -> {
                val log10Val = log10(flatRating / phase1Scale)
                val maxLog10 = 45.0
                0.3 + (0.3 * (log10Val / maxLog10))
            }
            else -> {
                val log10Val = log10(flatRating / phase2Scale)
                val maxLog10 = 250.0
                0.6 + (0.4 * (log10Val / maxLog10))
            }
        }

        // The clamp keeps the result between 0 and maxCap even if a caller passes a capRating
        // above 1e300, where phase 3 would otherwise exceed 1.
        return maxCap * multiplier.coerceIn(0.0, 1.0)
    }

    /**
     * Same hyperbola as the rating curve but with 1000 as the half point: 1000 armor mitigates
     * 50%, 3000 mitigates 75%.
     */
    fun calculateArmorMitigation(armorRating: Double): Double {
        if (armorRating <= 0.0) return 0.0
        return armorRating / (1000.0 + armorRating)
    }

    /**
     * The chance may exceed 1.0, which resolveCritStrike treats as guaranteed extra crit tiers.
     * Crit armor, floored at zero, and the crit defence fraction add together and divide the
     * chance, so a total resistance of 1.0 halves it.
     */
    fun calculateEffectiveCritChance(
        critChance: Double,
        enemyCritArmor: Double = 0.0,
        defenderCritDefenceRating: Double = 0.0,
    ): Double {
        if (critChance <= 0.0) return 0.0
        val critDefenceFraction = calculateCritDefenceFraction(defenderCritDefenceRating)
        val totalResistance = max(0.0, enemyCritArmor) + critDefenceFraction
        return max(0.0, critChance / (1.0 + totalResistance))
    }

    data class CritStrikeResult(
        val isCrit: Boolean,
        val critTier: Int,
        val critMultiplier: Double,
    )

    /**
     * Splits the effective chance into whole guaranteed tiers plus one random extra tier. With
     * effective chance 2.3, tier 2 is certain and a roll below 0.3 makes it tier 3. The
     * randomSupplier is called only when the effective chance is positive.
     */
    fun resolveCritStrike(
        rawCritChance: Double,
        critDamageRating: Double,
        defenderCritDefenceRating: Double = 0.0,
        defenderCritArmor: Double = 0.0,
        externalCritDamageMultiplier: Double = 1.0,
        randomSupplier: () -> Double = { Random.nextDouble() },
    ): CritStrikeResult {
        val effectiveCritChance = calculateEffectiveCritChance(
            rawCritChance,
            defenderCritArmor,
            defenderCritDefenceRating,
        )
        if (effectiveCritChance <= 0.0) {
            return CritStrikeResult(isCrit = false, critTier = 0, critMultiplier = 1.0)
        }

        val guaranteedTier = floor(effectiveCritChance).toInt()
        val fractionChance = effectiveCritChance - guaranteedTier
        val rolledExtraTier = if (randomSupplier() < fractionChance) 1 else 0
        val critTier = guaranteedTier + rolledExtraTier
        if (critTier <= 0) {
            return CritStrikeResult(isCrit = false, critTier = 0, critMultiplier = 1.0)
        }

        val baseCritMultiplier = calculateCritMultiplier(critDamageRating)
        // Each tier adds the crit bonus again, scaled by the external multiplier. With a base
        // multiplier of 1.5, tier 2 and an external multiplier of 1.0, the result is 1 + 2 * 0.5 =
        // 2.0.
        val scaledCritMultiplier = 1.0 + (critTier * (baseCritMultiplier - 1.0) * externalCritDamageMultiplier)
        return CritStrikeResult(
            isCrit = true,
            critTier = critTier,
            critMultiplier = scaledCritMultiplier,
        )
    }

    /**
     * Applies penetration, then armor, resistance and flat absorb as successive multiplicative
     * reductions. For example 100 raw damage against 1000 armor, with no penetration, resistance
     * or absorb, gives 100 * (1 - 0.5) = 50. Any positive hit deals at least 1.
     */
    fun calculateDamageDealt(
        rawDamage: Double,
        targetArmorRating: Double,
        targetResistanceRating: Double = 0.0,
        penetrationRating: Double = 0.0,
        penetrationEffectMultiplier: Double = 1.0,
        maxMitigation: Double = 1.0,
        flatAbsorb: Double = 0.0,
    ): Double {
        if (rawDamage <= 0.0) return 0.0

        val rawPen = calculatePenetrationFraction(penetrationRating)
        // Penetration is capped at 0.99 so that armor and resistance are never reduced to zero by
        // it alone.
        val penFraction = (rawPen * penetrationEffectMultiplier).coerceIn(0.0, 0.99)

        val effArmor = targetArmorRating * (1.0 - penFraction)
        val effResistance = targetResistanceRating * (1.0 - penFraction)

        // maxMitigation limits only the armor part. Resistance uses the RESISTANCE cap of 0.99,
        // and absorb is clamped to at most 60% just below.
        val armorMit = min(maxMitigation.coerceIn(0.0, 1.0), calculateArmorMitigation(effArmor))
        val resistMit = calculateResistanceFraction(effResistance)

        var damage = rawDamage * (1.0 - armorMit)
        damage *= (1.0 - resistMit)
        damage *= (1.0 - flatAbsorb.coerceIn(0.0, 0.6))

        return max(1.0, damage)
    }

    /**
     * Shared lookup for secondary stats. The result lies in 0..maxCap, and the callers below
     * divide by 100 only for the percentage-scaled stats. Dodge, resistance and vamp are returned
     * as fractions unchanged.
     */
    fun resolveSecondaryStat(statId: GameStatId, rating: Double): Double {
        if (rating <= 0.0) return 0.0
        val config = STAT_CONFIGS[statId]
        val maxCap = config?.maxCap ?: statId.defaultCap
        return calculateAsymptoticStat(rating, maxCap = maxCap)
    }

    fun calculateAccuracyMultiplier(accuracyRating: Double): Double {
        return resolveSecondaryStat(GameStatId.ACCURACY, accuracyRating) / 100.0
    }

    fun calculateCritDefenceFraction(critDefenceRating: Double): Double {
        return resolveSecondaryStat(GameStatId.CRIT_DEFENCE, critDefenceRating) / 100.0
    }

    fun calculateEffectiveDodgeChance(defenderDodgeRating: Double, attackerAccuracyRating: Double = 0.0): Double {
        val rawDodge = calculateDodgeChance(defenderDodgeRating)
        if (rawDodge <= 0.0) return 0.0
        val accuracyMult = calculateAccuracyMultiplier(attackerAccuracyRating)
        // Accuracy divides dodge rather than subtracting from it, and the result is capped at
        // 0.99, so a positive dodge rating never yields a certain dodge.
        return (rawDodge / (1.0 + accuracyMult)).coerceIn(0.0, 0.99)
    }

    fun calculateDodgeChance(dodgeRating: Double): Double {
        return resolveSecondaryStat(GameStatId.DODGE, dodgeRating)
    }

    fun calculateResistanceFraction(resistanceRating: Double): Double {
        return resolveSecondaryStat(GameStatId.RESISTANCE, resistanceRating)
    }

    /**
     * Because CRITICAL_RATE is capped at 10000, this returns at most 100. Values above 1 feed the
     * tiered crit logic in resolveCritStrike.
     */
    fun calculateCritChance(critRating: Double): Double {
        return resolveSecondaryStat(GameStatId.CRITICAL_RATE, critRating) / 100.0
    }

    /**
     * Starts from the 1.5 base, so even zero crit damage rating gives a 50% crit bonus per tier.
     */
    fun calculateCritMultiplier(critDamageRating: Double): Double {
        return BASE_CRIT_MULTIPLIER + (resolveSecondaryStat(GameStatId.CRIT_DAMAGE, critDamageRating) / 100.0)
    }

    fun calculatePenetrationFraction(penetrationRating: Double): Double {
        return resolveSecondaryStat(GameStatId.PENETRATION, penetrationRating) / 100.0
    }

    fun calculateVampFraction(vampRating: Double): Double {
        return resolveSecondaryStat(GameStatId.VAMP, vampRating)
    }

    fun calculateThornsFraction(thornsRating: Double): Double {
        return resolveSecondaryStat(GameStatId.THORNS, thornsRating) / 100.0
    }

    /**
     * Linear and uncapped, unlike the other stats: a rating of 500 gives 1.5 and a rating of 2000
     * gives 3.0.
     */
    fun calculateEchoStrikesMultiplier(attackSpeedRating: Double): Double {
        val separateStrikesChance = if (attackSpeedRating <= 0.0) 0.0 else (attackSpeedRating / 1000.0)
        return 1.0 + separateStrikesChance
    }

    /**
     * The flat portion is always added. If maxHp is not positive, only that flat portion is
     * returned. Otherwise the rating also grants up to 10 times maxHp per second through the
     * asymptotic curve, and the total is capped at 10 times maxHp.
     */
    fun calculateAsymptoticRegen(flatRating: Double, flatBase: Double, maxHp: Double): Double {
        val flatPortion = flatBase + flatRating
        if (maxHp <= 0.0) return flatPortion
        val percentage = calculateAsymptoticStat(flatRating, maxCap = 10.0)
        val rawRegen = (maxHp * percentage) + flatPortion
        return min(maxHp * 10.0, rawRegen)
    }

    /**
     * Cooldown ticks by deltaSeconds while healing uses regenSeconds, so callers may regenerate
     * over a different span than the time that passed. Healing beyond missing HP can feed the
     * overshield up to maxHp times capMultiplier. If both spans are not positive, the same
     * instance is returned.
     */
    fun applyHpRegenWithOvershield(
        stats: CharacterStats,
        deltaSeconds: Double,
        regenFeedsOvershield: Boolean = false,
        capMultiplier: Double = 1.0,
        regenSeconds: Double = deltaSeconds,
    ): CharacterStats {
        if (deltaSeconds <= 0.0 && regenSeconds <= 0.0) return stats

        // The cooldown is reduced before the overshield check, so a tick that finishes the
        // cooldown can already feed the shield. For example, 3 s remaining with deltaSeconds 5
        // leaves 0.
        val newCooldown = max(0.0, stats.overshieldCooldownRemaining - max(0.0, deltaSeconds))
        val healthGained = stats.hpRegen * max(0.0, regenSeconds)
        val missingHealth = max(0.0, stats.maxHp - stats.currentHp)
        val healthApplied = min(missingHealth, healthGained)
        val newHp = stats.currentHp + healthApplied

        var newOvershield = stats.overshield
        val overflow = healthGained - healthApplied

        // Example: hpRegen 50 over 2 s with 40 HP missing heals 40 and leaves 60 overflow. The
        // overflow is added to the shield only when the flag is set and no cooldown remains.
        if (regenFeedsOvershield && overflow > 0.0 && newCooldown <= 0.0) {
            val cap = stats.maxHp * capMultiplier
            newOvershield = min(cap, newOvershield + overflow)
        }

        return stats.copy(
            currentHp = newHp,
            overshield = newOvershield,
            overshieldCooldownRemaining = newCooldown,
        )
    }

    /**
     * Unlike regen overflow, this rejects any amount while the cooldown is still running. It
     * returns the same instance when the shield is already at the cap, so callers can compare by
     * reference.
     */
    fun buildOvershield(stats: CharacterStats, amount: Double, capMultiplier: Double): CharacterStats {
        if (amount <= 0.0 || stats.overshieldCooldownRemaining > 0.0) return stats
        val cap = stats.maxHp * capMultiplier
        val newOvershield = min(cap, stats.overshield + amount)
        return if (newOvershield != stats.overshield) stats.copy(overshield = newOvershield) else stats
    }

    /**
     * While any shield remains, the whole hit goes to the shield and HP is untouched. Damage
     * larger than the shield does not spill into HP in this call. Emptying the shield starts the
     * 10 second break cooldown, which blocks buildOvershield and regen overflow until it expires.
     */
    fun applyDamageWithOvershield(stats: CharacterStats, incomingDamage: Double): CharacterStats {
        if (incomingDamage <= 0.0) return stats
        if (stats.overshield > 0.0) {
            val newShield = max(0.0, stats.overshield - incomingDamage)
            val broken = newShield <= 0.0
            return stats.copy(
                overshield = newShield,
                overshieldCooldownRemaining = if (broken) OVERSHIELD_BREAK_COOLDOWN_SECONDS else stats.overshieldCooldownRemaining,
            )
        }
        val newHp = max(0.0, stats.currentHp - incomingDamage)
        return stats.copy(currentHp = newHp)
    }

    /**
     * Plain heal capped at maxHp, with no overshield handling and no check on the sign of
     * deltaSeconds.
     */
    fun applyHpRegen(stats: CharacterStats, deltaSeconds: Double): CharacterStats {
        val regenAmount = stats.hpRegen * deltaSeconds
        val newHp = min(stats.maxHp, stats.currentHp + regenAmount)
        return stats.copy(currentHp = newHp)
    }

    /**
     * Returns 1 plus the stat percentage divided by 100. With the 10000 caps on the boost stats
     * this ranges from 1.0 up to 101.0, and zero or negative ratings return exactly 1.0.
     */
    fun calculateYieldMultiplier(rating: Double, statId: GameStatId): Double {
        if (rating <= 0.0) return 1.0
        val config = STAT_CONFIGS[statId]
        val maxCap = config?.maxCap ?: statId.defaultCap
        val percentage = calculateAsymptoticStat(rating, maxCap = maxCap)
        return 1.0 + (percentage / 100.0)
    }

    /**
     * Amounts that are not positive pass through unscaled. Otherwise the InfinityValue is
     * multiplied by the same multiplier calculateYieldMultiplier returns.
     */
    fun applyYield(amount: InfinityValue, rating: Double, statId: GameStatId): InfinityValue {
        if (!amount.isPositive) return amount
        val mult = calculateYieldMultiplier(rating, statId)
        return amount * mult
    }

    fun calculateRarityWeights(
        flatLuckRating: Double,
        luckEffectMultiplier: Double = 1.0,
    ): RarityWeightBreakdown {
        // The luck effect multiplier scales the curve output, and the product is clamped again so
        // luck stays in 0..1 before choosing a band.
        val luckFactor = calculateAsymptoticStat(flatLuckRating, maxCap = 1.0).coerceIn(0.0, 1.0)
        val luck = (luckFactor * luckEffectMultiplier).coerceIn(0.0, 1.0)

        var cWeight: Double
        var uWeight: Double
        var rWeight: Double
        var eWeight: Double
        var lWeight: Double
        var pWeight: Double

        // Linear interpolation across four luck bands of width 0.25, where t runs 0..1 within a
        // band. Each band ends on the values the next one starts with. For example, at luck 0.25
        // both the first and second bands give 0.2, 0.25, 0.35, 0.13, 0.05 and 0.02.
        when {
            luck <= 0.25 -> {
                val t = luck / 0.25
                cWeight = 0.6 + (0.2 - 0.6) * t
                uWeight = 0.25 + (0.25 - 0.25) * t
                rWeight = 0.1 + (0.35 - 0.1) * t
                eWeight = 0.04 + (0.13 - 0.04) * t
                lWeight = 0.01 + (0.05 - 0.01) * t
                pWeight = 0.0000001 + (0.02 - 0.0000001) * t
            }
            luck <= 0.5 -> {
                val t = (luck - 0.25) / 0.25
                cWeight = 0.2 + (0.08 - 0.2) * t
                uWeight = 0.25 + (0.12 - 0.25) * t
                rWeight = 0.35 + (0.20 - 0.35) * t
                eWeight = 0.13 + (0.45 - 0.13) * t
                lWeight = 0.05 + (0.10 - 0.05) * t
                pWeight = 0.02 + (0.05 - 0.02) * t
            }
            luck <= 0.75 -> {
                val t = (luck - 0.5) / 0.25
                cWeight = 0.08 + (0.02 - 0.08) * t
                uWeight = 0.12 + (0.05 - 0.12) * t
                rWeight = 0.20 + (0.08 - 0.20) * t
                eWeight = 0.45 + (0.15 - 0.45) * t
                lWeight = 0.10 + (0.60 - 0.10) * t
                pWeight = 0.05 + (0.10 - 0.05) * t
            }
            else -> {
                val t = (luck - 0.75) / 0.25
                cWeight = 0.02 + (0.0000001 - 0.02) * t
                uWeight = 0.05 + (0.005 - 0.05) * t
                rWeight = 0.08 + (0.01 - 0.08) * t
                eWeight = 0.15 + (0.03 - 0.15) * t
                lWeight = 0.60 + (0.08 - 0.60) * t
                pWeight = 0.10 + (0.875 - 0.10) * t
            }
        }

        // The raw endpoints can sum to slightly more than 1; at luck 0 they sum to 1.0000001, so
        // all weights are divided by the total.
        val totalWeight = cWeight + uWeight + rWeight + eWeight + lWeight + pWeight
        cWeight /= totalWeight
        uWeight /= totalWeight
        rWeight /= totalWeight
        eWeight /= totalWeight
        lWeight /= totalWeight
        // Prismatic takes whatever remains so the weights sum to exactly 1.
        val pTotal = max(0.0, 1.0 - (cWeight + uWeight + rWeight + eWeight + lWeight))

        return RarityWeightBreakdown(
            common = cWeight,
            uncommon = uWeight,
            rare = rWeight,
            epic = eWeight,
            legendary = lWeight,
            prismatic = pTotal,
            luckRatio = luck,
        )
    }

    /**
     * Walks the cumulative weights in rarity order and returns the first bucket the roll falls
     * under. A roll from [0, 1) that passes all five buckets lands on PRISMATIC, which is why
     * prismatic's weight is the remainder.
     */
    fun rollRarity(
        luckRating: Double,
        luckEffectMultiplier: Double = 1.0,
        randomSupplier: () -> Double = { Random.nextDouble() },
    ): Rarity {
        val weights = calculateRarityWeights(luckRating, luckEffectMultiplier)
        val roll = randomSupplier()
        var cumulative = 0.0

        cumulative += weights.common
        if (roll < cumulative) return Rarity.COMMON
        cumulative += weights.uncommon
        if (roll < cumulative) return Rarity.UNCOMMON
        cumulative += weights.rare
        if (roll < cumulative) return Rarity.RARE
        cumulative += weights.epic
        if (roll < cumulative) return Rarity.EPIC
        cumulative += weights.legendary
        if (roll < cumulative) return Rarity.LEGENDARY

        return Rarity.PRISMATIC
    }

    /**
     * Levels below 1 are treated as 1, so level 1 gives the base value. Each later level adds the
     * per-level amount: level 11 HP is 1000 + 15 * 10 = 1150.
     */
    fun heroMaxHp(level: Int): Double =
        HERO_BASE_MAX_HP + HERO_FLAT_HP_PER_LEVEL * (max(1, level) - 1)

    fun heroBaseAtk(level: Int): Double =
        HERO_BASE_ATTACK + HERO_FLAT_ATK_PER_LEVEL * (max(1, level) - 1)

    fun heroBaseDef(level: Int): Double =
        HERO_BASE_DEFENSE + HERO_FLAT_DEF_PER_LEVEL * (max(1, level) - 1)

    fun heroBaseRegen(level: Int): Double =
        HERO_BASE_REGEN + HERO_FLAT_REGEN_PER_LEVEL * (max(1, level) - 1)

    /**
     * Experience needed to go from this level to the next, computed as the difference of the
     * cumulative curve.
     */
    fun heroMaxXp(level: Int): Double {
        val rawLevel = max(1, level)
        return cumulativeXpForLevel(rawLevel + 1) - cumulativeXpForLevel(rawLevel)
    }

    /**
     * Total experience to reach a level. Level 1 needs 0, level 2 needs 1500, and level 3 needs
     * 1500 * 2^2.8, about 10447.
     */
    fun cumulativeXpForLevel(level: Int): Double {
        val rawLevel = max(1, level)
        return XP_BASE * (rawLevel - 1.0).pow(XP_EXPONENT)
    }

    /**
     * Inverts cumulativeXpForLevel. Experience of 1500 gives rawLevel 1, so floor(1 + 1e-9) + 1 =
     * 2, matching the requirement for level 2. Non-positive experience gives level 1.
     */
    fun calculateLevelFromExp(cumulativeExp: InfinityValue): Int {
        if (!cumulativeExp.isPositive) return 1
        val rawExp = cumulativeExp.toDouble()
        if (!rawExp.isFinite()) return MAX_HERO_LEVEL
        val rawLevel = (rawExp / XP_BASE).pow(1.0 / XP_EXPONENT)
        if (!rawLevel.absoluteValue.isFinite() || rawLevel >= 1e6) return MAX_HERO_LEVEL
        // Small epsilon guards against pow rounding just below an exact level boundary.
        val logicalLevel = floor(1e-9 + rawLevel).toInt() + 1
        return logicalLevel.coerceIn(1, MAX_HERO_LEVEL)
    }

    data class XpProgress(
        val level: Int,
        val intoLevel: Double,
        val levelCap: Double,
        val fraction: Float,
    )

    /**
     * Reports progress within the current level. Total experience of 5000 is level 2: 3500 into a
     * cap of about 8947, so the fraction is about 0.39. Negative progress is floored at 0, and a
     * zero cap yields fraction 0.
     */
    fun xpProgressInLevel(totalExp: InfinityValue): XpProgress {
        val level = calculateLevelFromExp(totalExp)
        val reached = cumulativeXpForLevel(level)
        val cap = heroMaxXp(level)
        val into = (totalExp.toDouble() - reached).coerceAtLeast(0.0)
        val fraction = if (cap > 0.0) (into / cap).coerceIn(0.0, 1.0).toFloat() else 0f
        return XpProgress(level = level, intoLevel = into, levelCap = cap, fraction = fraction)
    }

    /**
     * Stage 100 counts as both a boss and a super boss. Sub-bosses sit at stages ending in 5,
     * halfway between boss stages. Zero and negative stages are never special.
     */
    fun isBossStage(stage: Int): Boolean = stage > 0 && stage % 10 == 0
    fun isSuperBossStage(stage: Int): Boolean = stage > 0 && stage % 100 == 0
    fun isSubBossStage(stage: Int): Boolean = stage > 0 && stage % 10 == 5

    /**
     * Compounds a per-stage growth rate that gets smaller in each band: stages 1 to 100 use tier
     * 1, up to 1000 use tier 2, up to 10000 use tier 3, and beyond that tier 4. Each band starts
     * from the product of the earlier bands, so stage 101 is tier1^99 * tier2^1. Stage 1 always
     * gives 1.0.
     */
    private fun tieredGrowthMultiplier(
        stage: Int,
        tier1Scale: Double,
        tier2Scale: Double,
        tier3Scale: Double,
        tier4Scale: Double,
    ): Double {
        val s = max(1, stage)
        return when {
            s <= 100 -> tier1Scale.pow(s - 1)
            s <= 1_000 -> tier1Scale.pow(99) * tier2Scale.pow(s - 100)
            s <= 10_000 -> tier1Scale.pow(99) * tier2Scale.pow(900) * tier3Scale.pow(s - 1_000)
            else -> tier1Scale.pow(99) * tier2Scale.pow(900) * tier3Scale.pow(9_000) * tier4Scale.pow(s - 10_000)
        }
    }

    fun enemyHpMultiplier(stage: Int): Double = tieredGrowthMultiplier(stage, 1.040, 1.015, 1.005, 1.002)
    fun enemyAtkMultiplier(stage: Int): Double = tieredGrowthMultiplier(stage, 1.020, 1.010, 1.003, 1.001)
    fun enemyDefMultiplier(stage: Int): Double = tieredGrowthMultiplier(stage, 1.015, 1.008, 1.002, 1.0008)

    /**
     * NaN and infinite values become the clamp value, and finite values are capped at it from
     * above only.
     */
    fun clampEnemyStat(value: Double): Double =
        if (value.absoluteValue.isFinite()) min(ENEMY_STAT_FLOAT_CLAMP, value) else ENEMY_STAT_FLOAT_CLAMP

    /**
     * Each sample is weighted linearly from 1 when new down to 0 at 5000 ms old. Samples with a
     * timestamp after nowMs are skipped. A single 100 damage hit at age 0 gives 100 / 2.5 = 40,
     * and at 2500 ms old gives 20.
     */
    fun calculateRollingDps(samples: List<DamageSample>, nowMs: Long): Double {
        if (samples.isEmpty()) return 0.0

        var weightedDamage = 0.0
        samples.forEach { sample ->
            val ageMs = nowMs - sample.timestampMs
            if (ageMs < 0.0) return@forEach
            val decayFactor = max(0.0, 1.0 - (ageMs / DPS_WINDOW_MILLIS))
            weightedDamage += sample.amount * decayFactor
        }
        return weightedDamage / DPS_NORMALIZATION_SECONDS
    }

    /**
     * Keeps samples younger than the window. Samples timestamped after nowMs have a negative age
     * and are also kept.
     */
    fun pruneDamageSamples(samples: List<DamageSample>, nowMs: Long): List<DamageSample> {
        return samples.filter { sample -> nowMs - sample.timestampMs < DPS_WINDOW_MILLIS }
    }

    /**
     * Estimates time per kill from enemy HP and DPS, with DPS floored at 1 and kill time floored
     * at 0.2 s, then adds the spawn delay. For example 1000 HP at 100 DPS with a 2 s delay gives
     * 3600 / 12 = 300 kills per hour. Each reward is multiplied by its boost yield multiplier.
     */
    fun estimateHourlyRates(
        enemyMaxHp: Double,
        heroDps: Double,
        enemyExpReward: Double,
        enemyGoldReward: Double,
        enemyShardReward: Double = 0.0,
        expBoostRating: Double = 0.0,
        goldBoostRating: Double = 0.0,
        shardBoostRating: Double = 0.0,
        spawnDelaySeconds: Double = 0.0,
    ): HourlyRates {
        val safeDps = max(1.0, heroDps)
        val combatSeconds = enemyMaxHp / safeDps
        val killDurationSeconds = max(MIN_ESTIMATED_KILL_SECONDS, combatSeconds)
        val killsPerHour = 3_600.0 / (killDurationSeconds + spawnDelaySeconds)

        return HourlyRates(
            killsPerHour,
            (killsPerHour * enemyExpReward) * calculateYieldMultiplier(expBoostRating, GameStatId.EXP_BOOST),
            (killsPerHour * enemyGoldReward) * calculateYieldMultiplier(goldBoostRating, GameStatId.GOLD_BOOST),
            (killsPerHour * enemyShardReward) * calculateYieldMultiplier(shardBoostRating, GameStatId.SHARD_BOOST),
        )
    }

    /**
     * Base 2 plus an asymptotic bonus of up to 8, so the result stays within 2..10 for any rating.
     */
    fun calculateAttacksPerSecond(attackSpeedRating: Double): Double {
        val maxCap = STAT_CONFIGS.getValue(GameStatId.ATK_SPEED).maxCap
        val asympBonus = calculateAsymptoticStat(attackSpeedRating, maxCap = maxCap)
        return min(MAX_ATTACKS_PER_SECOND, BASE_ATTACKS_PER_SECOND + asympBonus)
    }

    /**
     * Splits one attack into 8 frame intervals: 2 attacks per second gives 500 ms per attack and
     * floor(62.5) = 62 ms per frame. Intervals are never shorter than 10 ms, and rates near zero
     * are raised to 0.0001 to avoid dividing by zero.
     */
    fun lpcFrameIntervalMs(attacksPerSecond: Double): Int {
        val safeRate = max(0.0001, attacksPerSecond)
        val deltaMs = 1000.0 / safeRate
        val frameIntervalMs = deltaMs / 8.0
        return max(10, floor(frameIntervalMs).toInt())
    }

    fun calculateTotalDropChance(dropRateRating: Double): Double {
        val maxCap = STAT_CONFIGS.getValue(GameStatId.DROP_RATE).maxCap
        val asympBonus = calculateAsymptoticStat(dropRateRating, maxCap = maxCap)
        return BASE_DROP_CHANCE + asympBonus
    }

    /**
     * Splits the total chance into tiers that fill in order. With the maximum total of 0.15 + 2.0
     * = 2.15, single gets 0.99, double gets 0.6 of the remaining 1.16, and triple gets 0.3 of the
     * remaining 0.56. A total of 0.5 gives single 0.5 and nothing else.
     */
    fun calculateMultiTierDropChances(dropRateRating: Double): MultiTierDropChances {
        val totalChance = calculateTotalDropChance(dropRateRating)
        val singleChance = min(DROP_TIER_SINGLE_CAP, totalChance)
        val remainingForMultiDrops = max(0.0, totalChance - DROP_TIER_SINGLE_CAP)
        val doubleChance = min(DROP_TIER_DOUBLE_CAP, remainingForMultiDrops)
        val remainingForTripleDrops = max(0.0, remainingForMultiDrops - DROP_TIER_DOUBLE_CAP)
        val tripleChance = min(DROP_TIER_TRIPLE_CAP, remainingForTripleDrops)

        return MultiTierDropChances(
            singleChance,
            doubleChance,
            tripleChance,
        )
    }

    /**
     * Stage 5 is iteration 0 and stage 15 is iteration 1. Stages that are not sub-boss stages
     * throw IllegalArgumentException through require.
     */
    fun subBossIterationForStage(stage: Int): Int {
        require(isSubBossStage(stage)) { "Stage $stage is not a sub-boss stage" }
        return (stage - 5) / 10
    }

    fun subBossRewardForIteration(iteration: Int): SubBossReward {
        val safeIter = max(0, iteration)
        // Rewards cycle through the enum in declaration order, and negative iterations are treated
        // as 0.
        return SubBossReward.entries[safeIter % SubBossReward.entries.size]
    }

    /**
     * Grows linearly: iteration 0 gives 1.2 and iteration 10 gives 1.3.
     */
    fun subBossBoostMultiplier(iteration: Int): Double {
        val safeIter = max(0, iteration)
        return SUB_BOSS_BASE_BOOST + (safeIter * SUB_BOSS_BOOST_GROWTH_PER_ITERATION)
    }

    /**
     * If maxUnlockedStage is below 1, the range becomes 1..1, so the result is always at least
     * MIN_STAGE.
     */
    fun clampStageSelection(targetStage: Int, maxUnlockedStage: Int): Int =
        targetStage.coerceIn(MIN_STAGE, max(MIN_STAGE, maxUnlockedStage))

    fun highestClearedStage(maxUnlockedStage: Int): Int = max(0, maxUnlockedStage - 1)
    fun isAscensionUnlocked(maxUnlockedStage: Int): Boolean = maxUnlockedStage >= ASCENSION_UNLOCK_STAGE
    /**
     * Progress toward the unlock stage: stage 25 gives 0.5, and anything at or past 50 gives 1.0.
     */
    fun ascensionProgressFraction(maxUnlockedStage: Int): Double =
        (maxUnlockedStage / ASCENSION_UNLOCK_STAGE.toDouble()).coerceIn(0.0, 1.0)

    /**
     * NaN shows as "0", and both infinities show as "∞" because the sign is not checked until
     * after that test. Values under 1000 show as whole numbers or with one decimal, larger ones
     * get k, m, b or t suffixes, and from 1e15 up they use two-decimal scientific notation.
     */
    fun formatNumber(value: Double): String {
        if (value.isNaN()) return "0"
        if (value.isInfinite()) return "∞"
        if (value == 0.0) return "0"

        val absValue = value.absoluteValue
        val isNegative = value < 0

        val formatted = when {
            absValue < 1000.0 -> {
                // Values like 12.04 format as "12.0", and the suffix removal then shows "12".
                if (absValue % 1.0 == 0.0) {
                    absValue.toLong().toString()
                } else {
                    String.format(Locale.US, "%.1f", absValue).removeSuffix(".0")
                }
            }
            absValue < 1_000_000.0 -> formatSuffix(absValue, 1000.0, "k")
            absValue < 1_000_000_000.0 -> formatSuffix(absValue, 1_000_000.0, "m")
            absValue < 1_000_000_000_000.0 -> formatSuffix(absValue, 1_000_000_000.0, "b")
            absValue < 1_000_000_000_000_000.0 -> formatSuffix(absValue, 1_000_000_000_000.0, "t")
            else -> {
                // Locale.US keeps the decimal point fixed. For example "1.23e+15" becomes
                // "1.23e15" once the plus sign is removed.
                val sci = String.format(Locale.US, "%.2e", absValue)
                sci.replace("+0", "").replace("+", "")
            }
        }

        return if (isNegative) "-$formatted" else formatted
    }

    /**
     * Scales to two decimals and trims trailing zeros: 1234.5 with k gives "1.23k", 1500 gives
     * "1.5k", and 2000 gives "2k".
     */
    private fun formatSuffix(value: Double, divisor: Double, suffix: String): String {
        val scaled = value / divisor
        val rawStr = String.format(Locale.US, "%.2f", scaled)
        // Rounding can push a value up to the next magnitude.
        if (rawStr == "1000.00") {
            return when (suffix) {
                "k" -> "1m"
                "m" -> "1b"
                "b" -> "1t"
                "t" -> "1.00e15"
                else -> "$rawStr$suffix"
            }
        }
        val cleaned = if (rawStr.contains(".")) rawStr.trimEnd('0').trimEnd('.') else rawStr
        return "$cleaned$suffix"
    }

    /**
     * Goes through Double, so Long values above 2^53 may lose precision before formatting.
     */
    fun formatNumber(value: Long): String = formatNumber(value.toDouble())

}
