package com.ixralix.core.domain.model

/**
 * The enemy-modifier axis: chances for elite and extra enemies, and multipliers for their stats
 * and rewards, the global reward and the regular enemies' attack and HP.
 *
 * All multipliers are relative to `1.0`; the chances default to `0.0`.
 */
data class EnemyModifierBonuses(
    val eliteChance: Double = 0.0,
    val eliteStatMult: Double = 1.0,
    val eliteRewardMult: Double = 1.0,
    val extraEnemyChance: Double = 0.0,
    val extraEnemyRewardMult: Double = 1.0,
    val globalRewardMult: Double = 1.0,
    val enemyAtkMult: Double = 1.0,
    val enemyHpMult: Double = 1.0,
) {
    /** True when no danger modifier is active (every field at its default). */
    val isInert: Boolean get() = this == NONE

    companion object {
        /**
         * All defaults; isInert compares against this by data-class equality, so any field even
         * slightly off its default, like 1.0000001, counts as active.
         */
        val NONE = EnemyModifierBonuses()
    }
}
