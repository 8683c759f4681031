/*
 * Carries the account-wide fields between player profiles: fromProfile reads each of them out of a
 * PlayerProfileState, and applyTo writes each back with copy, so profile fields not named in
 * applyTo keep whatever the target profile already had. The constructor, applyTo and fromProfile
 * must list the same fields; a field added to only one or two of them stops travelling between
 * profiles. Every field maps one to one except totalCrystalsEarned, which is flattened here but
 * lives inside the profile's ascensionState. applyTo therefore copies that nested state and
 * changes only totalCrystalsEarned, keeping its other values from the target profile.
 */
package com.ixralix.core.data.model

import com.ixralix.core.domain.engine.AutoScrapFilter
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.AstralState
import com.ixralix.core.domain.model.CharacterStatistics
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.EquipmentModId
import com.ixralix.core.domain.model.PlayerListing
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.core.domain.sidegames.DepotSpendPolicy
import com.ixralix.core.domain.sidegames.MasteryTrack
import com.ixralix.core.domain.sidegames.ResourceDepot
import com.ixralix.core.domain.sidegames.ResourceZone
import com.ixralix.core.domain.sidegames.fishing.FishStock
import com.ixralix.core.domain.sidegames.storage.StorageLevels
import com.ixralix.core.domain.sidegames.tools.ToolRack
import com.ixralix.core.domain.sidegames.zones.ZoneSkill

/**
 * The **shared** half of a player's state: the bank, its capacity, the balances, the
 * totals and the account-wide flags.
 *
 * It is read off a [PlayerProfileState] with [fromProfile] and projected back onto one
 * with [applyTo].
 */
