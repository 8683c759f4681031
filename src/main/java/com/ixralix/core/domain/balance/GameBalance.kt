/*
 * Collects the game's tuning numbers as values inside nested singleton objects, one per subsystem,
 * with the side-game groups nested one level deeper under SideGames. Nothing here computes
 * anything or holds mutable state; callers read each value by its qualified path, such as
 * GameBalance.Drops.BASE_CHANCE. Every value except LATENT_UNLOCK_THRESHOLDS is a const val, so
 * Kotlin inlines it into each call site at compile time, and a changed value reaches only code
 * compiled against it.
 */
package com.ixralix.core.domain.balance

/**
 * Numeric tuning constants for the game, kept in one place.
 */
object GameBalance {
    /**
     * The three caps fall from single 0.99 to double 0.60 to triple 0.30, and BASE_CHANCE at 0.15
     * sits below all of them.
     */
    object Drops {
        const val BASE_CHANCE: Double = 0.15
        const val SINGLE_CAP: Double = 0.99
        const val DOUBLE_CAP: Double = 0.60
        const val TRIPLE_CAP: Double = 0.30
    }

    /**
     * Rarity values rise strictly in declaration order, from 1.0 for COMMON to 8.0 for PRISMATIC.
     */
    object Items {
        const val COMMON: Double = 1.0
        const val UNCOMMON: Double = 1.5
        const val RARE: Double = 2.2
        const val EPIC: Double = 3.2
        const val LEGENDARY: Double = 5.0
        const val PRISMATIC: Double = 8.0

        /**
         * As a compounding factor, 1.002 raised to the 100th power is about 1.22, and to the
         * 1000th about 7.37.
         */
        const val LEVEL_GROWTH: Double = 1.002
        /**
         * The range from 0.75 to 1.25 spans 0.5, so VARIANCE_STEPS of 40 splits it into steps of
         * 0.0125, or 41 points if both ends count.
         */
        const val MIN_VARIANCE: Double = 0.75
        const val MAX_VARIANCE: Double = 1.25
        const val VARIANCE_STEPS: Int = 40
    }

    object Enemy {
        const val BASE_HP: Double = 250.0
        const val BASE_ATTACK: Double = 12.0
        const val BASE_DEFENSE: Double = 50.0

        /**
         * As compounding factors, 1.0055 raised to the 100th power is about 1.73, while
         * DEEP_EXCESS_GROWTH stays much smaller per step.
         */
        const val EXCESS_GROWTH: Double = 1.0055
        const val ATTACK_EXCESS_SLOPE: Double = 0.65
        const val DEEP_EXCESS_GROWTH: Double = 1.0000088

        /**
         * Typed Int, unlike the Long stage values in Roster, so mixing them in arithmetic needs a
         * conversion.
         */
        const val CAMPAIGN_STAGE_CAP: Int = 1000
        const val MAX_MITIGATION: Double = 0.75

        /**
         * The heavy interval of 2.5 seconds is 15.625 base intervals of 0.16 seconds, and ten
         * strikes at 0.16 seconds span 1.6 seconds.
         */
        const val HEAVY_ATTACK_INTERVAL_SECONDS: Double = 2.5
        const val HEAVY_ATTACK_MULTIPLIER: Double = 4.0
        const val BASE_ATTACK_INTERVAL_SECONDS: Double = 0.16
        const val MAX_ENEMY_STRIKES_PER_TICK: Int = 10
    }

    object Abilities {
        /**
         * The missed cooldown of 30 seconds is half the normal 60, and 200 steps of 0.005 add up
         * to 1.0.
         */
        const val HEAL_AMOUNT: Double = 500.0
        const val HEAL_BUBBLE_LIFETIME_SECONDS: Double = 6.0
        const val HEAL_CHANCE_STEP: Double = 0.005
        const val HEAL_COOLDOWN_SECONDS: Double = 60.0
        const val HEAL_MISSED_COOLDOWN_SECONDS: Double = 30.0
        const val HEAL_UNLOCK_STAGE: Int = 3
    }

