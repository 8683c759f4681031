/*
 * Pairs a set definition with its equipped piece count and currently active effects.
 */
package com.ixralix.core.domain.model

data class ActiveSetBonus(
    val setDefinition: SetDefinition,
    val equippedCount: Int,
    val activeEffects: List<SetBonusEffect>
)
