package com.ixralix.core.data.remote

import com.ixralix.core.domain.model.ActiveStance
import com.ixralix.core.domain.model.AstralState
import com.ixralix.core.domain.model.CharacterStats
import com.ixralix.core.domain.model.EquipmentSlot
import com.ixralix.core.domain.model.PlayerListing
import com.ixralix.core.domain.model.StarlightCoreType
import com.ixralix.core.domain.model.StarlightForgeState
import com.ixralix.core.domain.model.TalentState
import com.ixralix.core.domain.model.TalentTreeState

object ProfileSerializer {

    private fun astralStateToMap(state: AstralState): Map<String, Any> = mapOf(
        "stardust" to state.stardust.toStore(),
        "totalStardustEarned" to state.totalStardustEarned.toStore(),
        "unlockedNodeRanks" to state.unlockedNodeRanks.mapValues { it.value.toLong() },
    )

    /**
     * Enum names are written as map keys and values, and the reader matches them by name.
     */
    private fun starlightForgeToMap(state: StarlightForgeState): Map<String, Any> = mapOf(
        "coreLevels" to state.coreLevels.entries.associate { it.key.name to it.value.toLong() },
        "socketedBySlot" to state.socketedBySlot.entries.associate { it.key.name to it.value.name },
    )

    // Entries with unknown enum names or non-positive levels are dropped.
    private fun starlightForgeFromMap(data: Map<String, Any?>): StarlightForgeState {
        // An empty map means no forge data was stored, so the defaults are returned. Otherwise
        // each field is rebuilt entry by entry.
        if (data.isEmpty()) return StarlightForgeState()
        val coreLevels = data["coreLevels"].asMap().mapNotNull { (key, value) ->
            val type = key?.let { StarlightCoreType.entries.firstOrNull { it.name == key } } ?: return@mapNotNull null
            val level = value.asInt(0)
            if (level > 0) type to level else null
        }.toMap()
        val socketed = data["socketedBySlot"].asMap().mapNotNull { (key, value) ->
            val slot = key?.let { EquipmentSlot.entries.firstOrNull { it.name == key } } ?: return@mapNotNull null
            // A slot is kept only when both the slot name and the socketed core name match current
            // enum entries.
            val type = (value as? String)?.let { name -> StarlightCoreType.entries.firstOrNull { it.name == name } }
                ?: return@mapNotNull null
            slot to type
        }.toMap()
        return StarlightForgeState(coreLevels = coreLevels, socketedBySlot = socketed)
    }

    private fun astralStateFromMap(data: Map<String, Any?>): AstralState {
        val defaults = AstralState()
        // Only a completely empty map short-circuits. A partial map falls back to the defaults
        // field by field.
        if (data.isEmpty()) return defaults
        // Node ranks of zero or less are discarded, so a zero rank never survives a round trip.
        return AstralState(
            stardust = data["stardust"].asInfinity(defaults.stardust),
            totalStardustEarned = data["totalStardustEarned"].asInfinity(defaults.totalStardustEarned),
            unlockedNodeRanks = data["unlockedNodeRanks"].asMap()
                .mapValues { (_, value) -> value.asInt(0) }
                .filterValues { it > 0 },
        )
    }

    private fun listingToMap(listing: PlayerListing): Map<String, Any> = mapOf(
        "id" to listing.id,
        "item" to itemToMap(listing.item),
        "priceGold" to listing.priceGold.toStore(),
        "listedAtEpochMs" to listing.listedAtEpochMs,
    )

    private fun listingFromMap(data: Map<String, Any?>): PlayerListing? {
        // The item is parsed before the id. If either is unreadable, the whole listing is dropped
        // rather than partly restored.
        val item = itemFromMap(data["item"].asMap()) ?: return null
        val id = data["id"] as? String ?: return null
        return PlayerListing(
            id = id,
            item = item,
            priceGold = data["priceGold"].asInfinity(),
            listedAtEpochMs = data["listedAtEpochMs"].asLong(0L),
        )
    }

    private fun characterStatsToMap(stats: CharacterStats): Map<String, Any> = mapOf(
        "level" to stats.level,
        "currentHp" to stats.currentHp,
        "maxHp" to stats.maxHp,
        "hpRegen" to stats.hpRegen,
        "overshield" to stats.overshield,
        "overshieldCooldownRemaining" to stats.overshieldCooldownRemaining,
        "attackPower" to stats.attackPower,
        "armorRating" to stats.armorRating,
        "critRating" to stats.critRating,
        "luckRating" to stats.luckRating,
        "attackSpeedRating" to stats.attackSpeedRating,
        "idleEfficiencyRating" to stats.idleEfficiencyRating,
        "critDamageRating" to stats.critDamageRating,
        "dodgeRating" to stats.dodgeRating,
        "penetrationRating" to stats.penetrationRating,
        "vampRating" to stats.vampRating,
        "thornsRating" to stats.thornsRating,
        "accuracyRating" to stats.accuracyRating,
        "critDefenceRating" to stats.critDefenceRating,
        "resistanceRating" to stats.resistanceRating,
        "expBoostRating" to stats.expBoostRating,
        "exp" to stats.exp.toStore(),
        "gold" to stats.gold.toStore(),
    )

    private fun talentStateToMap(state: TalentState): Map<String, Any> = mapOf(
        "seed" to state.seed,
        "acquiredNodeIds" to state.acquiredNodeIds.toList(),
        "blackHoleNodeId" to state.blackHoleNodeId,
        "expansion" to state.expansion,
        "pointsSpent" to state.pointsSpent.toLong(),
        "pastUniverses" to state.pastUniverses.map { u ->
            mapOf("seed" to u.seed, "acquiredNodeIds" to u.acquiredNodeIds.toList())
        },
    )

    private fun talentTreeStateToMap(state: TalentTreeState): Map<String, Any> = mapOf(
        "nodeLevels" to state.nodeLevels.mapValues { it.value.toLong() },
        "activeStance" to state.activeStance.name,
    )

    private fun talentTreeStateFromMap(data: Map<String, Any?>): TalentTreeState {
        val nodeLevels = data["nodeLevels"].asMap().mapNotNull { (id, value) ->
            val level = (value as? Number)?.toInt()?.takeIf { it > 0 } ?: return@mapNotNull null
            id to level
        }.toMap()
        // A missing or unrecognised stance falls back to ActiveStance.NONE instead of failing the
        // load.
        val stance = (data["activeStance"] as? String)
            ?.let { name -> ActiveStance.entries.firstOrNull { it.name == name } }
            ?: ActiveStance.NONE
        return TalentTreeState(nodeLevels = nodeLevels, activeStance = stance)
    }
}