    object Archetypes {
        /**
         * Each archetype has the same four factors: HP, attack, defence and interval. A value of
         * 1.0 leaves that quantity unchanged under multiplication. FERAL and SWIFT have intervals
         * below 1.0, and HULKING is the only one above.
         */
        const val FIRST_FLAVOURED_STAGE: Int = 5

        const val ARMORED_HP: Double = 0.89
        const val ARMORED_ATK: Double = 0.7
        const val ARMORED_DEF: Double = 1.6
        const val ARMORED_INTERVAL: Double = 1.0

        const val BRUTISH_HP: Double = 1.0
        const val BRUTISH_ATK: Double = 1.35
        const val BRUTISH_DEF: Double = 0.74
        const val BRUTISH_INTERVAL: Double = 1.0

        const val FERAL_HP: Double = 0.85
        const val FERAL_ATK: Double = 1.15
        const val FERAL_DEF: Double = 0.92
        const val FERAL_INTERVAL: Double = 0.9

        const val HULKING_HP: Double = 1.45
        const val HULKING_ATK: Double = 0.9
        const val HULKING_DEF: Double = 0.95
        const val HULKING_INTERVAL: Double = 1.25

        const val SWIFT_HP: Double = 0.85
        const val SWIFT_ATK: Double = 0.85
        const val SWIFT_DEF: Double = 0.95
        const val SWIFT_INTERVAL: Double = 0.7
    }

    object Regen {
        const val PULSE_SECONDS: Double = 0.0
        const val MAX_PULSES_PER_TICK: Int = 1
    }

    object Taps {
        /**
         * Both limits are 20.0, so the burst capacity equals one second at the maximum rate.
         */
        const val MAX_PER_SECOND: Double = 20.0
        const val BURST_CAPACITY: Double = 20.0
    }

    object Prestige {
        /**
         * At 0.01 per crystal, 100 crystals add up to 1.0.
         */
        const val POWER_PER_CRYSTAL: Double = 0.01
    }

    object Hero {
        /**
         * Level gains are per-level amounts, so at MAX_LEVEL of one million, HP_PER_LEVEL alone
         * totals 15,000,000.
         */
        const val BASE_MAX_HP: Double = 1000.0
        const val BASE_ATTACK: Double = 20.0
        const val BASE_DEFENSE: Double = 80.0
        const val BASE_REGEN_PER_SECOND: Double = 5.0

        const val HP_PER_LEVEL: Double = 15.0
        const val ATTACK_PER_LEVEL: Double = 1.0
        const val DEFENSE_PER_LEVEL: Double = 0.5

        const val BASE_CRIT_RATING: Double = 150.0
        const val BASE_ATTACK_SPEED_RATING: Double = 100.0
        const val BASE_LUCK_RATING: Double = 0.0

        /**
         * One million fits easily in Int.
         */
        const val MAX_LEVEL: Int = 1_000_000
    }

    object Experience {
        /**
         * With EXPONENT 2.8, ten raised to it is about 631, so BASE times that is about 946,000.
         */
        const val BASE: Double = 1500.0
        const val EXPONENT: Double = 2.8
    }

    object Roster {
        /**
         * Both values are Long. By arithmetic, 100 times 10 to the 16th, which is 10 to the 18th,
         * still fits in a Long, but 100 times 10 to the 17th exceeds the Long maximum of about
         * 9.22 times 10 to the 18th.
         */
        const val FIRST_UNLOCK_STAGE: Long = 100L
        const val STAGE_MULTIPLIER_PER_CHARACTER: Long = 10L
    }

    object CritArmor {
        const val START_STAGE: Int = 100
        /**
         * At 0.005 per stage, 200 stages add up to 1.0.
         */
        const val BASE_CRIT_ARMOR_PER_STAGE: Double = 0.005
    }
    object Miasma {
        const val START_STAGE: Int = 20
        /**
         * Starts at stage 20, well before CritArmor at stage 100.
         */
        const val BASE_DEBUFF_PER_STAGE: Double = 2.0
    }

