/*
 * Moves one character's gameplay state in and out of the flat fields of a PlayerProfileState, and
 * projects it into a roster summary. fromProfile reads the profile's current fields into a
 * CharacterState, and applyTo writes them back onto a profile with copy. Name and creation time
 * are not profile fields. They come from the profile's roster entry, and applyTo does not write
 * them back. The ascension tier and perk levels are the only parts of AscensionState that belong
 * to the character; the crystal total stays with the profile.
 */
package com.ixralix.core.data.model

import com.ixralix.core.domain.buffs.ActiveBuffs
import com.ixralix.core.domain.model.AscensionState
import com.ixralix.core.domain.model.CharacterStats
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.EquipmentSlot
import com.ixralix.core.domain.model.EquippedPowerPoints
import com.ixralix.core.domain.model.EquippedStatsAggregate
import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.StarlightForgeState
import com.ixralix.core.domain.model.TalentState
import com.ixralix.core.domain.model.TalentTreeState
import com.ixralix.core.domain.sidegames.ActivityHighScore
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.core.domain.sidegames.CharacterLocation

/**
 * Character-scoped state slice.
 *
 * A [PlayerProfileState] is the account-level container that holds one or more characters.
 * Everything listed here is gameplay state that can diverge between characters while still
 * living on a single account.
 */
data class CharacterState(
    val id: String = DEFAULT_CHARACTER_ID,
    val name: String = DEFAULT_CHARACTER_NAME,
    val createdAtEpochMs: Long = 0L,
    val playerStats: CharacterStats = CharacterStats(),
    val inventoryItems: List<EquipmentItem> = emptyList(),
    val maxInventoryCapacity: Int = 50,
    val equippedSlots: Map<EquipmentSlot, EquipmentItem?> = EquipmentSlot.entries.associateWith { null },
    val aggregateStats: EquippedStatsAggregate = EquippedStatsAggregate(),
    val equippedPowerPoints: EquippedPowerPoints = EquippedPowerPoints(),
    val talentState: TalentState = TalentState(),
    val talentTreeState: TalentTreeState = TalentTreeState(),
    val starlightForge: StarlightForgeState = StarlightForgeState(),
    val ascensionTier: Int = 0,
    val perkLevels: Map<GameStatId, Int> = GameStatId.entries.associateWith { 0 },
    val playerMaxStage: Int = 1,
    val lifetimeMaxStage: Int = 1,
    val equippedShrines: List<String> = emptyList(),
    val equippedRelics: List<String> = emptyList(),
    val unlockedPets: List<String> = listOf("CYBER_PUP"),
    val equippedPetId: String? = null,
    val activityHighScores: Map<ActivityId, ActivityHighScore> =
        ActivityId.entries.associateWith { ActivityHighScore(it, 0.0) },
    val appearance: CharacterAppearance = CharacterAppearance.DEFAULT,
    val activeBuffs: ActiveBuffs = ActiveBuffs.EMPTY,
) {
    // Builds the roster view from stored fields, with the level taken from playerStats.
    // CharacterState holds no location, so the caller supplies one, and CharacterLocation.DEFAULT
    // is used when it is omitted.
    fun toSummary(location: CharacterLocation = CharacterLocation.DEFAULT): CharacterSummary = CharacterSummary(
        id = id,
        name = name,
        level = playerStats.level,
        lifetimeMaxStage = lifetimeMaxStage,
        createdAtEpochMs = createdAtEpochMs,
        location = location,
    )

    // Overwrites only the character-scoped fields of the given profile and leaves every other
    // field as it was on the profile. AscensionState is rebuilt: totalCrystalsEarned is kept from
    // the profile because CharacterState has no such field, while tier and perk levels come from
    // this character. Setting activeCharacterId to this id makes the applied character the active
    // one. name and createdAtEpochMs are not written here.
    fun applyTo(profile: PlayerProfileState): PlayerProfileState = profile.copy(
        playerStats = playerStats,
        inventoryItems = inventoryItems,
        equippedSlots = equippedSlots,
        aggregateStats = aggregateStats,
        equippedPowerPoints = equippedPowerPoints,
        ascensionState = AscensionState(
            ascensionTier = ascensionTier,
            totalCrystalsEarned = profile.ascensionState.totalCrystalsEarned,
            perkLevels = perkLevels,
        ),
        talentState = talentState,
        talentTreeState = talentTreeState,
        playerMaxStage = playerMaxStage,
        lifetimeMaxStage = lifetimeMaxStage,
        maxInventoryCapacity = maxInventoryCapacity,
        equippedShrines = equippedShrines,
        equippedRelics = equippedRelics,
        unlockedPets = unlockedPets,
        equippedPetId = equippedPetId,
        activityHighScores = activityHighScores,
        appearance = appearance,
        activeBuffs = activeBuffs,
        activeCharacterId = id,
        starlightForge = starlightForge,
    )

    // These defaults fill the constructor parameters, and DEFAULT_CHARACTER_NAME is also the
    // fallback in fromProfile when the profile has no matching roster entry.
    companion object {
        const val DEFAULT_CHARACTER_ID = "c1"
        const val DEFAULT_CHARACTER_NAME = "Hero"

        // Snapshots the profile's current flat fields into a CharacterState and drops
        // totalCrystalsEarned. The default name and creation time look up the roster entry for
        // profile.activeCharacterId, not for the id argument. When that entry is missing, they
        // fall back to DEFAULT_CHARACTER_NAME and 0L.
        fun fromProfile(
            profile: PlayerProfileState,
            id: String = profile.activeCharacterId,
            name: String = profile.rosterEntry(profile.activeCharacterId)?.name ?: DEFAULT_CHARACTER_NAME,
            createdAtEpochMs: Long = profile.rosterEntry(profile.activeCharacterId)?.createdAtEpochMs ?: 0L,
        ): CharacterState = CharacterState(
            id = id,
            name = name,
            createdAtEpochMs = createdAtEpochMs,
            playerStats = profile.playerStats,
            inventoryItems = profile.inventoryItems,
            maxInventoryCapacity = profile.maxInventoryCapacity,
            equippedSlots = profile.equippedSlots,
            aggregateStats = profile.aggregateStats,
            equippedPowerPoints = profile.equippedPowerPoints,
            talentState = profile.talentState,
            talentTreeState = profile.talentTreeState,
            starlightForge = profile.starlightForge,
            ascensionTier = profile.ascensionState.ascensionTier,
            perkLevels = profile.ascensionState.perkLevels,
            playerMaxStage = profile.playerMaxStage,
            lifetimeMaxStage = profile.lifetimeMaxStage,
            equippedShrines = profile.equippedShrines,
            equippedRelics = profile.equippedRelics,
            unlockedPets = profile.unlockedPets,
            equippedPetId = profile.equippedPetId,
            activityHighScores = profile.activityHighScores,
            appearance = profile.appearance,
            activeBuffs = profile.activeBuffs,
        )
    }
}
