package com.ixralix.core.domain.model

import com.ixralix.core.domain.math.EnemyArchetype
import com.ixralix.core.domain.math.InfinityValue

/**
 * As a data class, equality compares every field, and copy(critArmor = x) keeps the old
 * critDefenceRating, because its default from critArmor is applied only at construction.
 */
data class Enemy(
    val id: String,
    val name: String,
    val level: Int,
    val currentHp: Double,
    val maxHp: Double,
    val attackPower: Double,
    val armorRating: Double,
    val expReward: InfinityValue,
    val goldReward: InfinityValue,
    val spriteName: String? = null,
    val eliteTier: Int = 0,
    val damageAbsorb: Double = 0.0,
    val archetype: EnemyArchetype = EnemyArchetype.NORMAL,
    val attackIntervalMult: Double = 1.0,
    val resistanceRating: Double = 0.0,
    val critArmor: Double = 0.0,
    // critDefenceRating defaults to critArmor when not explicitly supplied, so any caller that
    // still sets only critArmor ends up with an identical value. Explicitly supplying
    // critDefenceRating overrides this.
    val critDefenceRating: Double = critArmor,
    val accuracyRating: Double = 0.0,
    val dodgeRating: Double = 0.0,
    val critRating: Double = 0.0,
    val critDamageRating: Double = 0.0,
    val penetrationRating: Double = 0.0,
    val vampRating: Double = 0.0,
    val thornsRating: Double = 0.0
)
