package com.ixralix.core.domain.math

/**
 * Which boost a won sub-boss race grants.
 */
enum class SubBossReward {
    /**
     * Ordinals and entries follow this declaration order.
     */
    EXP_BOOST,
    GOLD_BOOST,
    SHARD_BOOST,
}
