/*
 * Immutable collectible definition; the passive skill and feature unlock default to null, so a
 * collectible may grant neither.
 */
package com.ixralix.core.domain.model

data class CollectibleDef(
    val id: String,
    val name: String,
    val description: String,
    val enemySpriteName: String,
    val enemyName: String,
    val tier: Int,
    val isBossItem: Boolean,
    val milestoneBonus: MilestoneBonus,
    val passiveSkill: PassiveSkillDef? = null,
    val unlockFeature: UnlockFeatureDef? = null,
)