    object Overshield {
        const val MAX_MULTIPLIER: Double = 1.0
        const val BREAK_COOLDOWN_SECONDS: Double = 10.0
    }

    object StatCurve {
        /**
         * The tier bounds rise from 1e5 to 1e50 to 1e300. The last one is still below the Double
         * maximum of about 1.8e308, so it stays finite.
         */
        const val K_RATING: Double = 1500.0
        const val TIER1_MAX_RATING: Double = 100_000.0
        const val TIER2_MAX_RATING: Double = 1.0e50
        const val TIER3_MAX_RATING: Double = 1.0e300
        const val BASE_CRIT_MULTIPLIER: Double = 1.5
    }

    object AttackSpeed {
        /**
         * RATING_MAX_CAP of 8.0 equals the gap between MAX_ATTACKS_PER_SECOND of 10.0 and
         * BASE_ATTACKS_PER_SECOND of 2.0. Ten strikes per tick at the maximum rate covers one
         * second.
         */
        const val BASE_ATTACKS_PER_SECOND: Double = 2.0
        const val MAX_ATTACKS_PER_SECOND: Double = 10.0
        const val RATING_MAX_CAP: Double = 8.0
        const val MAX_STRIKES_PER_TICK: Int = 10
    }

    object Bosses {
        /**
         * At 0.15 per tier, absorption reaches MAX_ABSORB of 0.6 after four tiers, far below
         * MAX_TIER of 15. Compounded over 15 tiers, FRACTAL_HP_PER_TIER gives about 1,150 and
         * FRACTAL_ATTACK_PER_TIER about 51.
         */
        const val ABSORB_PER_TIER: Double = 0.15
        const val MAX_ABSORB: Double = 0.6
        const val MAX_TIER: Int = 15
        const val FRACTAL_HP_PER_TIER: Double = 1.6
        const val FRACTAL_ATTACK_PER_TIER: Double = 1.3

        const val HP_MULTIPLIER: Double = 1.4
        const val ATTACK_MULTIPLIER: Double = 1.25
        const val SUPER_HP_MULTIPLIER: Double = 1.8
        const val SUPER_ATTACK_MULTIPLIER: Double = 1.2
        const val SUPER_DEFENSE_MULTIPLIER: Double = 1.25
        const val ABSORB_BONUS: Double = 0.15
        const val SUPER_ABSORB_BONUS: Double = 0.05
    }

    object Forge {
        const val MAX_ROLL_ATTEMPTS: Int = 10000
    }

    object Buffs {
        const val MAX_ACTIVE: Int = 8
        /**
         * 86,400 seconds is 24 hours.
         */
        const val MAX_DURATION_SECONDS: Double = 86400.0
    }

    object Idle {
        /**
         * MAX_BALANCE_SECONDS of 360,000 is 100 hours and FREE_DAILY_SECONDS of 14,400 is 4 hours.
         * RULES_IDLE_BALANCE_CEILING_SECONDS is ten times MAX_BALANCE_SECONDS. As a compounding
         * factor, STORAGE_IDLE_DECAY of 0.90 raised to the 10th power is about 0.35.
         */
        const val EARNED_RATE: Double = 1.0
        const val BONUS_EARN_MULTIPLIER: Double = 2.0
        const val EFFICIENCY_MAX_CAP: Double = 4.0
        const val MAX_BALANCE_SECONDS: Long = 360_000L
        const val FREE_DAILY_SECONDS: Long = 14_400L
        const val KILLS_PER_SECOND: Double = 1.0
        const val STORAGE_IDLE_STEP: Double = 0.2
        const val STORAGE_IDLE_DECAY: Double = 0.90
        const val RULES_IDLE_BALANCE_CEILING_SECONDS: Long = 3_600_000L
    }

    object SideGames {
        /**
         * UNLOCK_LIFETIME_STAGE is 100 here, as an Int, while Roster.FIRST_UNLOCK_STAGE holds the
         * same number as a Long.
         */
        const val UNLOCK_MIN_CHARACTERS: Int = 2
        const val UNLOCK_LIFETIME_STAGE: Int = 100

