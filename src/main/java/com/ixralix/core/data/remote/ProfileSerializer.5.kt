package com.ixralix.core.data.remote

import com.ixralix.core.data.model.AccountState
import com.ixralix.core.data.model.CharacterState
import com.ixralix.core.data.model.CharacterSummary
import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.domain.model.AetherCoreSocket
import com.ixralix.core.domain.model.AscensionState
import com.ixralix.core.domain.model.CharacterStatistics
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.EquipmentMod
import com.ixralix.core.domain.model.SetBonusEffect
import com.ixralix.core.domain.model.SetDefinition
import com.ixralix.core.domain.model.StatValue
import com.ixralix.core.domain.model.Substat
import com.ixralix.core.domain.sidegames.CharacterLocation

/** Converts a [PlayerProfileState] to and from the map form used for remote storage. */
object ProfileSerializer {

    /** Reconstructs a fully-healed [PlayerProfileState] from a character document
     *  ([data]) plus the account-scoped bank fields read through [bankFromMap].
     *
     *  Field layering: character state is applied first over a default baseline, then the
     *  account bank is applied on top, then [healCurrencyInvariant] runs. */
    fun fromMap(data: Map<String, Any?>?, nowEpochMs: Long = System.currentTimeMillis()): PlayerProfileState {
        // A null or empty document yields a default profile without reading roster, character or
        // bank fields.
        if (data.isNullOrEmpty()) return PlayerProfileState()
        val roster = rosterFromMap(data)
        // Without a stored `activeCharacterId` the profile falls back to character "c1".
        val activeId = (data["activeCharacterId"] as? String) ?: "c1"
        val character: CharacterState = characterFromMap(data, activeId, nowEpochMs)
        val account: AccountState = bankFromMap(data)
        val base = PlayerProfileState(
            activeCharacterId = character.id,
            // Empty roster (fresh / legacy profile) shows at least the active character.
            roster = roster.ifEmpty { listOf(character.toSummary()) }
        )
        // Account bank fields are layered after the character fields, so the account wins where
        // both set the same field. The currency heal runs last so it sees the merged values.
        return healCurrencyInvariant(account.applyTo(character.applyTo(base)))
    }

    fun rosterFromMap(data: Map<String, Any?>?): List<CharacterSummary> =
        data?.get("roster").asList().mapNotNull { raw ->
            val m = raw.asMap()
            // Roster entries without a string `id` are dropped. Other missing fields fall back to
            // "Hero", level 1, stage 1 and creation time 0.
            val id = m["id"] as? String ?: return@mapNotNull null
            CharacterSummary(
                id = id,
                name = m["name"] as? String ?: "Hero",
                level = m["level"].asInt(1),
                lifetimeMaxStage = m["lifetimeMaxStage"].asInt(1),
                createdAtEpochMs = m["createdAtEpochMs"].asLong(0L),
                location = CharacterLocation.fromStorageKey(m["location"] as? String)
            )
        }

    /**
     * Enums are stored by `name`, so renaming a constant changes the stored value. Int fields are
     * widened to Long, and nested objects become nested maps. The optional secondary stat is
     * stored as null when absent.
     */
    private fun itemToMap(item: EquipmentItem): Map<String, Any?> = mapOf(
        "id" to item.id,
        "name" to item.name,
        "primarySlot" to item.primarySlot.name,
        "occupiedSlots" to item.occupiedSlots.map { it.name },
        "rarity" to item.rarity.name,
        "baseLevel" to item.baseLevel.toLong(),
        "enhancementLevel" to item.enhancementLevel.toLong(),
        "maxEnhancementLevel" to item.maxEnhancementLevel.toLong(),
        "primaryBaseStat" to statValueToMap(item.primaryBaseStat),
        "secondaryBaseStat" to item.secondaryBaseStat?.let { statValueToMap(it) },
        "substats" to item.substats.map { substatToMap(it) },
        "mods" to item.mods.map { modToMap(it) },
        "setPieces" to item.setPieces.map { setDefinitionToMap(it) },
        "sockets" to item.sockets.map { socketToMap(it) },
        "rollVariance" to item.rollVariance,
        "isLocked" to item.isLocked,
        "symbioticUnlockedLevel" to item.symbioticUnlockedLevel.toLong(),
    )

