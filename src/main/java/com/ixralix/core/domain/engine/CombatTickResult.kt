/*
 * Bundles the outcome of a combat step into one immutable value: the player's stats, the current
 * enemy, the damage each side dealt, any loot, equipment, collectibles or chest that dropped, the
 * gold, experience, shards and crystals earned, and flags for dodges, crits, deaths and stage
 * progress.
 */
package com.ixralix.core.domain.engine

import com.ixralix.core.domain.ability.HealBubble
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.CharacterStats
import com.ixralix.core.domain.model.CollectibleChestDrop
import com.ixralix.core.domain.model.CollectibleDrop
import com.ixralix.core.domain.model.Enemy
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.LootItem

/**
 * Only playerStats and currentEnemy are required. Every other field defaults to null, false, zero,
 * an empty list, stage 1 or a new HealBubble(), so a quiet step needs just those two.
 */
data class CombatTickResult(
    val playerStats: CharacterStats,
    val currentEnemy: Enemy,
    val damageDealtToEnemy: Double? = null,
    val damageReceivedByPlayer: Double? = null,
    val droppedLoot: LootItem? = null,
    val droppedEquipment: EquipmentItem? = null,
    val droppedCollectibles: List<CollectibleDrop> = emptyList(),
    val droppedChest: CollectibleChestDrop? = null,
    val enemyDefeated: Boolean = false,
    val goldEarned: InfinityValue = InfinityValue.ZERO,
    val expEarned: InfinityValue = InfinityValue.ZERO,
    val shardsEarned: Double = 0.0,
    val stageReached: Int = 1,
    val playerDodged: Boolean = false,
    val criticalHit: Boolean = false,
    val critTier: Int = 0,
    val vampHealed: Double = 0.0,
    val thornsReflected: Double = 0.0,
    val playerDied: Boolean = false,
    val deathPenaltyStages: Int = 0,
    val tapTouchGold: InfinityValue = InfinityValue.ZERO,
    val combatBonusGold: InfinityValue = InfinityValue.ZERO,
    val bonusCrystals: Int = 0,
    val stagesCascaded: Int = 0,
    val healBubble: HealBubble = HealBubble(),
    val healBubbleMissed: Boolean = false
)
