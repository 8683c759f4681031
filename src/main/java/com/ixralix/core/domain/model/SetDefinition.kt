package com.ixralix.core.domain.model

/**
 * Static set definition including its tiered bonuses.
 */
data class SetDefinition(
    val id: String,
    val name: String,
    val description: String,
    val bonusEffects: List<SetBonusEffect>
)