    private fun statValueToMap(sv: StatValue): Map<String, Any?> = mapOf(
        "statId" to sv.statId.name,
        "rawRating" to sv.rawRating,
        "powerPoints" to sv.powerPoints,
        "dpsContribution" to sv.dpsContribution,
        "dpsMitigatedContribution" to sv.dpsMitigatedContribution,
        "yieldPercentageBonus" to sv.yieldPercentageBonus,
        "variance" to sv.variance,
        "extraStatId" to sv.extraStatId?.name,
    )

    private fun substatToMap(s: Substat): Map<String, Any?> = mapOf(
        "statId" to s.statId.name,
        "rarity" to s.rarity.name,
        "rollVariance" to s.rollVariance,
        "qualityVariance" to s.qualityVariance,
        "substatLevel" to s.substatLevel.toLong(),
        "locked" to s.locked,
        "extraStatId" to s.extraStatId?.name,
    )

    private fun modToMap(mod: EquipmentMod): Map<String, Any?> = mapOf(
        "modId" to mod.modId.name,
        "name" to mod.name,
        "description" to mod.description,
    )

    private fun setDefinitionToMap(set: SetDefinition): Map<String, Any?> = mapOf(
        "id" to set.id,
        "name" to set.name,
        "description" to set.description,
        "bonusEffects" to set.bonusEffects.map { setBonusEffectToMap(it) },
    )

    /**
     * Only the keys of `statBonusMap` are converted to enum names. The values are stored as they
     * are.
     */
    private fun setBonusEffectToMap(effect: SetBonusEffect): Map<String, Any?> = mapOf(
        "threshold" to effect.threshold.name,
        "statBonusMap" to effect.statBonusMap.mapKeys { it.key.name },
        "bossDamageBonusPct" to effect.bossDamageBonusPct,
        "goldXpBonusPct" to effect.goldXpBonusPct,
        "description" to effect.description,
    )

    /**
     * Absent core type, mod core or star core are written as explicit nulls rather than omitted.
     */
    private fun socketToMap(s: AetherCoreSocket): Map<String, Any?> = mapOf(
        "socketIndex" to s.socketIndex.toLong(),
        "isUnlocked" to s.isUnlocked,
        "coreType" to s.coreType?.name,
        "coreTier" to s.coreTier.toLong(),
        "modCore" to s.modCore?.name,
        "starCore" to s.starCore?.name,
    )

    /**
     * Both sides of `perkLevels` are converted: keys to enum names and levels to Long.
     */
    private fun ascensionStateToMap(a: AscensionState): Map<String, Any?> = mapOf(
        "ascensionTier" to a.ascensionTier.toLong(),
        "totalCrystalsEarned" to a.totalCrystalsEarned.toStore(),
        "perkLevels" to a.perkLevels.mapKeys { it.key.name }.mapValues { it.value.toLong() },
    )

    /**
     * `totalLootDropsCount` and the per-rarity counts are stored unconverted. Only the rarity keys
     * become names.
     */
    private fun characterStatisticsToMap(stats: CharacterStatistics): Map<String, Any?> = mapOf(
        "lifetimeGoldEarned" to stats.lifetimeGoldEarned.toStore(),
        "lifetimeShardsEarned" to stats.lifetimeShardsEarned.toStore(),
        "lifetimeTransmuteGemsEarned" to stats.lifetimeTransmuteGemsEarned.toStore(),
        "lifetimeAstralCrystalsEarned" to stats.lifetimeAstralCrystalsEarned.toStore(),
        "totalLootDropsCount" to stats.totalLootDropsCount,
        "lootDropsByRarity" to stats.lootDropsByRarity.mapKeys { it.key.name },
    )

}