data class AccountState(
    val bankEquipment: List<EquipmentItem> = emptyList(),
    val maxBankCapacity: Int = 50,
    val goldBalance: InfinityValue = InfinityValue.ZERO,
    val shardBalance: InfinityValue = InfinityValue.ZERO,
    val transmuteGemsBalance: InfinityValue = InfinityValue.ZERO,
    val crystalBalance: InfinityValue = InfinityValue.ZERO,
    val characterStatistics: CharacterStatistics = CharacterStatistics(),
    val totalCrystalsEarned: InfinityValue = InfinityValue.ZERO,
    val rariteBalance: InfinityValue = InfinityValue.ZERO,
    val epiciteBalance: InfinityValue = InfinityValue.ZERO,
    val legoneBalance: InfinityValue = InfinityValue.ZERO,
    val pristoneBalance: InfinityValue = InfinityValue.ZERO,
    val modFragments: Map<EquipmentModId, Int> = emptyMap(),
    val modCores: Map<EquipmentModId, Int> = emptyMap(),
    val depot: ResourceDepot = ResourceDepot(),
    val toolRack: ToolRack = ToolRack.STARTING,
    val storageLevels: StorageLevels = StorageLevels.NONE,
    val fishPantry: FishStock = FishStock(),
    val zoneSkills: Map<ResourceZone, ZoneSkill> = ResourceZone.entries.associateWith(::ZoneSkill),
    val masteryTracks: Map<ActivityId, MasteryTrack> = ActivityId.entries.associateWith(::MasteryTrack),
    val astralState: AstralState = AstralState(),
    val collectibles: Map<String, Long> = emptyMap(),
    val shinyCollectibles: Map<String, Long> = emptyMap(),
    val switchWarningsEnabled: Boolean = true,
    val depotSpendPolicy: DepotSpendPolicy = DepotSpendPolicy.DEFAULT,
    val autoScrapOnGainEnabled: Boolean = false,
    val autoScrapFilter: AutoScrapFilter = AutoScrapFilter(),
    val hasClaimedHealBubble: Boolean = false,
    val seenUnlockNotes: List<String> = emptyList(),
    val idleBalanceSeconds: Long = 0,
    val lastActiveEpochMs: Long = 0,
    val dailyFreeIdleGrantedEpochDay: Long = 0,
    val guildId: String? = null,
    val guildName: String? = null,
    val guildTag: String? = null,
    val guildRank: String? = null,
    val guildContributionPoints: Double = 0.0,
    val activeListingsCount: Int = 0,
    val marketplaceSalesGoldEarned: InfinityValue = InfinityValue.ZERO,
    val activeListings: List<PlayerListing> = emptyList(),
) {
    /**
     * Project the account onto a profile. The account wins every field it owns: each of
     * them replaces the profile's own value.
     */
    fun applyTo(profile: PlayerProfileState): PlayerProfileState =
        profile.copy(
            bankEquipment = bankEquipment,
            maxBankCapacity = maxBankCapacity,
            goldBalance = goldBalance,
            shardBalance = shardBalance,
            transmuteGemsBalance = transmuteGemsBalance,
            crystalBalance = crystalBalance,
            characterStatistics = characterStatistics,
            ascensionState = profile.ascensionState.copy(totalCrystalsEarned = totalCrystalsEarned),
            rariteBalance = rariteBalance,
            epiciteBalance = epiciteBalance,
            legoneBalance = legoneBalance,
            pristoneBalance = pristoneBalance,
            modFragments = modFragments,
            modCores = modCores,
            depot = depot,
            toolRack = toolRack,
            storageLevels = storageLevels,
            fishPantry = fishPantry,
            zoneSkills = zoneSkills,
            masteryTracks = masteryTracks,
            astralState = astralState,
            collectibles = collectibles,
            shinyCollectibles = shinyCollectibles,
            switchWarningsEnabled = switchWarningsEnabled,
            depotSpendPolicy = depotSpendPolicy,
            autoScrapOnGainEnabled = autoScrapOnGainEnabled,
            autoScrapFilter = autoScrapFilter,
            hasClaimedHealBubble = hasClaimedHealBubble,
            seenUnlockNotes = seenUnlockNotes,
            idleBalanceSeconds = idleBalanceSeconds,
            lastActiveEpochMs = lastActiveEpochMs,
            dailyFreeIdleGrantedEpochDay = dailyFreeIdleGrantedEpochDay,
            guildId = guildId,
            guildName = guildName,
            guildTag = guildTag,
            guildRank = guildRank,
            guildContributionPoints = guildContributionPoints,
            activeListingsCount = activeListingsCount,
            marketplaceSalesGoldEarned = marketplaceSalesGoldEarned,
            activeListings = activeListings,
        )

    // fromProfile is the inverse of applyTo and passes every constructor parameter explicitly, so
    // none of the defaults above apply when reading a profile. Those defaults, such as a bank
    // capacity of 50, zero balances, and one ZoneSkill or MasteryTrack per enum entry, take effect
    // only when an AccountState is built directly. Lists and maps are assigned from the profile as
    // they are, with no copying in this code. For example, a profile whose ascensionState holds
    // totalCrystalsEarned X yields an AccountState with totalCrystalsEarned X. Applying that state
    // to another profile sets X inside the other profile's ascensionState.
    companion object {
        /** Read the shared half off a loaded profile. */
        fun fromProfile(profile: PlayerProfileState): AccountState =
            AccountState(
                bankEquipment = profile.bankEquipment,
                maxBankCapacity = profile.maxBankCapacity,
                goldBalance = profile.goldBalance,
                shardBalance = profile.shardBalance,
                transmuteGemsBalance = profile.transmuteGemsBalance,
                crystalBalance = profile.crystalBalance,
                characterStatistics = profile.characterStatistics,
                totalCrystalsEarned = profile.ascensionState.totalCrystalsEarned,
                rariteBalance = profile.rariteBalance,
                epiciteBalance = profile.epiciteBalance,
                legoneBalance = profile.legoneBalance,
                pristoneBalance = profile.pristoneBalance,
                modFragments = profile.modFragments,
                modCores = profile.modCores,
                depot = profile.depot,
                toolRack = profile.toolRack,
                storageLevels = profile.storageLevels,
                fishPantry = profile.fishPantry,
                zoneSkills = profile.zoneSkills,
                masteryTracks = profile.masteryTracks,
                astralState = profile.astralState,
                collectibles = profile.collectibles,
                shinyCollectibles = profile.shinyCollectibles,
                switchWarningsEnabled = profile.switchWarningsEnabled,
                depotSpendPolicy = profile.depotSpendPolicy,
                autoScrapOnGainEnabled = profile.autoScrapOnGainEnabled,
                autoScrapFilter = profile.autoScrapFilter,
                hasClaimedHealBubble = profile.hasClaimedHealBubble,
                seenUnlockNotes = profile.seenUnlockNotes,
                idleBalanceSeconds = profile.idleBalanceSeconds,
                lastActiveEpochMs = profile.lastActiveEpochMs,
                dailyFreeIdleGrantedEpochDay = profile.dailyFreeIdleGrantedEpochDay,
                guildId = profile.guildId,
                guildName = profile.guildName,
                guildTag = profile.guildTag,
                guildRank = profile.guildRank,
                guildContributionPoints = profile.guildContributionPoints,
                activeListingsCount = profile.activeListingsCount,
                marketplaceSalesGoldEarned = profile.marketplaceSalesGoldEarned,
                activeListings = profile.activeListings,
            )
    }
}
