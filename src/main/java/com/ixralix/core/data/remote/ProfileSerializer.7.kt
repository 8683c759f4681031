package com.ixralix.core.data.remote

import com.ixralix.core.data.model.AccountState
import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.domain.model.CharacterStats
import com.ixralix.core.domain.model.EquipmentModId

object ProfileSerializer {
    fun bankFromMap(data: Map<String, Any?>?): AccountState {
        // A null or empty map yields a fresh default state without reading any key.
        if (data.isNullOrEmpty()) return AccountState()
        // Every key that is missing or unreadable falls back to this instance's value for that
        // field.
        val default = AccountState()
        // "bankEquipment" wins, and "bankItems" is read only when that key is absent or null.
        // Entries that itemFromMap rejects are dropped rather than failing the load.
        val bank = (data["bankEquipment"] ?: data["bankItems"]).asList().mapNotNull { itemFromMap(it.asMap()) }
        val legoDocCap = data["maxBankCapacity"].asInt(default.maxBankCapacity)
        val bankGold = data["goldBalance"].asInfinity(default.goldBalance)
        val bankShards = data["shardBalance"].asInfinity(default.shardBalance)
        val bankGems = data["transmuteGemsBalance"].asInfinity(default.transmuteGemsBalance)
        val bankCrystals = data["crystalBalance"].asInfinity(default.crystalBalance)
        val bankStats = characterStatisticsFromMap(data["characterStatistics"].asMap())
        // Falls back to the total nested in ascensionState.
        val bankTotalX = data["totalCrystalsEarned"].asInfinity(
            data["ascensionState"].asMap()["totalCrystalsEarned"].asInfinity(default.totalCrystalsEarned),
        )
        val bankRarite = data["rariteBalance"].asInfinity(default.rariteBalance)
        val bankEpicite = data["epiciteBalance"].asInfinity(default.epiciteBalance)
        val bankLegone = data["legoneBalance"].asInfinity(default.legoneBalance)
        val bankPristone = data["pristoneBalance"].asInfinity(default.pristoneBalance)
        // Keys must match an EquipmentModId name exactly, case included, and unknown ids are
        // discarded. An unreadable count becomes 0 instead of the default, so {"X": "?"} with X a
        // valid id still stores X to 0.
        val bankProtoFrags = data["modFragments"].asMap()
            .mapNotNull { (id, v) ->
                EquipmentModId.entries.find { it.name == id }?.let { it to v.asInt(0) }
            }.toMap()
        // Same id matching and zero fallback as modFragments.
        val bankProtoCores = data["modCores"].asMap()
            .mapNotNull { (id, v) ->
                EquipmentModId.entries.find { it.name == id }?.let { it to v.asInt(0) }
            }.toMap()
        val bankDepot = depotFromRows(data["depot"])
        val bankPantry = pantryFromRows(data["fishPantry"])
        val bankRack = toolRackFromRows(data["toolRack"])
        val bankStorageLevels = storageLevelsFromMap(data["storageLevels"])
        val bankZoneSkills = zoneSkillsFromMap(data["zoneSkillXp"])
        val bankMasteries = masteryTracksFromMap(data["masteryXp"])
        val bankAstralState = astralStateFromMap(data["astralState"].asMap())
        // Keys are kept as given, so any string counts as a collectible id. Unreadable counts
        // become 0.
        val bankCollectibles = data["collectibles"].asMap().mapValues { (_, v) -> v.asLong(0L) }
        val bankShinyCollectibles = data["shinyCollectibles"].asMap().mapValues { (_, v) -> v.asLong(0L) }
        // Only a real Boolean is accepted, so a string "true" or a number 1 falls back to the
        // default.
        val bankSwitchWarningsEnabled =
            (data["switchWarningsEnabled"] as? Boolean) ?: default.switchWarningsEnabled
        val bankDepotSpendPolicy = depotSpendPolicyFromMap(
            data["depotSpendPolicy"].asMap(),
            default.depotSpendPolicy,
        )
        val bankAutoScrapOnGainEnabled =
            (data["autoScrapOnGainEnabled"] as? Boolean) ?: default.autoScrapOnGainEnabled
        val bankAutoScrapFilter = autoScrapFilterFromMap(data["autoScrapFilter"].asMap())
        val bankHealBubbleClaimed =
            (data["hasClaimedHealBubble"] as? Boolean) ?: default.hasClaimedHealBubble
        // Non-string entries are dropped silently, and order and duplicates are kept as stored.
        val bankSeenUnlockNotes = data["seenUnlockNotes"].asList()
            .mapNotNull { it as? String }
        val bankIdleBalanceSeconds =
            data["idleBalanceSeconds"].asLong(default.idleBalanceSeconds)
        val bankLastActiveEpochMs =
            data["lastActiveEpochMs"].asLong(default.lastActiveEpochMs)
        val bankDailyFreeIdleGrantedEpochDay =
            data["dailyFreeIdleGrantedEpochDay"].asLong(default.dailyFreeIdleGrantedEpochDay)
        // The Elvis applies to the cast, so a missing value and a non-string value both give the
        // default.
        val bankGuildId = data["guildId"] as? String ?: default.guildId
        val bankGuildName = data["guildName"] as? String ?: default.guildName
        val bankGuildRank = data["guildRank"] as? String ?: default.guildRank
        val bankGuildContributionPoints =
            data["guildContributionPoints"].asDouble(default.guildContributionPoints)
        val bankActiveListingsCount =
            data["activeListingsCount"].asInt(default.activeListingsCount)
        val bankMarketplaceSalesGoldEarned = data["marketplaceSalesGoldEarned"].asInfinity(
            default.marketplaceSalesGoldEarned,
        )
        // Listings that listingFromMap rejects are dropped. activeListingsCount is read separately
        // and is never checked against this list's size.
        val bankActiveListings =
            data["activeListings"].asList().mapNotNull { listingFromMap(it.asMap()) }
        return AccountState(
            bankEquipment = bank,
            maxBankCapacity = legoDocCap,
            goldBalance = bankGold,
            shardBalance = bankShards,
            transmuteGemsBalance = bankGems,
            crystalBalance = bankCrystals,
            characterStatistics = bankStats,
            totalCrystalsEarned = bankTotalX,
            rariteBalance = bankRarite,
            epiciteBalance = bankEpicite,
            legoneBalance = bankLegone,
            pristoneBalance = bankPristone,
            modFragments = bankProtoFrags,
            modCores = bankProtoCores,
            depot = bankDepot,
            toolRack = bankRack,
            storageLevels = bankStorageLevels,
            fishPantry = bankPantry,
            zoneSkills = bankZoneSkills,
            masteryTracks = bankMasteries,
            astralState = bankAstralState,
            collectibles = bankCollectibles,
            shinyCollectibles = bankShinyCollectibles,
            switchWarningsEnabled = bankSwitchWarningsEnabled,
            depotSpendPolicy = bankDepotSpendPolicy,
            autoScrapOnGainEnabled = bankAutoScrapOnGainEnabled,
            autoScrapFilter = bankAutoScrapFilter,
            hasClaimedHealBubble = bankHealBubbleClaimed,
            seenUnlockNotes = bankSeenUnlockNotes,
            idleBalanceSeconds = bankIdleBalanceSeconds,
            lastActiveEpochMs = bankLastActiveEpochMs,
            dailyFreeIdleGrantedEpochDay = bankDailyFreeIdleGrantedEpochDay,
            guildId = bankGuildId,
            guildName = bankGuildName,
            guildRank = bankGuildRank,
            guildContributionPoints = bankGuildContributionPoints,
            activeListingsCount = bankActiveListingsCount,
            marketplaceSalesGoldEarned = bankMarketplaceSalesGoldEarned,
            activeListings = bankActiveListings,
        )
    }