        const val IDLE_YIELD_BASE_RATE: Double = 0.02
        const val MASTERY_XP_PER_LEVEL_DIVISOR: Double = 60.0
        const val MASTERY_LEVEL_EXPONENT: Double = 0.62
        const val MASTERY_SHARDS_PER_LEVEL_BASE: Double = 25.0
        const val MASTERY_SHARD_LEVEL_EXPONENT: Double = 1.35
        const val MASTERY_CRYSTALS_PER_LEVEL_BASE: Double = 1.0
        const val MASTERY_CRYSTAL_LEVEL_EXPONENT: Double = 0.5
        /**
         * Compounding the per-level factor of 1.22 ten times on a base of 1000 gives about 7,300.
         * The throttle fraction of 0.75 of the base is 750.
         */
        const val DEPOT_SOFT_CAP_BASE: Double = 1000.0
        const val DEPOT_SOFT_CAP_PER_MASTERY_LEVEL: Double = 1.22
        const val DEPOT_SOFT_CAP_PER_MAX_STAGE: Double = 1.015
        const val DEPOT_THROTTLE_START_FRACTION: Double = 0.75
        const val IDLE_ACCRUAL_MULTIPLIER: Double = 2.0
        const val PANTRY_CAP_BASE: Double = 40.0
        const val PANTRY_CAP_PER_MASTERY_LEVEL: Double = 1.10
        const val PANTRY_CAP_PER_MAX_STAGE: Double = 1.0015
        const val RARE_DROP_SOFT_CAP_BASE: Double = 100.0
        /**
         * With STORAGE_COST_GROWTH of 1.6, the bar base of 10 compounded five times is about 105.
         */
        const val STORAGE_DEPOT_COST_BASE: Double = 5_000.0
        const val STORAGE_DEPOT_PER_RUNG: Double = 1.15
        const val STORAGE_COST_BARS_BASE: Double = 10.0
        const val STORAGE_COST_BAR_TIER: Int = 2
        const val STORAGE_COST_GROWTH: Double = 1.6
        const val STORAGE_IDLE_COST_BASE: Double = 25_000.0

        /**
         * The green band from 0.68 to 0.9 is 0.22 wide and lies below TENSION_SNAP at 1.0. Bite
         * wait spans 1.1 to 4.5 seconds before any luck reduction, and the hook window spans 0.42
         * to 1.27 seconds.
         */
        object Fishing {
            const val NUTRIENTS_PER_CATCH: Double = 1.0
            const val VALUE_SIZE_EXPONENT: Double = 1.5
            const val ROD_WOOD_BASE: Double = 12.0
            const val ROD_BAR_BASE: Double = 4.0
            const val ROD_COST_EXPONENT: Double = 2.0
            const val TENSION_RISE_PER_SECOND: Double = 0.62
            const val TENSION_FALL_PER_SECOND: Double = 0.52
            const val TENSION_DRIFT_WEIGHT: Double = 0.55
            const val PERFECT_REEL_GREEN_FRACTION: Double = 0.6
            const val TENSION_DRIFT_INERTIA: Double = 0.88
            const val GREEN_BAND_LOW: Double = 0.68
            const val GREEN_BAND_HIGH: Double = 0.9
            const val MASTERY_XP_PER_VALUE: Double = 0.5
            const val SIZE_BIAS: Double = 2.4
            const val CAST_SECONDS: Double = 0.6
            const val BITE_WAIT_BASE_SECONDS: Double = 1.1
            const val BITE_WAIT_SPREAD_SECONDS: Double = 3.4
            const val BITE_WAIT_LUCK_REDUCTION_SECONDS: Double = 2.0
            const val DRIFT_PER_RARITY_STEP: Double = 0.14
            const val BAIT_TIER_SPECIES_WEIGHT: Double = 0.35
            const val HOOK_WINDOW_BASE_SECONDS: Double = 0.42
            const val HOOK_WINDOW_SPAN_SECONDS: Double = 0.85
            const val TENSION_SNAP: Double = 1.0
            const val HAUL_PROGRESS_PER_SECOND: Double = 0.3
        }

