/*
 * Immutable definition of one pet, holding its text, element, rarity, unlock settings, base attack
 * stats and its passive, skill and support definitions.
 */
package com.ixralix.core.domain.pets

data class PetDefinition(
    val id: PetId,
    val name: String,
    val title: String,
    val description: String,
    val element: PetElement,
    val rarity: PetRarity = PetRarity.RARE,
    val drawableResName: String,
    val isStarterUnlocked: Boolean = false,
    val riftUnlockDepth: Int = 0,
    val baseAttackPower: Double = 50.0,
    val attackIntervalSec: Double = 2.0,
    val passive: PetPassiveDef,
    val activeSkill: PetSkillDef,
    val supportMove: PetSupportMove,
) {
    val displayName: String get() = name
    /**
     * Max HP and armor are the same for every pet; as body getters they stay out of equals,
     * hashCode and copy.
     */
    val baseMaxHp: Double get() = 500.0
    val baseArmor: Double get() = 25.0
    val spriteResourceName: String get() = drawableResName
}
