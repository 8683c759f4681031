package com.ixralix.core.data.remote

import com.ixralix.core.data.model.AccountState
import com.ixralix.core.domain.buffs.ActiveBuff
import com.ixralix.core.domain.buffs.ActiveBuffs
import com.ixralix.core.domain.buffs.BuffSource
import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.core.domain.sidegames.ResourceDepot
import com.ixralix.core.domain.sidegames.ResourceZone
import com.ixralix.core.domain.sidegames.fishing.FishStock
import com.ixralix.core.domain.sidegames.storage.StorageLevels
import com.ixralix.core.domain.sidegames.tools.ToolInstance
import com.ixralix.core.domain.sidegames.tools.ToolKind
import com.ixralix.core.domain.sidegames.tools.ToolOrigin
import com.ixralix.core.domain.sidegames.tools.ToolRack
import com.ixralix.core.domain.sidegames.tools.ToolTier

object ProfileSerializer {

    /**
     * Int counts are widened to Long, and balances go through toStore. Zone and mastery maps
     * always hold one key per enum entry.
     */
    fun bankToMap(account: AccountState): Map<String, Any?> = mapOf(
        "bankEquipment" to account.bankEquipment.map(::itemToMap),
        "maxBankCapacity" to account.maxBankCapacity.toLong(),
        "goldBalance" to account.goldBalance.toStore(),
        "shardBalance" to account.shardBalance.toStore(),
        "transmuteGemsBalance" to account.transmuteGemsBalance.toStore(),
        "crystalBalance" to account.crystalBalance.toStore(),
        "characterStatistics" to characterStatisticsToMap(account.characterStatistics),
        "totalCrystalsEarned" to account.totalCrystalsEarned.toStore(),
        "rariteBalance" to account.rariteBalance.toStore(),
        "epiciteBalance" to account.epiciteBalance.toStore(),
        "legoneBalance" to account.legoneBalance.toStore(),
        "pristoneBalance" to account.pristoneBalance.toStore(),
        // Enum-keyed counts → {name: Long}.
        "modFragments" to account.modFragments.entries.associate { (k, v) -> k.name to v.toLong() },
        "modCores" to account.modCores.entries.associate { (k, v) -> k.name to v.toLong() },
        // Depot balances flatten to rows keyed by the resource's structured fields.
        "depot" to depotToRows(account.depot),
        "fishPantry" to pantryToRows(account.fishPantry),
        "toolRack" to toolRackToRows(account.toolRack),
        "storageLevels" to mapOf(
            "depot" to account.storageLevels.depotRungs.toLong(),
            "idleBank" to account.storageLevels.idleBankRungs.toLong()
        ),
        // Per-track xp in enum-name keys; an untracked entry is written as 0.
        "zoneSkillXp" to ResourceZone.entries.associate { zone ->
            zone.name to (account.zoneSkills[zone]?.xp ?: 0.0)
        },
        "masteryXp" to ActivityId.entries.associate { activity ->
            activity.name to (account.masteryTracks[activity]?.xp ?: 0.0)
        },
        "astralState" to astralStateToMap(account.astralState),
        "collectibles" to account.collectibles,
        "shinyCollectibles" to account.shinyCollectibles,
        "switchWarningsEnabled" to account.switchWarningsEnabled,
        "depotSpendPolicy" to depotSpendPolicyToMap(account.depotSpendPolicy),
        "autoScrapOnGainEnabled" to account.autoScrapOnGainEnabled,
        "autoScrapFilter" to autoScrapFilterToMap(account.autoScrapFilter),
        "hasClaimedHealBubble" to account.hasClaimedHealBubble,
        "seenUnlockNotes" to account.seenUnlockNotes,
        "idleBalanceSeconds" to account.idleBalanceSeconds,
        "lastActiveEpochMs" to account.lastActiveEpochMs,
        "dailyFreeIdleGrantedEpochDay" to account.dailyFreeIdleGrantedEpochDay,
        "guildId" to account.guildId,
        "guildName" to account.guildName,
        "guildRank" to account.guildRank,
        "guildContributionPoints" to account.guildContributionPoints,
        "activeListingsCount" to account.activeListingsCount.toLong(),
        "marketplaceSalesGoldEarned" to account.marketplaceSalesGoldEarned.toStore(),
        "activeListings" to account.activeListings.map(::listingToMap)
    )

    /**
     * Sorting the balances by resource key makes the row order the same on every write, whatever
     * order the depot map iterates in.
     */
    private fun depotToRows(depot: ResourceDepot): List<Map<String, Any?>> =
        depot.balances.toSortedMap()
            .map { (resource, balance) ->
                mapOf(
                    "k" to resource.kind.name,
                    "t" to resource.tier.toLong(),
                    "r" to resource.rarity.name,
                    "q" to resource.quality.toLong(),
                    "v" to balance.toStore()
                )
            }

