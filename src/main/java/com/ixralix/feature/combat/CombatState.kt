package com.ixralix.feature.combat

import com.ixralix.core.data.model.CharacterAppearance
import com.ixralix.core.domain.ability.FeatureUnlock
import com.ixralix.core.domain.ability.HealBubble
import com.ixralix.core.domain.math.CombatMath
import com.ixralix.core.domain.math.HourlyRates
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.CharacterStats
import com.ixralix.core.domain.model.Enemy
import com.ixralix.core.domain.model.LootItem
import com.ixralix.core.domain.mvi.MviState
import com.ixralix.core.domain.pets.PetDefinition

/**
 * The combat screen's state.
 */
data class CombatState(
    val isAutoBattling: Boolean = true,
    val isArenaSuspended: Boolean = false,
    val playerStats: CharacterStats = CharacterStats(),
    val currentEnemy: Enemy = Enemy(id = "1", name = "Chaos Spawn Lvl 1", level = 1, currentHp = 50.0,
        maxHp = 50.0, attackPower = 8.0, armorRating = 0.0, expReward = InfinityValue.of(20.0),
        goldReward = InfinityValue.of(20.0)),
    val lastDamageDealt: Double? = null,
    val lastDamageReceived: Double? = null,
    val lastAttackDodged: Boolean = false,
    val lastHitWasCrit: Boolean = false,
    val recentLootList: List<LootItem> = emptyList(),
    val totalKills: Int = 0,
    val isBossEncounter: Boolean = false,
    val isSuperBossEncounter: Boolean = false,
    val playerFrameIntervalMs: Int = 125,
    val playerAttackIntervalSeconds: Double = 1.0,
    val appearance: CharacterAppearance = CharacterAppearance.DEFAULT,
    val healBubble: HealBubble = HealBubble(),
    val strikeSignal: Long = 0L,
    val isRestoringSave: Boolean = true,
    val impactSignal: Long = 0L,
    val pendingUnlock: FeatureUnlock? = null,
    /** Player's current damage-per-second. */
    val currentDps: Double = 0.0,
    /** Smoothed [currentDps]. */
    val smoothedDps: Double = 0.0,
    /** Total damage dealt. */
    val totalDamageDealt: Double = 0.0,
    /** Loot rates extrapolated to an hour. */
    val hourlyRates: HourlyRates = HourlyRates.ZERO,
    /** Smoothed [hourlyRates]. */
    val smoothedHourlyRates: HourlyRates = HourlyRates.ZERO,
    /** Stats of the current stage session. */
    val sessionStats: StageSessionStats = StageSessionStats(),
    /**
     * Bumped each time the enemy attacks. A nonce, not a `Boolean`, so two
     * attacks in a row are two distinct events.
     */
    val enemyAttackNonce: Int = 0,
    /** Bumped each time the enemy takes damage; a nonce like [enemyAttackNonce]. */
    val enemyDamagedNonce: Int = 0,
    /** True while the enemy is dying. */
    val enemyDying: Boolean = false,
    /** Bumped each time an enemy dies. */
    val enemyDeathNonce: Int = 0,
    /** Loot drops lying on the floor. */
    val droppedFloorItems: List<FloorDropItemUiModel> = emptyList(),
    /** True while the player is dying; the player counterpart of [enemyDying]. */
    val playerDying: Boolean = false,
    /** Bumped each time the player dies; the player counterpart of [enemyDeathNonce]. */
    val playerDeathNonce: Int = 0,
    val deathPenaltyStages: Int = 0,
    /** The stage the player is farming. */
    val activeStageId: Int = 1,
    /** Furthest stage unlocked. */
    val maxUnlockedStage: Int = 1,
    /** Whether stages advance automatically. */
    val autoAdvance: Boolean = true,
    /** The live co-op state, or `null`. */
    val coOp: CoOpState? = null,
    /** The player's active skills. */
    val activeSkills: List<ActiveSkillUiModel> = emptyList(),
    /** Prestige state for the HUD. */
    val prestige: PrestigeUiState = PrestigeUiState(),
    /** Seconds left on the speed boost. */
    val speedBoostRemainingSeconds: Long = 0L,
    /** The equipped pet, or `null` when none is. */
    val equippedPet: PetDefinition? = null,
    /** Every pet the player has unlocked. */
    val unlockedPets: List<PetDefinition> = emptyList(),
    /** Progress of the equipped pet's skill cooldown, from 0f up to 1f. */
    val petSkillCooldownProgress: Float = 1f,
    /** Whether the equipped pet's skill is off cooldown. */
    val petSkillReady: Boolean = true,
) : MviState {
    /** The best stage that has been fully cleared. */
    val highestClearedStage: Int
        get() = CombatMath.highestClearedStage(maxUnlockedStage)
}
