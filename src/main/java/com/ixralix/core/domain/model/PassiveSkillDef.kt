/*
 * Defines a passive skill by its proc chance, effect kind and magnitude.
 */
package com.ixralix.core.domain.model

data class PassiveSkillDef(
    val id: String,
    val name: String,
    val description: String,
    val procChance: Double,
    val effectType: PassiveSkillEffect,
    val value: Double              // effect magnitude
)
