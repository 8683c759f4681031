package com.ixralix.core.domain.math

import com.ixralix.core.domain.model.GameStatId
import kotlin.math.min
import kotlin.math.pow

/**
 * Boss-cadence, stage-gated combat-stat scaling for the idle loop.
 *
 *  - HP, ATK and DEF grow every stage by [GEAR_GROWTH] times an excess curve that switches to a
 *    much slower deep rate past [CAMPAIGN_STAGE_CAP].
 *  - Every tenth stage is a **boss** with outsized base stats; every 10th tenth (100, 1000, …)
 *    is a rarer, harder **big boss**.
 *  - Only level-scaling (HP/ATK/DEF) is present from stage 1. The other combat stats are zero on
 *    stage 1 and grow from stage 2; crit defence starts at stage 100, vamp only appears on big bosses
 *    and miasma debuffs start at stage 20.
 */
object EnemyScaling {
    /**
     * Stat functions treat any stage below 1 as stage 1, so stage 0 and negative stages get
     * stage-1 values.
     */
    const val BASE_HP = 250.0
    const val BASE_ATK = 12.0
    const val BASE_DEF = 50.0

    /** Per-stage base growth applied to HP, ATK and DEF. */
    val GEAR_GROWTH = 1.002

    /** Extra HP growth per stage up to the campaign cap; the deep rate applies beyond it. */
    const val EXCESS_GROWTH = 1.0055
    const val DEEP_EXCESS_GROWTH = 1.0000088

    /** Half of the per-stage increase of [GEAR_GROWTH]. */
    val DEF_GROWTH = (GEAR_GROWTH - 1.0) * 0.5 + 1.0
    const val ATK_EXCESS_SLOPE = 0.65
    const val CAMPAIGN_STAGE_CAP = 1000

    /** Boss-cadence tuning: a tenth-stage is a boss, a 10th-tenth (100/1000) is big. */
    const val FRACTAL_BASE_HP = 1.6
    const val FRACTAL_BASE_ATK = 1.3
    const val MAX_BOSS_TIER = 15
    const val STAT_CLAMP = 1e300

    /**
     * Stage 1 gives 1.0. The deep branch begins from the stage-1000 value, so the curve has no
     * jump at the cap and only its rate changes.
     */
    fun excessHpMultiplier(stage: Int): Double {
        val s = stage.coerceAtLeast(1)
        return if (s <= CAMPAIGN_STAGE_CAP) {
            EXCESS_GROWTH.pow(s - 1)
        } else {
            EXCESS_GROWTH.pow(CAMPAIGN_STAGE_CAP - 1) *
                DEEP_EXCESS_GROWTH.pow(s - CAMPAIGN_STAGE_CAP)
        }
    }

    /**
     * Uses the same capped two-rate shape as the HP curve. enemyDef also uses it.
     */
    fun excessAtkMultiplier(stage: Int): Double {
        val s = stage.coerceAtLeast(1)
        val earlyAtkExcess = 1.003575
        val deepAtkExcess = 1.00000572
        return if (s <= CAMPAIGN_STAGE_CAP) {
            earlyAtkExcess.pow(s - 1)
        } else {
            earlyAtkExcess.pow(CAMPAIGN_STAGE_CAP - 1) *
                deepAtkExcess.pow(s - CAMPAIGN_STAGE_CAP)
        }
    }

    /**
     * True boss cadence. Every tenth-stage (10, 20, 30 …) is a NORMAL boss; every 10th-tenth
     * (100, 1000, 10000 …) is a BIG boss. Returns how many trailing 10s apply (capped), 0 on normal
     * stages.
     */
    fun bossTier(stage: Int): Int {
        // Stage 10 gives tier 1. Stage 100, and every other multiple of 100 such as 200, gives
        // tier 2. Stage 1000 gives tier 3.
        if (stage <= 0) return 0
        var n = 0
        var x = stage.toLong()
        // The x >= 10 check stops the division once one digit is left.
        while (x % 10L == 0L && n < MAX_BOSS_TIER && x >= 10L) {
            n++
            x /= 10L
        }
        return n
    }

    /**
     * NaN and infinite results become STAT_CLAMP, so an overflowing stat never comes out as
     * Infinity.
     */
    private fun clamp(v: Double): Double =
        if (v.isFinite()) min(STAT_CLAMP, v) else STAT_CLAMP

    /**
     * Base HP: per-stage growth times the excess curve, multiplied by [FRACTAL_BASE_HP] per boss tier.
     */
    fun enemyHp(stage: Int): Double {
        val s = stage.coerceAtLeast(1)
        // Stage 10 gives 250 * 1.002^9 * 1.0055^9 ≈ 267.4. With boss tier 1 this becomes ≈ 428.
        val base = BASE_HP * GEAR_GROWTH.pow(s - 1) * excessHpMultiplier(s)
        return clamp(base * FRACTAL_BASE_HP.pow(bossTier(s)))
    }

