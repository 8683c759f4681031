package com.ixralix.core.domain.model

/**
 * Defaults are neutral: multipliers are 1.0 and additive bonuses 0.0, so MilestoneBonus() changes
 * nothing.
 */
data class MilestoneBonus(
    val atkMult: Double = 1.0,
    val defMult: Double = 1.0,
    val hpMult: Double = 1.0,
    val goldMult: Double = 1.0,
    val xpMult: Double = 1.0,
    val shardsMult: Double = 1.0,
    val luckBonus: Double = 0.0,
    val allStatsMult: Double = 1.0,
    val critRate: Double = 0.0,
    val critDmg: Double = 0.0,
    val atkSpeed: Double = 0.0,
    val armorPen: Double = 0.0,
    val dropRate: Double = 0.0
)