    // Raises lifetime earned totals so they are never below the current balances.
    internal fun healCurrencyInvariant(p: PlayerProfileState): PlayerProfileState {
        // For example, with lifetimeGoldEarned 100 and goldBalance 250 the total becomes 250,
        // while with 300 and 250 it stays 300. Totals are only ever raised, never lowered.
        val cs = p.characterStatistics
        val healed = cs.copy(
            lifetimeGoldEarned = maxOf(cs.lifetimeGoldEarned, p.goldBalance),
            lifetimeShardsEarned = maxOf(cs.lifetimeShardsEarned, p.shardBalance),
            lifetimeTransmuteGemsEarned = maxOf(
                cs.lifetimeTransmuteGemsEarned,
                p.transmuteGemsBalance,
            ),
            lifetimeAstralCrystalsEarned = maxOf(
                cs.lifetimeAstralCrystalsEarned,
                p.crystalBalance,
            ),
        )
        // When no total had to rise, the original instance is returned instead of an equal copy.
        return if (healed == cs) p else p.copy(characterStatistics = healed)
    }

    /**
     * Each field falls back on its own to the CharacterStats() default, so a partial map keeps the
     * defaults for any keys it lacks.
     */
    private fun characterStatsFromMap(data: Map<String, Any?>): CharacterStats {
        val d = CharacterStats()
        // An empty map skips all lookups and returns the defaults directly.
        if (data.isEmpty()) return d
        val bLevel = data["level"].asInt(d.level)
        val bCurHp = data["currentHp"].asDouble(d.currentHp)
        val bMaxHp = data["maxHp"].asDouble(d.maxHp)
        val bHpRegen = data["hpRegen"].asDouble(d.hpRegen)
        val bOvershield = data["overshield"].asDouble(d.overshield)
        val bOvershieldCooldownRem =
            data["overshieldCooldownRemaining"].asDouble(d.overshieldCooldownRemaining)
        val bAtk = data["attackPower"].asDouble(d.attackPower)
        val bArmor = data["armorRating"].asDouble(d.armorRating)
        val bCritRating = data["critRating"].asDouble(d.critRating)
        val bLuckRating = data["luckRating"].asDouble(d.luckRating)
        val bAtkSpeedRating = data["attackSpeedRating"].asDouble(d.attackSpeedRating)
        val bIdleEfficiencyRating =
            data["idleEfficiencyRating"].asDouble(d.idleEfficiencyRating)
        val bCritDmgRating = data["critDamageRating"].asDouble(d.critDamageRating)
        val bDodgeRating = data["dodgeRating"].asDouble(d.dodgeRating)
        val bPenetrationRating = data["penetrationRating"].asDouble(d.penetrationRating)
        val bVampRating = data["vampRating"].asDouble(d.vampRating)
        val bThornsRating = data["thornsRating"].asDouble(d.thornsRating)
        val bAccuracyRating = data["accuracyRating"].asDouble(d.accuracyRating)
        val bCritDefenceRating = data["critDefenceRating"].asDouble(d.critDefenceRating)
        val bResistanceRating = data["resistanceRating"].asDouble(d.resistanceRating)
        val bExpBoostRating = data["expBoostRating"].asDouble(d.expBoostRating)
        // Unlike the ratings, exp and gold are read through asInfinity rather than asDouble, so
        // they follow the same conversion as the account balances.
        val bExp = data["exp"].asInfinity(d.exp)
        val bGold = data["gold"].asInfinity(d.gold)
        return CharacterStats(
            level = bLevel,
            currentHp = bCurHp,
            maxHp = bMaxHp,
            hpRegen = bHpRegen,
            overshield = bOvershield,
            overshieldCooldownRemaining = bOvershieldCooldownRem,
            attackPower = bAtk,
            armorRating = bArmor,
            critRating = bCritRating,
            critDamageRating = bCritDmgRating,
            accuracyRating = bAccuracyRating,
            exp = bExp,
            gold = bGold,
            luckRating = bLuckRating,
            dodgeRating = bDodgeRating,
            idleEfficiencyRating = bIdleEfficiencyRating,
            penetrationRating = bPenetrationRating,
            attackSpeedRating = bAtkSpeedRating,
            vampRating = bVampRating,
            thornsRating = bThornsRating,
            expBoostRating = bExpBoostRating,
            critDefenceRating = bCritDefenceRating,
            resistanceRating = bResistanceRating,
        )
    }
}