    /**
     * Base ATK: per-stage growth times the ATK excess curve, multiplied by [FRACTAL_BASE_ATK] per
     * boss tier.
     */
    fun enemyAtk(stage: Int): Double {
        val s = stage.coerceAtLeast(1)
        val base = BASE_ATK * GEAR_GROWTH.pow(s - 1) * excessAtkMultiplier(s)
        return clamp(base * FRACTAL_BASE_ATK.pow(bossTier(s)))
    }

    /**
     * Base DEF: grows like ATK, including its excess curve and boss multiplier.
     */
    fun enemyDef(stage: Int): Double {
        val s = stage.coerceAtLeast(1)
        // Uses the ATK excess curve and FRACTAL_BASE_ATK, not the HP ones.
        val base = BASE_DEF * GEAR_GROWTH.pow(s - 1) * excessAtkMultiplier(s)
        return clamp(base * FRACTAL_BASE_ATK.pow(bossTier(s)))
    }

    /**
     * Resistance grows linearly with the stage and is boosted on boss tiers.
     */
    fun enemyResistance(stage: Int): Double {
        val s = stage.coerceAtLeast(1)
        val b = bossTier(s)
        return clamp((s - 1) * 1.5 * 1.2.pow(b.toDouble()))
    }

    const val MAX_ABSORB = 0.6
    const val ABSORB_PER_TIER = 0.15

    /** Absorption only exists on boss stages, rising with the boss tier up to [MAX_ABSORB]. */
    fun enemyAbsorb(stage: Int): Double {
        val b = bossTier(stage.coerceAtLeast(1))
        if (b <= 0) return 0.0
        // Tier 1 gives 0.15 and tier 2 gives 0.3. From tier 4 on the value is held at 0.6.
        return min(MAX_ABSORB, b * ABSORB_PER_TIER)
    }

    const val MAX_ENEMY_MITIGATION = 0.75

    fun enemyCritDefence(stage: Int): Double {
        val s = stage.coerceAtLeast(1)
        if (s < 100) return 0.0
        // Stage 200 gives 0.5 * 1.5^2 = 1.125, because 200 has boss tier 2.
        val base = (s - 100) * 0.005
        return clamp(base * 1.5.pow(bossTier(s)))
    }

    fun enemyCritArmor(stage: Int): Double = enemyCritDefence(stage)

    fun enemyAccuracy(stage: Int): Double {
        val s = stage.coerceAtLeast(1)
        val b = bossTier(s)
        return clamp((s - 1) * 2.0 * 1.25.pow(b.toDouble()))
    }

    fun enemyDodge(stage: Int): Double {
        val s = stage.coerceAtLeast(1)
        val b = bossTier(s)
        return clamp((s - 1) * 1.2 * 1.15.pow(b.toDouble()))
    }

    fun enemyCrit(stage: Int): Double {
        val s = stage.coerceAtLeast(1)
        val b = bossTier(s)
        return clamp((s - 1) * 1.5 * 1.2.pow(b.toDouble()))
    }

    fun enemyCritDamage(stage: Int): Double {
        val s = stage.coerceAtLeast(1)
        val b = bossTier(s)
        return clamp((s - 1) * 2.5 * 1.2.pow(b.toDouble()))
    }

    fun enemyPenetration(stage: Int): Double {
        val s = stage.coerceAtLeast(1)
        val b = bossTier(s)
        return clamp((s - 1) * 1.5 * 1.2.pow(b.toDouble()))
    }

    fun enemyVamp(stage: Int): Double {
        val s = stage.coerceAtLeast(1)
        val b = bossTier(s)
        // Only multiples of 100 reach this point, and boss tier does not raise the amount.
        if (b < 2) return 0.0
        return clamp((s - 1) * 0.5)
    }

    fun enemyThorns(stage: Int): Double {
        val s = stage.coerceAtLeast(1)
        val b = bossTier(s)
        return clamp((s - 1) * 0.8 * 1.15.pow(b.toDouble()))
    }

    fun stageMiasmaDebuff(stage: Int, statId: GameStatId): Double {
        val s = stage.coerceAtLeast(1)
        if (s < 20) return 0.0

        val baseDebuff = (s - 20) * 2.0
        // The stage's residue mod 4 picks which stat pair is hit twice as hard; others get half.
        val affinityMultiplier = when (s % 4) {
            1 -> if (statId == GameStatId.ATK_SPEED || statId == GameStatId.DODGE) 2.0 else 0.5
            2 -> if (statId == GameStatId.DEFENCE || statId == GameStatId.RESISTANCE) 2.0 else 0.5
            3 -> if (statId == GameStatId.LUCK || statId == GameStatId.DROP_RATE) 2.0 else 0.5
            else -> 1.0
        }

        return clamp(baseDebuff * affinityMultiplier)
    }
}