    private fun pantryToRows(pantry: FishStock): List<Map<String, Any?>> =
        pantry.fish.map { fish ->
            mapOf(
                "species" to fish.species.name,
                "rarity" to fish.rarity.name,
                "sizeCm" to fish.sizeCm,
                "quality" to fish.quality.toLong(),
                "perfectReel" to fish.perfectReel
            )
        }

    /**
     * Only what prune(nowEpochMs) returns is written, so the stored rows depend on the time passed
     * in.
     */
    private fun buffsToRows(buffs: ActiveBuffs, nowEpochMs: Long): List<Map<String, Any?>> =
        buffs.prune(nowEpochMs).buffs.map { buff ->
            mapOf(
                "source" to buff.source.storageKey,
                "statId" to buff.statId.name,
                "ratingBonus" to buff.ratingBonus,
                "expiresAtEpochMs" to buff.expiresAtEpochMs
            )
        }

    private fun buffsFromRows(raw: Any?, nowEpochMs: Long): ActiveBuffs {
        val rows = raw.asList()
        if (rows.isEmpty()) return ActiveBuffs.EMPTY
        // The preallocation is capped at 64 so a very long stored list cannot force a large
        // allocation up front. The loop below stops at the same limit, and rows after the 64th
        // accepted buff are ignored.
        val parsed = ArrayList<ActiveBuff>(rows.size.coerceAtMost(64))
        for (row in rows) {
            if (parsed.size >= 64) break
            val m = row.asMap()
            // A row with an unknown source key or stat name is skipped rather than failing the
            // whole list. Stat names must match enum names exactly.
            val source = BuffSource.fromStorageKey(m["source"] as? String) ?: continue
            val statId = (m["statId"] as? String)
                ?.let { name -> GameStatId.values().firstOrNull { it.name == name } }
                ?: continue
            val rating = m["ratingBonus"].asDouble(0.0)
            // NaN, infinite, zero and negative ratings are dropped. A missing rating reads as 0.0
            // and so is dropped here as well.
            if (!rating.isFinite() || rating <= 0.0) continue
            parsed += ActiveBuff(
                source = source,
                statId = statId,
                ratingBonus = rating,
                expiresAtEpochMs = m["expiresAtEpochMs"].asLong(0L)
            )
        }
        return ActiveBuffs.restored(parsed, nowEpochMs)
    }

    private fun storageLevelsFromMap(raw: Any?): StorageLevels {
        val m = raw.asMap()
        // A missing or non-map value gives NONE. Otherwise each rung count defaults to 0, and
        // negative counts are raised to 0.
        if (m.isEmpty()) return StorageLevels.NONE
        return StorageLevels(
            depotRungs = m["depot"].asInt(0).coerceAtLeast(0),
            idleBankRungs = m["idleBank"].asInt(0).coerceAtLeast(0)
        )
    }

    private fun toolRackToRows(rack: ToolRack): List<Map<String, Any?>> =
        rack.tools.map { tool ->
            buildMap<String, Any?> {
                put("kind", tool.kind.name)
                put("tier", tool.tier.rung.toLong())
                put("origin", tool.origin.name)
                tool.assignedCharacterId?.let { put("assignedTo", it) }  // absent = unassigned
            }
        }

    private fun toolRackFromRows(raw: Any?): ToolRack {
        val rows = raw.asList()
        if (rows.isEmpty()) return ToolRack.STARTING  // no rows: starting rack, never an empty one
        val tools = rows.mapNotNull { row ->
            val m = row.asMap()
            // A row whose kind or origin is not an exact enum name is dropped.
            val kind = (m["kind"] as? String)
                ?.let { name -> ToolKind.values().firstOrNull { it.name == name } } ?: return@mapNotNull null
            val origin = (m["origin"] as? String)
                ?.let { name -> ToolOrigin.values().firstOrNull { it.name == name } } ?: return@mapNotNull null
            val tier = m["tier"].asInt(0)
            // A missing or non-numeric tier reads as 0 and drops the row, because ToolTier is only
            // built from rungs of 1 or more.
            if (tier < 1) return@mapNotNull null
            ToolInstance(
                kind, ToolTier(tier), origin,
                // A tier-1 tool never keeps a holder; blank holders read as unassigned.
                assignedCharacterId = (m["assignedTo"] as? String)?.takeIf { it.isNotBlank() }
                    ?.takeIf { tier > 1 }
            )
        }
        // If every row was rejected, the result is the starting rack rather than an empty one, the
        // same as when there are no rows at all.
        return if (tools.isEmpty()) ToolRack.STARTING else ToolRack(tools)
    }

}