        object Running {
            /**
             * The top speed is four times the base speed, and the 18 m/s gap equals
             * SPEED_PER_METRE times 4,500 metres.
             */
            const val BASE_SPEED_METRES_PER_SECOND: Double = 6.0
            const val MAX_SPEED_METRES_PER_SECOND: Double = 24.0
            const val SPEED_PER_METRE: Double = 0.004
            /**
             * The gap from 2.8 to 1.5 seconds is 1.3, which is thirteen tightenings of 0.1.
             */
            const val HURDLE_INTERVAL_SECONDS: Double = 2.8
            const val MIN_HURDLE_INTERVAL_SECONDS: Double = 1.5
            const val HURDLE_INTERVAL_COMBO_TIGHTENING: Double = 0.1
            const val AIR_TIME_BASE_SECONDS: Double = 0.38
            const val AIR_TIME_SPAN_SECONDS: Double = 0.3
            const val PERFECT_WINDOW_FRACTION: Double = 0.35
            const val COMBO_STEP: Double = 0.05
            const val MAX_COMBO_MULTIPLIER: Double = 8.0
            const val STUMBLE_SPEED_PENALTY: Double = 0.35
            const val STUMBLE_RECOVERY_SECONDS: Double = 1.2
            const val MAX_CONSECUTIVE_STUMBLES: Int = 3
            /**
             * With a growth of 1.45, milestones compounded from 500 metres run 500, 725 and about
             * 1,051.
             */
            const val CRYSTAL_MILESTONE_BASE_METRES: Double = 500.0
            const val CRYSTAL_MILESTONE_GROWTH: Double = 1.45
            const val CRYSTALS_PER_MILESTONE: Double = 1.0
            const val BOOSTED_RUN_YIELD_MULTIPLIER: Double = 1.5
            const val HASTE_BUFF_RATING_PER_100M: Double = 8.0
            const val HASTE_BUFF_SECONDS_PER_100M: Double = 12.0
            const val LANDING_RECOVERY_SECONDS: Double = 0.7
            const val STAMINA_PER_BOOSTED_RUN: Double = 1.0
        }

        object Smithing {
            /**
             * By arithmetic, four ore per bar and three bars per item make twelve ore per item.
             * MAX_BAR_YIELD_MULTIPLIER of 3.0 equals about 8,571 attack power at 0.00035 each.
             */
            const val BAR_YIELD_PER_ATTACK_POWER: Double = 0.00035
            const val MAX_BAR_YIELD_MULTIPLIER: Double = 3.0
            const val ORE_PER_BAR: Double = 4.0
            const val FUEL_PER_CRAFT: Double = 2.0
            const val BARS_PER_ITEM: Double = 3.0
            const val STARDUST_PER_PERFECT_STRIKE: Double = 1.0
            const val ENHANCEMENT_MATS_PER_CRAFT: Double = 2.0
            const val IDLE_HEAT: Double = 0.35
            const val HEAT_RARITY_WEIGHT: Double = 0.65
            const val HEAT_PER_HIT: Double = 0.09
            const val HEAT_PER_PERFECT: Double = 0.16
            const val HEAT_LOST_PER_MISS: Double = 0.12
            const val PERFECT_STRIKE_FRACTION: Double = 0.34
            /**
             * Rising 0.06 per hit from 0.85, the sweep passes SWEEP_MAX_SPEED of 3.2 after about
             * 39 hits.
             */
            const val SWEEP_BASE_SPEED: Double = 0.85
            const val SWEEP_SPEED_PER_HIT: Double = 0.06
            const val SWEEP_MAX_SPEED: Double = 3.2
            const val SWEET_SPOT_BASE_HALF_WIDTH: Double = 0.055
            const val SWEET_SPOT_SPAN_HALF_WIDTH: Double = 0.075
            const val FAILED_CRAFT_MATERIAL_RETURN: Double = 0.5
            const val STRIKES_PER_CRAFT: Int = 8
            const val OVERCAP_CHANCE_AT_FULL_HEAT: Double = 0.04
            const val QUALITY_QUANTITY_BONUS: Double = 1.0
            const val QUALITY_RARITY_LIFT: Double = 0.55
            /**
             * The success rate stays within 0.7 to 0.99.
             */
            const val SUCCESS_RATE_FLOOR: Double = 0.7
            const val SUCCESS_RATE_CEILING: Double = 0.99
        }

