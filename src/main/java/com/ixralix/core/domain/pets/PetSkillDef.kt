package com.ixralix.core.domain.pets

/**
 * A combat skill of a pet.
 *
 * @property id Stable string identifier.
 * @property displayName Display name of the skill.
 * @property description Flavour text describing the skill.
 * @property cooldownSec Seconds between uses.
 * @property energyCost Energy consumed per use.
 * @property damageMultiplier Damage multiplier of the skill.
 * @property statusEffectName Optional name of a status effect applied by the skill.
 * @property statusDurationSec Duration of the applied status effect.
 */
data class PetSkillDef(
    val id: String,
    val displayName: String,
    val description: String,
    val cooldownSec: Double,
    val energyCost: Double = 0.0,
    val damageMultiplier: Double = 2.5,
    val statusEffectName: String? = null,
    val statusDurationSec: Double = 0.0,
)
