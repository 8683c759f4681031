/*
 * Bundles the stat and yield modifiers granted as bonuses, each a Double with a neutral default.
 */
package com.ixralix.core.domain.model

/**
 * Factors such as atkMult or goldYield default to 1.0, and additive values such as critRate or
 * flatDamage default to 0.0; tapMultiplicative defaults to 1.0, but the other Multiplicative
 * fields default to 0.0.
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
    val dropRate: Double = 0.0,
    // Collectible catalog bonuses: tap/idle/offline/yield multipliers and additive boosts.
    val tapDamage: Double = 1.0,
    val idleDps: Double = 1.0,
    val offlineProduction: Double = 1.0,
    val shardYield: Double = 1.0,
    val goldYield: Double = 1.0,
    val chestLuckBonus: Double = 1.0,
    val stagesBoostAmount: Double = 0.0,
    val tapMultiplicative: Double = 1.0,
    val idleMultiplicative: Double = 0.0,
    val shardMultiplicative: Double = 0.0,
    val flatDamage: Double = 0.0,
    val flatDps: Double = 0.0,
    val goldMultiplicative: Double = 0.0
)