        object Cooking {
            /**
             * The heat band from 0.55 to 0.82 lies below the scorch threshold of 0.94. Rarity
             * duration runs from 0.6 at common to 4.0 at prismatic.
             */
            const val HEAT_RISE_PER_SECOND: Double = 0.55
            const val HEAT_FALL_PER_SECOND: Double = 0.38
            const val HEAT_BAND_LOW: Double = 0.55
            const val HEAT_BAND_HIGH: Double = 0.82
            const val HEAT_SCORCH_THRESHOLD: Double = 0.94
            const val QUALITY_GAINED_PER_SECOND_IN_BAND: Double = 0.22
            const val QUALITY_LOST_PER_SECOND_COLD: Double = 0.12
            const val QUALITY_LOST_PER_SECOND_SCORCHED: Double = 0.3
            const val BUFF_SECONDS_PER_FUEL_GRADE: Double = 420.0
            const val BUFF_BASE_RATING: Double = 120.0
            const val BUFF_BASE_SECONDS: Double = 180.0
            const val RARITY_DURATION_AT_COMMON: Double = 0.6
            const val RARITY_DURATION_AT_PRISMATIC: Double = 4.0
            const val BUFF_RATING_SIZE_EXPONENT: Double = 0.6
            const val QUALITY_STRENGTH_FLOOR: Double = 0.5
            const val QUALITY_STRENGTH_CEILING: Double = 3.5
            const val IDLE_QUALITY: Double = 0.4
            const val PRODUCE_PER_MEAL: Double = 2.0
            const val QUALITY_LOST_PER_MISSED_CUE: Double = 0.18
            const val CUES_PER_MEAL: Int = 3
            const val CUE_WINDOW_BASE_SECONDS: Double = 0.45
            const val CUE_WINDOW_SPAN_SECONDS: Double = 0.55
            const val PERFECT_CUE_FRACTION: Double = 0.33
            const val SECONDS_BETWEEN_CUES: Double = 3.5
            const val FUEL_PER_MEAL: Double = 1.0
            /**
             * A List cannot be const, so this value lives on the object and is read at runtime
             * instead of being inlined. listOf returns a read-only List, and the thresholds
             * ascend.
             */
            val LATENT_UNLOCK_THRESHOLDS: List<Double> = listOf(
                0.35,
                0.55,
                0.75,
                0.9,
            )
        }

        /**
         * The accrual multipliers rise from 2.0 for fishing to 2.5 for the roguelike, while
         * ROGUELIKE_YIELD_RATE is 0.0.
         */
        object IdleRates {
            const val FISHING_ACCRUAL_MULTIPLIER: Double = 2.0
            const val FISHING_YIELD_RATE: Double = 0.02
            const val COOKING_ACCRUAL_MULTIPLIER: Double = 2.1
            const val COOKING_YIELD_RATE: Double = 0.018
            const val SMITHING_ACCRUAL_MULTIPLIER: Double = 2.2
            const val SMITHING_YIELD_RATE: Double = 0.016
            const val RUNNING_ACCRUAL_MULTIPLIER: Double = 2.3
            const val RUNNING_YIELD_RATE: Double = 0.02
            const val ROGUELIKE_ACCRUAL_MULTIPLIER: Double = 2.5
            const val ROGUELIKE_YIELD_RATE: Double = 0.0
        }

