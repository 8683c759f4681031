package com.ixralix.core.domain.math

/**
 * Enemy archetype diversity.
 *
 * Each flavoured non-boss stage deterministically rolls an archetype that reshapes the encounter
 * through stage-proportional multipliers — hp / enemy damage / enemy defense / attack interval —
 * plus a cosmetic name prefix. Bosses ([CombatMath.isBossStage]) and super-bosses
 * ([CombatMath.isSuperBossStage]) are always [NORMAL].
 *
 * The pick is a pure function of the stage (salted hash), so it is identical wherever it is
 * computed.
 */
enum class EnemyArchetype(
    /** Cosmetic name prefix — "Swift Goblin". null ⇒ no prefix — [NORMAL]. */
    val displayPrefix: String?,
    val hpMult: Double,
    val atkMult: Double,
    val defMult: Double,
    /** Multiplier on the enemy attack interval (below 1.0 attacks more often). */
    val attackIntervalMult: Double,
    /** Deterministic pick weight. */
    val weight: Int,
) {
    /** Unflavoured baseline — also used for all bosses/super-bosses. */
    NORMAL(null, 1.0, 1.0, 1.0, 1.0, weight = 50),

    /** Hits hard, lower defense. */
    BRUTISH("Brutish", hpMult = 1.00, atkMult = 1.35, defMult = 0.74, attackIntervalMult = 1.00, weight = 12),

    /** High defense, weaker attack, slightly less hp. */
    ARMORED("Armored", hpMult = 0.89, atkMult = 0.70, defMult = 1.60, attackIntervalMult = 1.00, weight = 12),

    /** Fast attacks, slightly weaker on every other axis. */
    SWIFT("Swift", hpMult = 0.85, atkMult = 0.85, defMult = 0.95, attackIntervalMult = 0.70, weight = 10),

    /** High hp, slower attacks. */
    HULKING("Hulking", hpMult = 1.45, atkMult = 0.90, defMult = 0.95, attackIntervalMult = 1.25, weight = 8),

    /** Less hp and defense, stronger and somewhat faster attacks. */
    FERAL("Feral", hpMult = 0.85, atkMult = 1.15, defMult = 0.92, attackIntervalMult = 0.90, weight = 8),
    /**
     * forStage walks entries in declaration order, so reordering or inserting entries reassigns
     * archetypes on existing stages.
     */
    ;

    val isNormal: Boolean get() = this == NORMAL

    companion object {
        /** Stages below this are always [NORMAL]. */
        const val FIRST_FLAVOURED_STAGE: Int = 5

        /**
         * The weights sum to 50+12+12+10+8+8 = 100, so NORMAL takes about half of the flavoured
         * stages. A weight of 0 is never picked.
         */
        private val TOTAL_WEIGHT = entries.sumOf { it.weight }

        /** Archetype for a stage: [NORMAL] below [FIRST_FLAVOURED_STAGE] and on boss / super-boss
         *  stages, otherwise a weighted pick driven by a hash of the stage. */
        fun forStage(stage: Int): EnemyArchetype {
            if (stage < FIRST_FLAVOURED_STAGE) return NORMAL
            // Boss / super-boss positions are never archetype-flavoured.
            if (CombatMath.isBossStage(stage) || CombatMath.isSuperBossStage(stage)) return NORMAL

            // For example, unit 0.63 gives roll 63. Subtracting 50, then 12, then 12 first goes
            // negative on ARMORED.
            var roll = (unit(stage.toLong()) * TOTAL_WEIGHT).toInt()
            if (roll >= TOTAL_WEIGHT) roll = TOTAL_WEIGHT - 1 // float-edge guard (unit < 1 always)
            for (pick in entries) {
                roll -= pick.weight
                if (roll < 0) return pick
            }
            // Reached only if the loop runs out, which the clamp above prevents while all weights
            // are non-negative.
            return NORMAL
        }

        /** Stateless unit double in [0, 1) from the salted, mixed stage hash. */
        private fun unit(stage: Long): Double {
            // Long multiplication wraps on overflow, so the hash is the same on every platform.
            // Changing the multiplier or ARCHETYPE_SALT remaps every stage.
            val salted = stage * -7046029254386353131L + ARCHETYPE_SALT
            val mixed = mix64(salted)
            // The top 53 bits fit a double exactly, giving values from 0 up to 1 − 2⁻⁵³.
            return (mixed ushr 11) * (1.0 / (1L shl 53).toDouble())
        }

        private fun mix64(z0: Long): Long {
            var z = z0
            z = (z xor (z ushr 30)) * -0x40A7B892E31B1A47L
            z = (z xor (z ushr 27)) * -0x6B2FB644ECCEEE15L
            return z xor (z ushr 31)
        }

        private const val ARCHETYPE_SALT = 1588052190L
    }
}