        object Quality {
            const val CAP: Int = 100
            const val RARITY_WEIGHT_IN_COMBINED: Double = 0.6
            /**
             * With 12 per depth on a base of 25, depth 6 gives 97 and depth 7 gives 109, which is
             * above CAP of 100.
             */
            const val CEILING_BASE: Int = 25
            const val CEILING_PER_DEPTH: Int = 12
            const val ROLL_BIAS: Double = 2.2
        }

        object Roguelike {
            /**
             * Compounding 1.18 ten times on a base of 100 gives about 523. The safe branch scales
             * difficulty by 0.78 and reward by 0.7, while the risky branch scales them by 1.45 and
             * 1.9.
             */
            const val FLOOR_BASE_DIFFICULTY: Double = 100.0
            const val FLOOR_DIFFICULTY_GROWTH: Double = 1.18
            const val SAFE_BRANCH_DIFFICULTY_MULTIPLIER: Double = 0.78
            const val RISKY_BRANCH_DIFFICULTY_MULTIPLIER: Double = 1.45
            const val SAFE_BRANCH_REWARD_MULTIPLIER: Double = 0.7
            const val RISKY_BRANCH_REWARD_MULTIPLIER: Double = 1.9
            const val FED_GEAR_WEIGHT: Double = 0.55
            const val LUCK_BRANCH_WEIGHT: Double = 0.35
            /**
             * The clear chance stays within 0.02 to 0.97.
             */
            const val MAX_FLOOR_CLEAR_CHANCE: Double = 0.97
            const val MIN_FLOOR_CLEAR_CHANCE: Double = 0.02
            const val FIRST_GEM_FLOOR: Int = 4
            const val GEM_CHANCE_PER_FLOOR: Double = 0.06
            const val RELIC_CHANCE_PER_FLOOR: Double = 0.08
            const val SHRINE_CHANCE_PER_FLOOR: Double = 0.11
            const val RELIC_CRYSTAL_MULTIPLIER: Double = 3.0
            const val SHRINE_CRYSTAL_MULTIPLIER: Double = 1.0
            const val DEATH_PAYOUT_RETAINED: Double = 0.4
            const val CRYSTAL_PAYOUT_BASE: Double = 2.0
            const val CRYSTAL_DEPTH_EXPONENT: Double = 1.25
            const val AWARD_CRYSTALS_BASE: Double = 40.0
            const val AWARD_CRYSTALS_PER_RARITY: Double = 2.4
            const val AWARD_RARITY_FALLOFF: Double = 2.2
        }

        object IdleGearModifier {
            const val IDLE_EFFICIENCY_WEIGHT: Double = 1.0
            const val SIGNATURE_WEIGHT: Double = 0.25
            /**
             * MAX is 24 times MIN.
             */
            const val MIN: Double = 0.25
            const val MAX: Double = 6.0
        }

        object Zones {
            const val BASE_YIELD_PER_SECOND: Double = 0.05
            /**
             * MAX_STAT_YIELD_MULTIPLIER of 2.5 equals about 13,900 attack power at 0.00018 each.
             * MIN_RARITY_SHARE of 0.0001 is one in ten thousand.
             */
            const val YIELD_PER_ATTACK_POWER: Double = 0.00018
            const val YIELD_PER_SKILL_LEVEL: Double = 0.08
            const val MAX_STAT_YIELD_MULTIPLIER: Double = 2.5
            const val DOUBLE_FELL_HALF_REACH: Double = 4.0
            const val DOUBLE_FELL_MAX_CHANCE: Double = 0.25
            const val MIN_RARITY_SHARE: Double = 0.0001
            const val SKILL_LEVEL_EXPONENT: Double = 0.55
            const val SKILL_XP_PER_LEVEL_DIVISOR: Double = 120.0
            const val SKILL_XP_PER_UNIT: Double = 1.0
            const val SPECIAL_DROP_BASE_CHANCE: Double = 0.012
            const val SPECIAL_DROP_LUCK_WEIGHT: Double = 0.5
            const val TIER_ROLL_BIAS: Double = 1.9
            const val TIER_UNLOCK_PER_SKILL_LEVELS: Double = 6.0
        }
    }
}
