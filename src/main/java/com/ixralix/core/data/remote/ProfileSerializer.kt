/*
 * Converts the player profile to and from string-keyed maps of primitives, lists and nested maps
 * for remote storage. Encoding builds three maps: root fields (schema version, active id, roster),
 * the active character, and the account bank. toMap merges them into one flat map, and fromMap
 * reads that same flat map back, decoding character and account separately, layering both onto a
 * base profile and then healing lifetime currency totals. Decoders do not fail on badly shaped
 * input: every read goes through the as* coercions at the bottom, which turn wrong types into
 * empty collections or defaults, and rows with unknown enum names or invalid numbers are dropped.
 * Big numbers travel as {m, e} maps through toStore and asInfinity.
 */
package com.ixralix.core.data.remote

import com.ixralix.core.data.model.AccountState
import com.ixralix.core.data.model.CharacterAppearance
import com.ixralix.core.data.model.CharacterState
import com.ixralix.core.data.model.CharacterSummary
import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.domain.buffs.ActiveBuff
import com.ixralix.core.domain.buffs.ActiveBuffs
import com.ixralix.core.domain.buffs.BuffSource
import com.ixralix.core.domain.engine.AutoScrapFilter
import com.ixralix.core.domain.engine.ItemGenerationEngine
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.ActiveStance
import com.ixralix.core.domain.model.AetherCoreSocket
import com.ixralix.core.domain.model.AetherCoreType
import com.ixralix.core.domain.model.AscensionState
import com.ixralix.core.domain.model.AstralState
import com.ixralix.core.domain.model.CharacterStatistics
import com.ixralix.core.domain.model.CharacterStats
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.EquipmentMod
import com.ixralix.core.domain.model.EquipmentModId
import com.ixralix.core.domain.model.EquipmentSlot
import com.ixralix.core.domain.model.EquippedPowerPoints
import com.ixralix.core.domain.model.EquippedStatsAggregate
import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.PlayerListing
import com.ixralix.core.domain.model.Rarity
import com.ixralix.core.domain.model.SetBonusEffect
import com.ixralix.core.domain.model.SetDefinition
import com.ixralix.core.domain.model.SetThreshold
import com.ixralix.core.domain.model.StarlightCoreType
import com.ixralix.core.domain.model.StarlightForgeState
import com.ixralix.core.domain.model.StatValue
import com.ixralix.core.domain.model.Substat
import com.ixralix.core.domain.model.TalentState
import com.ixralix.core.domain.model.TalentTreeState
import com.ixralix.core.domain.model.UniverseRun
import com.ixralix.core.domain.sidegames.ActivityHighScore
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.core.domain.sidegames.CharacterLocation
import com.ixralix.core.domain.sidegames.DepotSpendPolicy
import com.ixralix.core.domain.sidegames.MasteryTrack
import com.ixralix.core.domain.sidegames.QualityScale
import com.ixralix.core.domain.sidegames.Resource
import com.ixralix.core.domain.sidegames.ResourceDepot
import com.ixralix.core.domain.sidegames.ResourceKind
import com.ixralix.core.domain.sidegames.ResourceZone
import com.ixralix.core.domain.sidegames.SpendOrder
import com.ixralix.core.domain.sidegames.fishing.CaughtFish
import com.ixralix.core.domain.sidegames.fishing.FishSpecies
import com.ixralix.core.domain.sidegames.fishing.FishStock
import com.ixralix.core.domain.sidegames.storage.StorageLevels
import com.ixralix.core.domain.sidegames.tools.ToolInstance
import com.ixralix.core.domain.sidegames.tools.ToolKind
import com.ixralix.core.domain.sidegames.tools.ToolOrigin
import com.ixralix.core.domain.sidegames.tools.ToolRack
import com.ixralix.core.domain.sidegames.tools.ToolTier
import com.ixralix.core.domain.sidegames.zones.ZoneSkill

/**
 * Holds only constants and functions, with no mutable state. The public encoders are toMap,
 * rootToMap, characterToMap and bankToMap; the public decoders are fromMap, rosterFromMap,
 * characterFromMap and bankFromMap. Apart from the data passed in, only nowEpochMs affects a
 * result, and only for active buffs.
 */
object ProfileSerializer {

    // ============================================================
    // DOCUMENT SHAPE
    // ============================================================

    /** Schema version written into the root document. */
    const val SCHEMA_VERSION = 4L

    /** Key under which [SCHEMA_VERSION] is written. */
    const val KEY_SCHEMA_VERSION = "schemaVersion"

    const val EXPECTED_MAX_DEPOT_ROWS = 3_000

    /**
     * Caps the decoded fish pantry. pantryFromRows keeps at most this many fish, choosing the
     * largest by sizeCm, and also uses this value to bound the list's initial capacity, so a very
     * long stored list is not preallocated in full.
     */
    const val EXPECTED_MAX_PANTRY_ROWS = 500

    /**
     * Upper bound on the buffs buffsFromRows accepts. Only rows that pass validation count toward
     * it, so rejected rows never use up the budget, and reading stops as soon as this many buffs
     * are parsed.
     */
    const val MAX_DECODE_BUFF_ROWS = 64

    /** Sentinel string written into `equippedSlotAssignments` for empty slots. */
    const val EMPTY_SLOT: String = ""

    /** Legacy root-level field names; [rootToMap] writes none of them. */
    val LEGACY_ROOT_KEYS: Set<String> = setOf(
        "activeListings", "activeListingsCount", "aggregateStats", "ascensionState",
        "astralState", "autoScrapFilter", "autoScrapOnGainEnabled", "characterStatistics",
        "collectibles", "crystalBalance", "dailyFreeIdleGrantedEpochDay", "epiciteBalance",
        "equippedItems", "equippedPowerPoints", "equippedRelics", "equippedShrines",
        "equippedSlotAssignments", "goldBalance", "guildContributionPoints", "guildId",
        "guildName", "guildRank", "hasClaimedHealBubble", "idleBalanceSeconds",
        "inventoryItems", "lastActiveEpochMs", "legoneBalance", "lifetimeMaxStage",
        "marketplaceSalesGoldEarned", "maxInventoryCapacity", "playerMaxStage", "playerStats",
        "pristoneBalance", "rariteBalance", "seenUnlockNotes", "shardBalance",
        "shinyCollectibles", "starlightForge", "talentState", "talentTreeState",
        "transmuteGemsBalance",
    )

    // ============================================================
    // SERIALIZE
    // ============================================================

    /** Root doc, active character doc and bank doc merged into one map. */
    fun toMap(
        state: PlayerProfileState,
        nowEpochMs: Long = System.currentTimeMillis(),
    ): Map<String, Any?> =
        rootToMap(state) +
            characterToMap(CharacterState.fromProfile(state), nowEpochMs) +
            bankToMap(AccountState.fromProfile(state))

    /** Root document: schema version, active character id and the roster summaries. */
    fun rootToMap(state: PlayerProfileState): Map<String, Any?> {
        // Each roster row stores its numbers as Long and its location through storageKey.
        // rosterFromMap reads these back with asInt, asLong and CharacterLocation.fromStorageKey.
        val rosterRows = state.rosterWithActiveRefreshed().map { summary ->
            mapOf(
                "id" to summary.id,
                "name" to summary.name,
                "level" to summary.level.toLong(),
                "lifetimeMaxStage" to summary.lifetimeMaxStage.toLong(),
                "createdAtEpochMs" to summary.createdAtEpochMs.toLong(),
                "location" to summary.location.storageKey,
            )
        }
        // These three keys are the only root-level output. fromMap later reads activeCharacterId
        // and roster from the same merged map that also holds the character and bank keys.
        return mapOf(
            KEY_SCHEMA_VERSION to SCHEMA_VERSION,
            "activeCharacterId" to state.activeCharacterId,
            "roster" to rosterRows,
        )
    }

    /** Serialize a [CharacterState] (the per-character doc blobs). */
    fun characterToMap(
        character: CharacterState,
        nowEpochMs: Long = System.currentTimeMillis(),
    ): Map<String, Any?> = buildMap {
        // characterFromMap reads characterId and characterName first. Without them it uses the
        // active id that fromMap passes in and the default CharacterState name.
        put("characterId", character.id)
        put("characterName", character.name)
        put("createdAtEpochMs", character.createdAtEpochMs)
        // Stats are written as raw numbers, with exp and gold as {m, e} maps.
        // characterStatsFromMap reads each key back and uses the default CharacterStats value for
        // any missing key.
        put("playerStats", characterStatsToMap(character.playerStats))

        // --- Inventory ---
        put("inventoryItems", character.inventoryItems.map { itemToMap(it) })
        // Ints are widened to Long here and throughout. The decoders accept any Number and convert
        // it with toInt or toLong, so the integer width the store hands back does not matter.
        put("maxInventoryCapacity", character.maxInventoryCapacity.toLong())

        // --- Equipment ---
        // Equipped items are deduped by id; equippedSlotAssignments maps each slot to the
        // id of the item it holds.
        val equippedItems = character.equippedSlots.values
            .filterNotNull()
            .distinctBy { it.id }
        // An item that fills several slots appears under each of those slots in equippedSlots but
        // is written only once in this list. Every slot it fills names its id in
        // equippedSlotAssignments, and equippedSlotsFromMap uses those ids to place the one
        // decoded item back into each slot.
        put("equippedItems", equippedItems.map { itemToMap(it) })
        // Every EquipmentSlot entry is written, holding EMPTY_SLOT when nothing is equipped. On
        // load, an empty id or an id with no matching decoded item becomes null.
        put(
            "equippedSlotAssignments",
            EquipmentSlot.entries.associate { slot ->
                slot.name to (character.equippedSlots[slot]?.id ?: EMPTY_SLOT)
            },
        )

        // --- Aggregate caches ---
        put(
            "aggregateStats",
            character.aggregateStats.statRatings.mapKeys { it.key.name },
        )
        // Enum keys become their names, as for aggregateStats. characterFromMap overlays the
        // stored entries onto the default map, so a stat absent here reads back with its default
        // value rather than disappearing.
        put(
            "equippedPowerPoints",
            character.equippedPowerPoints.powerPointMap.mapKeys { it.key.name },
        )

        // --- Talents + Starlight Forge ---
        put("talentState", talentStateToMap(character.talentState))
        // talentTreeState and starlightForge are nested maps with their own decoders, and both
        // decoders drop entries whose level is not positive.
        put("talentTreeState", talentTreeStateToMap(character.talentTreeState))
        put("starlightForge", starlightForgeToMap(character.starlightForge))

        // --- Ascension + perks ---
        put("ascensionTier", character.ascensionTier.toLong())
        // Perk levels are written at top level. characterFromMap also accepts them nested under an
        // ascensionState map when this key is absent.
        put(
            "perkLevels",
            character.perkLevels.mapKeys { it.key.name }.mapValues { it.value.toLong() },
        )

        // --- Max reached stages ---
        put("playerMaxStage", character.playerMaxStage.toLong())
        // On load, playerMaxStage acts as a floor for lifetimeMaxStage only when this key is
        // missing. A stored lifetime value is taken exactly as written.
        put("lifetimeMaxStage", character.lifetimeMaxStage.toLong())

        // --- Cosmetics + pets ---
        put("equippedShrines", character.equippedShrines)
        put("equippedRelics", character.equippedRelics)
        // An empty list written here reads back as the single default pet id that characterFromMap
        // substitutes.
        put("unlockedPets", character.unlockedPets)
        put("equippedPetId", character.equippedPetId)

        // --- Activity high scores (every activity, zero score / empty label when unset). ---
        put(
            "activityHighScores",
            ActivityId.entries.associate { id ->
                val score = character.activityHighScores[id]
                // Each activity gets a score/label pair, and highScoresFromMap reads back exactly
                // this shape for every ActivityId.
                id.name to mapOf(
                    "score" to (score?.score ?: 0.0),
                    "label" to (score?.label ?: ""),
                )
            },
        )

        // --- Appearance ---
        put("appearanceParts", character.appearance.parts)
        // appearanceFromMap keeps only the string values of these two maps and returns
        // CharacterAppearance.DEFAULT when both end up empty.
        put("appearanceColors", character.appearance.colors)

        // --- Active buffs, relative to nowEpochMs ---
        put("activeBuffs", buffsToRows(character.activeBuffs, nowEpochMs))
    }

    /**
     * Encodes the account-wide fields. Every InfinityValue goes through toStore as a {m, e} map,
     * and each key here is the same key bankFromMap reads, so renaming one side alone loses that
     * field on load.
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
        "guildTag" to account.guildTag,
        "guildRank" to account.guildRank,
        "guildContributionPoints" to account.guildContributionPoints,
        "activeListingsCount" to account.activeListingsCount.toLong(),
        "marketplaceSalesGoldEarned" to account.marketplaceSalesGoldEarned.toStore(),
        "activeListings" to account.activeListings.map(::listingToMap)
    )

    /**
     * toSortedMap orders rows by Resource's natural ordering, so the same depot always encodes in
     * the same row order. Each row uses the one-letter keys that depotFromRows reads back.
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

    /**
     * Writes one row per fish in stock order without a cap; pantryFromRows applies the limit on
     * read.
     */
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
     * Only buffs kept by ActiveBuffs.prune at nowEpochMs are written. expiresAtEpochMs stays an
     * absolute time, so the reader compares it against its own clock rather than against the
     * writer's.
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

    /**
     * Validates rows one at a time and keeps at most MAX_DECODE_BUFF_ROWS of them. Example: rows
     * 1–2 are valid, row 3 has ratingBonus -1 and rows 4–70 are valid. Row 3 is skipped, rows 4–65
     * bring the list to 64, and rows 66–70 are never read.
     */
    private fun buffsFromRows(raw: Any?, nowEpochMs: Long): ActiveBuffs {
        val rows = raw.asList()
        // Empty or non-list input returns ActiveBuffs.EMPTY directly, without calling restored.
        if (rows.isEmpty()) return ActiveBuffs.EMPTY
        val parsed = ArrayList<ActiveBuff>(rows.size.coerceAtMost(MAX_DECODE_BUFF_ROWS))
        for (row in rows) {
            if (parsed.size >= MAX_DECODE_BUFF_ROWS) break
            val m = row.asMap()
            val source = BuffSource.fromStorageKey(m["source"] as? String) ?: continue
            // The stat must match a GameStatId name exactly; a missing, non-string or unknown name
            // skips the row.
            val statId = (m["statId"] as? String)
                ?.let { name -> GameStatId.values().firstOrNull { it.name == name } }
                ?: continue
            val rating = m["ratingBonus"].asDouble(0.0)
            // NaN, infinite, zero and negative ratings skip the row. Because the default is 0.0, a
            // missing or non-numeric ratingBonus is skipped as well.
            if (!rating.isFinite() || rating <= 0.0) continue
            parsed += ActiveBuff(
                source = source,
                statId = statId,
                ratingBonus = rating,
                expiresAtEpochMs = m["expiresAtEpochMs"].asLong(0L)
            )
        }
        // The parsed list and nowEpochMs are handed to ActiveBuffs.restored, which builds the
        // final ActiveBuffs.
        return ActiveBuffs.restored(parsed, nowEpochMs)
    }

    /**
     * An empty or non-map value returns StorageLevels.NONE. Otherwise, missing or non-numeric
     * rungs read as 0 and negatives are raised to 0. Example: {"depot": -3, "idleBank": 2} gives
     * depotRungs 0 and idleBankRungs 2.
     */
    private fun storageLevelsFromMap(raw: Any?): StorageLevels {
        val m = raw.asMap()
        if (m.isEmpty()) return StorageLevels.NONE
        return StorageLevels(
            depotRungs = m["depot"].asInt(0).coerceAtLeast(0),
            idleBankRungs = m["idleBank"].asInt(0).coerceAtLeast(0)
        )
    }

    /**
     * The tier is written as its rung number, and toolRackFromRows wraps it back in ToolTier. The
     * assignedTo key is omitted entirely when the tool has no holder.
     */
    private fun toolRackToRows(rack: ToolRack): List<Map<String, Any?>> =
        rack.tools.map { tool ->
            buildMap<String, Any?> {
                put("kind", tool.kind.name)
                put("tier", tool.tier.rung.toLong())
                put("origin", tool.origin.name)
                tool.assignedCharacterId?.let { put("assignedTo", it) }  // absent = unassigned
            }
        }

    /**
     * Rows need a known kind and origin and a tier of at least 1; any other row is dropped.
     * Example: rows of tier 0, of tier 1 with assignedTo "c2", and of tier 2 with assignedTo "c2"
     * give two tools. The tier-0 row is dropped, the tier-1 tool is unassigned and the tier-2 tool
     * keeps "c2".
     */
    private fun toolRackFromRows(raw: Any?): ToolRack {
        val rows = raw.asList()
        if (rows.isEmpty()) return ToolRack.STARTING  // no rows: starting rack, never an empty one
        val tools = rows.mapNotNull { row ->
            val m = row.asMap()
            val kind = (m["kind"] as? String)
                ?.let { name -> ToolKind.values().firstOrNull { it.name == name } } ?: return@mapNotNull null
            val origin = (m["origin"] as? String)
                ?.let { name -> ToolOrigin.values().firstOrNull { it.name == name } } ?: return@mapNotNull null
            val tier = m["tier"].asInt(0)
            // A missing or non-numeric tier reads as 0 and is dropped here, along with negative
            // tiers.
            if (tier < 1) return@mapNotNull null
            ToolInstance(
                kind, ToolTier(tier), origin,
                // A tier-1 tool never keeps a holder; blank holders read as unassigned.
                assignedCharacterId = (m["assignedTo"] as? String)?.takeIf { it.isNotBlank() }
                    ?.takeIf { tier > 1 }
            )
        }
        // When rows were present but every one was rejected, the result is also the starting rack,
        // so decoding never yields an empty rack.
        return if (tools.isEmpty()) ToolRack.STARTING else ToolRack(tools)
    }

    // Pantry rows: {species, rarity, sizeCm, quality, perfectReel}. Rows with an
    // unknown species or rarity, or a non-finite or non-positive size, are dropped;
    // quality is re-clamped. At most 500 fish are kept.
    private fun pantryFromRows(raw: Any?): FishStock {
        // A missing or non-list value gives an empty FishStock.
        val rows = raw.asList()
        if (rows.isEmpty()) return FishStock()
        // The initial capacity is bounded by the cap, so a huge stored list does not preallocate
        // its full length.
        val parsed = ArrayList<CaughtFish>(minOf(rows.size, EXPECTED_MAX_PANTRY_ROWS))
        for (r in rows) {
            val m = r.asMap()
            // Species and rarity must match enum names exactly; non-string values never match and
            // skip the row.
            val species = FishSpecies.entries.firstOrNull { it.name == (m["species"] as? String) }
                ?: continue
            val rarity = Rarity.entries.firstOrNull { it.name == (m["rarity"] as? String) }
                ?: continue
            val size = m["sizeCm"].asDouble(0.0)
            // A missing sizeCm reads as 0.0 and is dropped here, just like NaN, infinite or
            // negative sizes.
            if (!size.isFinite() || size <= 0.0) continue
            parsed += CaughtFish(
                species = species,
                rarity = rarity,
                sizeCm = size,
                quality = QualityScale.clamp(m["quality"].asInt(1)),
                perfectReel = m["perfectReel"] as? Boolean ?: false,
            )
        }
        // Over the cap, sort descending and keep the first 500.
        return FishStock(
            if (parsed.size > EXPECTED_MAX_PANTRY_ROWS) {
                // sortByDescending reorders parsed in place, and take then copies the first 500.
                // Example: 520 valid fish keep the 500 largest and lose the 20 smallest. The sort
                // is stable, so among equal sizes the earlier stored rows are kept.
                parsed.sortByDescending { it.sizeCm }
                parsed.take(EXPECTED_MAX_PANTRY_ROWS)
            } else parsed,
        )
    }

    // Depot rows use single-char keys: k=kind, t=tier, r=rarity, q=quality, v=amount.
    // Unknown kinds or rarities, tiers below 1 and non-positive amounts are dropped;
    // rows for the same resource are summed.
    private fun depotFromRows(raw: Any?): ResourceDepot {
        // A missing or non-list value gives an empty ResourceDepot.
        val rows = raw.asList()
        if (rows.isEmpty()) return ResourceDepot()
        // Insertion order follows the first stored row for each resource; the encoder sorts again
        // when writing.
        val balances = LinkedHashMap<Resource, InfinityValue>(rows.size)
        for (r in rows) {
            val m = r.asMap()
            val kind = ResourceKind.entries.firstOrNull { it.name == (m["k"] as? String) }
                ?: continue
            val rarity = Rarity.entries.firstOrNull { it.name == (m["r"] as? String) }
                ?: continue
            val tier = m["t"].asInt(0)
            // A missing or non-numeric tier reads as 0 and is dropped, along with negative tiers.
            if (tier < 1) continue
            val amount = m["v"].asInfinity()
            // A missing or malformed amount becomes InfinityValue.ZERO through asInfinity's
            // default and is dropped here.
            if (!amount.isPositive) continue
            // The key is built after quality is clamped, so two rows whose qualities clamp to the
            // same value merge into one balance.
            val key = Resource(kind, tier, rarity, QualityScale.clamp(m["q"].asInt(1)))
            // Example: two rows with the same kind, tier, rarity and quality, holding amounts 5
            // and 3, produce a single balance of 8.
            balances[key] = (balances[key] ?: InfinityValue.ZERO) + amount
        }
        return ResourceDepot(balances)
    }

    // Every zone gets an entry; zones missing from the stored map start at 0.0.
    private fun zoneSkillsFromMap(raw: Any?): Map<ResourceZone, ZoneSkill> {
        // Stored keys that are not zone names are ignored, and a non-numeric xp value reads as
        // 0.0.
        val m = raw.asMap()
        return ResourceZone.entries.associateWith { zone ->
            ZoneSkill(zone, m[zone.name].asDouble(0.0))
        }
    }

    // Every activity gets an entry; activities missing from the stored map start at 0.0.
    private fun masteryTracksFromMap(raw: Any?): Map<ActivityId, MasteryTrack> {
        // Stored keys that are not activity names are ignored, and a non-numeric xp value reads as
        // 0.0.
        val m = raw.asMap()
        return ActivityId.entries.associateWith { activity ->
            MasteryTrack(activity, m[activity.name].asDouble(0.0))
        }
    }

    // Stored as { <activityName>: {score, label} }; missing entries get score 0.0 and an empty label.
    private fun highScoresFromMap(raw: Any?): Map<ActivityId, ActivityHighScore> {
        // Every ActivityId gets an entry, matching what characterToMap writes.
        val m = raw.asMap()
        return ActivityId.entries.associateWith { activity ->
            val row = m[activity.name].asMap()
            // A missing or non-map entry becomes an empty map, giving a score of 0.0 and an empty
            // label; a non-string label also reads as empty.
            ActivityHighScore(activity, row["score"].asDouble(0.0), row["label"].asString() ?: "")
        }
    }

    // Schema: { allowedRarities: [Rarity.name…], order: SpendOrder.name }.
    private fun depotSpendPolicyToMap(policy: DepotSpendPolicy): Map<String, Any?> =
        mapOf(
            "allowedRarities" to policy.allowedRarities.map { it.name },
            "order" to policy.order.name,
        )

    // Unknown enum names are dropped; an empty map, a missing rarity list or an
    // unknown order falls back to the given defaults. An empty rarity list is kept.
    private fun depotSpendPolicyFromMap(
        data: Map<String, Any?>,
        defaults: DepotSpendPolicy,
    ): DepotSpendPolicy {
        if (data.isEmpty()) return defaults
        val rawRarities = data["allowedRarities"]
        val rarities =
            if (rawRarities is List<*>) {
                // Example: a list holding one valid rarity name and one unknown string yields a
                // set of just that rarity. A list of only unknown names or non-strings yields an
                // empty set, which is kept and not replaced by the defaults.
                rawRarities.mapNotNull { name ->
                    Rarity.entries.firstOrNull { it.name == name }
                }.toSet()
            } else {
                defaults.allowedRarities
            }
        // A missing or non-string order never equals an enum name, so it falls back to
        // defaults.order.
        val order = SpendOrder.entries.firstOrNull { it.name == data["order"] }
            ?: defaults.order
        return DepotSpendPolicy(allowedRarities = rarities, order = order)
    }

    // Schema: { rarities: [Rarity.name…], maxLevel: Long|null,
    // slots: [EquipmentSlot.name…]|null, maxSubstatRarity: Rarity.name|null }.
    private fun autoScrapFilterToMap(filter: AutoScrapFilter): Map<String, Any?> =
        mapOf(
            "rarities" to filter.rarities.map { it.name },
            "maxLevel" to filter.maxLevel?.toLong(),
            "slots" to filter.slots?.map { it.name },
            "maxSubstatRarity" to filter.maxSubstatRarity?.name,
        )

    // Unknown names are dropped; an empty map gives the default filter and an
    // empty slot list is read as null.
    private fun autoScrapFilterFromMap(data: Map<String, Any?>): AutoScrapFilter {
        // An empty or non-map filter gives the default AutoScrapFilter.
        if (data.isEmpty()) return AutoScrapFilter()
        // A slot list of only unknown names comes out empty and becomes null, the same value that
        // is written when filter.slots is null.
        val slots = (data["slots"] as? List<*>)?.mapNotNull { name ->
            EquipmentSlot.entries.firstOrNull { it.name == name }
        }?.toSet()?.takeIf { it.isNotEmpty() }
        // A missing rarity list gives an empty set. maxLevel is null unless it is stored as a
        // Number, and a fractional number is truncated by toInt.
        return AutoScrapFilter(
            rarities = data["rarities"].asList().mapNotNull { name ->
                Rarity.entries.firstOrNull { it.name == name }
            }.toSet(),
            maxLevel = (data["maxLevel"] as? Number)?.toInt(),
            slots = slots,
            maxSubstatRarity = (data["maxSubstatRarity"] as? String)?.let { name ->
                Rarity.entries.firstOrNull { it.name == name }
            },
        )
    }

    /**
     * unlockedNodeRanks keeps its keys unchanged and widens its ranks to Long; astralStateFromMap
     * reads the ranks back with asInt.
     */
    private fun astralStateToMap(state: AstralState): Map<String, Any> = mapOf(
        "stardust" to state.stardust.toStore(),
        "totalStardustEarned" to state.totalStardustEarned.toStore(),
        "unlockedNodeRanks" to state.unlockedNodeRanks.mapValues { it.value.toLong() },
    )

    /**
     * Core types and slots are written by enum name, and socketedBySlot maps a slot name to a core
     * type name.
     */
    private fun starlightForgeToMap(state: StarlightForgeState): Map<String, Any> = mapOf(
        "coreLevels" to state.coreLevels.entries.associate { it.key.name to it.value.toLong() },
        "socketedBySlot" to state.socketedBySlot.entries.associate { it.key.name to it.value.name },
    )

    // Entries with unknown enum names or non-positive levels are dropped.
    private fun starlightForgeFromMap(data: Map<String, Any?>): StarlightForgeState {
        // An empty or non-map value gives the default StarlightForgeState.
        if (data.isEmpty()) return StarlightForgeState()
        val coreLevels = data["coreLevels"].asMap().mapNotNull { (key, value) ->
            val type = key?.let { StarlightCoreType.entries.firstOrNull { it.name == key } } ?: return@mapNotNull null
            val level = value.asInt(0)
            // Levels of 0 or below, and non-numeric levels that read as 0, are left out of
            // coreLevels.
            if (level > 0) type to level else null
        }.toMap()
        val socketed = data["socketedBySlot"].asMap().mapNotNull { (key, value) ->
            val slot = key?.let { EquipmentSlot.entries.firstOrNull { it.name == key } } ?: return@mapNotNull null
            // A socket whose core type is missing or unknown is dropped, leaving that slot out of
            // socketedBySlot.
            val type = (value as? String)?.let { name -> StarlightCoreType.entries.firstOrNull { it.name == name } }
                ?: return@mapNotNull null
            slot to type
        }.toMap()
        return StarlightForgeState(coreLevels = coreLevels, socketedBySlot = socketed)
    }

    /**
     * An empty map returns the defaults. Otherwise each missing stardust total falls back to its
     * default value.
     */
    private fun astralStateFromMap(data: Map<String, Any?>): AstralState {
        val defaults = AstralState()
        if (data.isEmpty()) return defaults
        // Ranks that are not numbers read as 0 and are filtered out together with negative ranks,
        // so only ranks above 0 survive.
        return AstralState(
            stardust = data["stardust"].asInfinity(defaults.stardust),
            totalStardustEarned = data["totalStardustEarned"].asInfinity(defaults.totalStardustEarned),
            unlockedNodeRanks = data["unlockedNodeRanks"].asMap()
                .mapValues { (_, value) -> value.asInt(0) }
                .filterValues { it > 0 },
        )
    }

    /**
     * The listed item is nested through itemToMap, so it follows the same rules as inventory items
     * when decoded.
     */
    private fun listingToMap(listing: PlayerListing): Map<String, Any> = mapOf(
        "id" to listing.id,
        "item" to itemToMap(listing.item),
        "priceGold" to listing.priceGold.toStore(),
        "listedAtEpochMs" to listing.listedAtEpochMs,
    )

    /**
     * Returns null when the item does not parse or the id is not a string, and bankFromMap drops
     * those listings. A missing price reads as InfinityValue.ZERO and a missing listing time as 0.
     */
    private fun listingFromMap(data: Map<String, Any?>): PlayerListing? {
        val item = itemFromMap(data["item"].asMap()) ?: return null
        val id = data["id"] as? String ?: return null
        return PlayerListing(
            id = id,
            item = item,
            priceGold = data["priceGold"].asInfinity(),
            listedAtEpochMs = data["listedAtEpochMs"].asLong(0L),
        )
    }

    /**
     * Values are written as they are, with level as an Int and exp and gold as {m, e} maps.
     */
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

    /**
     * The acquired node id sets are written as lists, and talentStateFromMap turns them back into
     * sets.
     */
    private fun talentStateToMap(state: TalentState): Map<String, Any?> = mapOf(
        "seed" to state.seed,
        "acquiredNodeIds" to state.acquiredNodeIds.toList(),
        "blackHoleNodeId" to state.blackHoleNodeId,
        "expansion" to state.expansion,
        "pointsSpent" to state.pointsSpent.toLong(),
        "pastUniverses" to state.pastUniverses.map { u ->
            mapOf("seed" to u.seed, "acquiredNodeIds" to u.acquiredNodeIds.toList())
        },
    )

    /**
     * Node levels are widened to Long and the stance is written by enum name.
     */
    private fun talentTreeStateToMap(state: TalentTreeState): Map<String, Any> = mapOf(
        "nodeLevels" to state.nodeLevels.mapValues { it.value.toLong() },
        "activeStance" to state.activeStance.name,
    )

    private fun talentTreeStateFromMap(data: Map<String, Any?>): TalentTreeState {
        val nodeLevels = data["nodeLevels"].asMap().mapNotNull { (id, value) ->
            val level = (value as? Number)?.toInt()?.takeIf { it > 0 } ?: return@mapNotNull null
            id to level
        }.toMap()
        // A missing or unknown stance name falls back to ActiveStance.NONE.
        val stance = (data["activeStance"] as? String)
            ?.let { name -> ActiveStance.entries.firstOrNull { it.name == name } }
            ?: ActiveStance.NONE
        return TalentTreeState(nodeLevels = nodeLevels, activeStance = stance)
    }

    /** Converts a [PlayerProfileState] to and from the map form used for remote storage. */

    /** Reconstructs a fully-healed [PlayerProfileState] from a character document
     *  ([data]) plus the account-scoped bank fields read through [bankFromMap].
     *
     *  Field layering: character state is applied first over a default baseline, then the
     *  account bank is applied on top, then [healCurrencyInvariant] runs. */
    fun fromMap(data: Map<String, Any?>?, nowEpochMs: Long = System.currentTimeMillis()): PlayerProfileState {
        // Null or empty data gives a fresh PlayerProfileState without decoding anything.
        if (data.isNullOrEmpty()) return PlayerProfileState()
        // The roster, the character and the account are all read from the same flat map that toMap
        // produces.
        val roster = rosterFromMap(data)
        // Without a stored `activeCharacterId` the profile falls back to character "c1".
        val activeId = (data["activeCharacterId"] as? String) ?: "c1"
        // activeId is used only when the stored characterId is missing, so the profile's active id
        // follows characterId whenever both are present.
        val character: CharacterState = characterFromMap(data, activeId, nowEpochMs)
        // bankFromMap returns AccountState() only when data is empty, which was already ruled out
        // above, so here every account field is decoded or defaulted field by field.
        val account: AccountState = bankFromMap(data)
        val base = PlayerProfileState(
            activeCharacterId = character.id,
            // Empty roster (fresh / legacy profile) shows at least the active character.
            roster = roster.ifEmpty { listOf(character.toSummary()) }
        )
        // The account layer carries both the currency balances and characterStatistics, so
        // healCurrencyInvariant has to run after account.applyTo to compare the decoded values.
        return healCurrencyInvariant(account.applyTo(character.applyTo(base)))
    }

    /**
     * Null data or a non-list roster gives an empty list. Rows without a string id are dropped,
     * and the other fields default to the name "Hero", level 1, stage 1 and creation time 0.
     */
    fun rosterFromMap(data: Map<String, Any?>?): List<CharacterSummary> =
        data?.get("roster").asList().mapNotNull { raw ->
            val m = raw.asMap()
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
     * secondaryBaseStat is written as null when absent. itemFromMap then gets null back from
     * statValueFromMap and leaves backfilling to ItemGenerationEngine.ensureSecondaryBaseStat.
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

    /**
     * extraStatId is written as null when absent, and statValueFromMap reads a missing or unknown
     * name back as null.
     */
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

    /**
     * substatFromMap needs both statId and rarity to be known enum names and drops the substat
     * otherwise.
     */
    private fun substatToMap(s: Substat): Map<String, Any?> = mapOf(
        "statId" to s.statId.name,
        "rarity" to s.rarity.name,
        "rollVariance" to s.rollVariance,
        "qualityVariance" to s.qualityVariance,
        "substatLevel" to s.substatLevel.toLong(),
        "locked" to s.locked,
        "extraStatId" to s.extraStatId?.name,
    )

    /**
     * modFromMap falls back to the modId's displayName and description when name or description is
     * missing.
     */
    private fun modToMap(mod: EquipmentMod): Map<String, Any?> = mapOf(
        "modId" to mod.modId.name,
        "name" to mod.name,
        "description" to mod.description,
    )

    /**
     * Bonus effects are nested lists, and setDefinitionFromMap drops any effect whose threshold is
     * unknown.
     */
    private fun setDefinitionToMap(set: SetDefinition): Map<String, Any?> = mapOf(
        "id" to set.id,
        "name" to set.name,
        "description" to set.description,
        "bonusEffects" to set.bonusEffects.map { setBonusEffectToMap(it) },
    )

    /**
     * statBonusMap is written keyed by enum name and decoded through statKeyedMap, which drops
     * unknown names.
     */
    private fun setBonusEffectToMap(effect: SetBonusEffect): Map<String, Any?> = mapOf(
        "threshold" to effect.threshold.name,
        "statBonusMap" to effect.statBonusMap.mapKeys { it.key.name },
        "bossDamageBonusPct" to effect.bossDamageBonusPct,
        "goldXpBonusPct" to effect.goldXpBonusPct,
        "description" to effect.description,
    )

    /**
     * A null coreType, modCore or starCore is written as null and read back as null by enumOrNull.
     */
    private fun socketToMap(s: AetherCoreSocket): Map<String, Any?> = mapOf(
        "socketIndex" to s.socketIndex.toLong(),
        "isUnlocked" to s.isUnlocked,
        "coreType" to s.coreType?.name,
        "coreTier" to s.coreTier.toLong(),
        "modCore" to s.modCore?.name,
        "starCore" to s.starCore?.name,
    )

    private fun ascensionStateToMap(a: AscensionState): Map<String, Any?> = mapOf(
        "ascensionTier" to a.ascensionTier.toLong(),
        "totalCrystalsEarned" to a.totalCrystalsEarned.toStore(),
        "perkLevels" to a.perkLevels.mapKeys { it.key.name }.mapValues { it.value.toLong() },
    )

    /**
     * lootDropsByRarity is keyed by rarity name; characterStatisticsFromMap overlays it onto the
     * default map, keeping default entries for rarities that are missing.
     */
    private fun characterStatisticsToMap(stats: CharacterStatistics): Map<String, Any?> = mapOf(
        "lifetimeGoldEarned" to stats.lifetimeGoldEarned.toStore(),
        "lifetimeShardsEarned" to stats.lifetimeShardsEarned.toStore(),
        "lifetimeTransmuteGemsEarned" to stats.lifetimeTransmuteGemsEarned.toStore(),
        "lifetimeAstralCrystalsEarned" to stats.lifetimeAstralCrystalsEarned.toStore(),
        "totalLootDropsCount" to stats.totalLootDropsCount,
        "lootDropsByRarity" to stats.lootDropsByRarity.mapKeys { it.key.name },
    )

    /**
     * Decodes one character from loosely typed data. Each field falls back to the matching value
     * of a default CharacterState when it is missing or of the wrong type, and a few fields also
     * accept older key names or a nested ascensionState map.
     */
    fun characterFromMap(
        data: Map<String, Any?>?,
        fallbackId: String,
        nowEpochMs: Long
    ): CharacterState {
        // Null or empty data gives a default character carrying only fallbackId.
        if (data == null || data.isEmpty()) return CharacterState(id = fallbackId)
        // Supplies every default used below, so the decoded character matches a new one on any
        // field the data lacks.
        val fallback = CharacterState()

        // Some characters nest their ascension fields under "ascensionState" instead of
        // top-level. Read from whichever location.
        val legacyAscensionState = data["ascensionState"].asMap()

        // A missing or non-string characterId falls back to the id passed in by the caller.
        val characterId = data["characterId"] as? String ?: fallbackId
        val characterName = data["characterName"] as? String ?: fallback.name
        val createdAtEpochMs = data["createdAtEpochMs"].asLong(fallback.createdAtEpochMs)

        val stats = characterStatsFromMap(data["playerStats"].asMap())
        // Universal: falls back to the `inventory` key when `inventoryItems` is absent.
        val inventoryRaw = data["inventoryItems"] ?: data["inventory"]
        // Universal: drop individual rows that fail to parse rather than failing the whole load.
        val inventory = inventoryRaw.asList().mapNotNull { itemFromMap(it.asMap()) }
        val maxInventoryCapacity = data["maxInventoryCapacity"].asInt(fallback.maxInventoryCapacity)
        // Slots are rebuilt from the item list plus the slot-to-id map, so an item that fails to
        // parse leaves every slot it filled empty.
        val equippedItems = equippedSlotsFromMap(data["equippedItems"], data["equippedSlotAssignments"])

        // Universal: stats are keyed by GameStatId name, missing keys keep their default,
        // unknown keys are dropped.
        val aggregateStats: Map<GameStatId, Double> = run {
            val raw = data["aggregateStats"].asMap()
            if (raw.isEmpty()) {
                fallback.aggregateStats.statRatings
            } else {
                fallback.aggregateStats.statRatings.toMutableMap().apply {
                    for ((statName, value) in raw) {
                        val statId = GameStatId.values().firstOrNull { it.name == statName } ?: continue
                        // A non-numeric stored value becomes 0.0 through asDouble's default
                        // instead of keeping the default rating. Unknown stat names are skipped.
                        put(statId, value.asDouble())
                    }
                }
            }
        }
        // Follows the same overlay rules as aggregateStats: an empty map keeps the defaults, and
        // stored entries replace matching default entries.
        val equippedPowerPoints: Map<GameStatId, Double> = run {
            val raw = data["equippedPowerPoints"].asMap()
            if (raw.isEmpty()) {
                fallback.equippedPowerPoints.powerPointMap
            } else {
                fallback.equippedPowerPoints.powerPointMap.toMutableMap().apply {
                    for ((statName, value) in raw) {
                        val statId = GameStatId.values().firstOrNull { it.name == statName } ?: continue
                        put(statId, value.asDouble())
                    }
                }
            }
        }

        val talentState = talentStateFromMap(data["talentState"].asMap())
        val talentTreeState = talentTreeStateFromMap(data["talentTreeState"].asMap())
        val starlightForgeState = starlightForgeFromMap(data["starlightForge"].asMap())
        // Lookup order is the top-level key, then ascensionState.ascensionTier, then the default.
        // A non-numeric top-level value also falls through to the nested one.
        val ascensionTier = data["ascensionTier"].asInt(
            legacyAscensionState["ascensionTier"].asInt(fallback.ascensionTier)
        )
        val perkLevels: Map<GameStatId, Int> = run {
            // Universal: perk levels may also be nested under ascensionState.
            val raw = (data["perkLevels"] ?: legacyAscensionState["perkLevels"]).asMap()
            // The elvis operator above tests only for null, so a top-level perkLevels that exists
            // but is not a map reads as empty and the nested copy is not consulted.
            if (raw.isEmpty()) {
                fallback.perkLevels
            } else {
                fallback.perkLevels.toMutableMap().apply {
                    for ((statName, lvl) in raw) {
                        val statId = GameStatId.values().firstOrNull { it.name == statName } ?: continue
                        // A non-numeric level is stored as 0, not as the default perk level.
                        put(statId, lvl.asInt(0))
                    }
                }
            }
        }
        val playerMaxStage = data["playerMaxStage"].asInt(fallback.playerMaxStage)
        // Example: a stored playerMaxStage of 40 with no lifetimeMaxStage key gives 40, unless the
        // default lifetime stage is higher.
        val lifetimeMaxStage = data["lifetimeMaxStage"].asInt(
            maxOf(data["playerMaxStage"].asInt(fallback.playerMaxStage), fallback.lifetimeMaxStage)
        )
        // Reads the equippedSkills key when equippedShrines is absent, and drops non-string ids.
        val equippedShrineIds = (data["equippedShrines"] ?: data["equippedSkills"]).asList().mapNotNull { it as? String }
        val equippedRelicIds = data["equippedRelics"].asList().mapNotNull { it as? String }
        // A missing or empty pet list becomes ["CYBER_PUP"], so every decoded character has at
        // least one unlocked pet.
        val unlockedPetIds = data["unlockedPets"].asList().mapNotNull { it as? String }.ifEmpty { listOf("CYBER_PUP") }
        val equippedPetId = data["equippedPetId"] as? String
        val activityHighScores = highScoresFromMap(data["activityHighScores"])
        // Appearance maps are read from the top level of the same data map.
        val appearance = appearanceFromMap(data)
        // nowEpochMs is passed through so buff restoration uses the same clock as the rest of the
        // load.
        val activeBuffs = buffsFromRows(data["activeBuffs"], nowEpochMs)

        return CharacterState(
            id = characterId,
            name = characterName,
            createdAtEpochMs = createdAtEpochMs,
            playerStats = stats,
            inventoryItems = inventory,
            maxInventoryCapacity = maxInventoryCapacity,
            equippedSlots = equippedItems,
            aggregateStats = EquippedStatsAggregate(aggregateStats),
            equippedPowerPoints = EquippedPowerPoints(equippedPowerPoints),
            talentState = talentState,
            talentTreeState = talentTreeState,
            starlightForge = starlightForgeState,
            ascensionTier = ascensionTier,
            perkLevels = perkLevels,
            playerMaxStage = playerMaxStage,
            lifetimeMaxStage = lifetimeMaxStage,
            equippedShrines = equippedShrineIds,
            equippedRelics = equippedRelicIds,
            unlockedPets = unlockedPetIds,
            equippedPetId = equippedPetId,
            activityHighScores = activityHighScores,
            appearance = appearance,
            activeBuffs = activeBuffs
        )
    }

    /**
     * Non-string values in either map are dropped, so a partly corrupted map keeps its valid
     * entries.
     */
    private fun appearanceFromMap(data: Map<String, Any?>): CharacterAppearance {
        val parts = data["appearanceParts"].asMap()
            .mapNotNull { (k, v) -> (v as? String)?.let { k to it } }
            .toMap()
        val colors = data["appearanceColors"].asMap()
            .mapNotNull { (k, v) -> (v as? String)?.let { k to it } }
            .toMap()
        return if (parts.isEmpty() && colors.isEmpty()) CharacterAppearance.DEFAULT
        else CharacterAppearance(parts, colors)
    }

    /**
     * Decodes account-wide fields. Each falls back to the matching AccountState() value when
     * missing or of the wrong type, and null or empty data returns AccountState() as a whole.
     */
    fun bankFromMap(data: Map<String, Any?>?): AccountState {
        if (data.isNullOrEmpty()) return AccountState()
        val default = AccountState()
        // Reads the bankItems key when bankEquipment is absent, and drops items that fail
        // itemFromMap.
        val bank = (data["bankEquipment"] ?: data["bankItems"]).asList().mapNotNull { itemFromMap(it.asMap()) }
        val bankCapacity = data["maxBankCapacity"].asInt(default.maxBankCapacity)
        // Balances accept the {m, e} form, plain numbers or strings through asInfinity, and use
        // the account default otherwise.
        val bankGold = data["goldBalance"].asInfinity(default.goldBalance)
        val bankShards = data["shardBalance"].asInfinity(default.shardBalance)
        val bankGems = data["transmuteGemsBalance"].asInfinity(default.transmuteGemsBalance)
        val bankCrystals = data["crystalBalance"].asInfinity(default.crystalBalance)
        val bankStats = characterStatisticsFromMap(data["characterStatistics"].asMap())
        // Falls back to the total nested in ascensionState.
        val bankTotalCrystalsEarned = data["totalCrystalsEarned"].asInfinity(
            data["ascensionState"].asMap()["totalCrystalsEarned"].asInfinity(default.totalCrystalsEarned),
        )
        val bankRarite = data["rariteBalance"].asInfinity(default.rariteBalance)
        val bankEpicite = data["epiciteBalance"].asInfinity(default.epiciteBalance)
        val bankLegone = data["legoneBalance"].asInfinity(default.legoneBalance)
        val bankPristone = data["pristoneBalance"].asInfinity(default.pristoneBalance)
        // Unknown mod ids are dropped and non-numeric counts read as 0. modCores below follows the
        // same rules.
        val bankModFragments = data["modFragments"].asMap()
            .mapNotNull { (id, v) ->
                EquipmentModId.entries.find { it.name == id }?.let { it to v.asInt(0) }
            }.toMap()
        val bankModCores = data["modCores"].asMap()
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
        // Collectible ids stay as stored string keys, and non-numeric counts read as 0.
        val bankCollectibles = data["collectibles"].asMap().mapValues { (_, v) -> v.asLong(0L) }
        val bankShinyCollectibles = data["shinyCollectibles"].asMap().mapValues { (_, v) -> v.asLong(0L) }
        // These flags are taken only when stored as real Booleans; any other type uses the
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
        val bankSeenUnlockNotes = data["seenUnlockNotes"].asList()
            .mapNotNull { it as? String }
        val bankIdleBalanceSeconds =
            data["idleBalanceSeconds"].asLong(default.idleBalanceSeconds)
        val bankLastActiveEpochMs =
            data["lastActiveEpochMs"].asLong(default.lastActiveEpochMs)
        val bankDailyFreeIdleGrantedEpochDay =
            data["dailyFreeIdleGrantedEpochDay"].asLong(default.dailyFreeIdleGrantedEpochDay)
        // Guild text fields are taken only when they are strings, otherwise the account default
        // applies.
        val bankGuildId = data["guildId"] as? String ?: default.guildId
        val bankGuildName = data["guildName"] as? String ?: default.guildName
        val bankGuildTag = data["guildTag"] as? String ?: default.guildTag
        val bankGuildRank = data["guildRank"] as? String ?: default.guildRank
        val bankGuildContributionPoints =
            data["guildContributionPoints"].asDouble(default.guildContributionPoints)
        val bankActiveListingsCount =
            data["activeListingsCount"].asInt(default.activeListingsCount)
        val bankMarketplaceSalesGoldEarned = data["marketplaceSalesGoldEarned"].asInfinity(
            default.marketplaceSalesGoldEarned,
        )
        // Listings that fail listingFromMap are dropped without affecting activeListingsCount,
        // which is read separately above.
        val bankActiveListings =
            data["activeListings"].asList().mapNotNull { listingFromMap(it.asMap()) }
        return AccountState(
            bankEquipment = bank,
            maxBankCapacity = bankCapacity,
            goldBalance = bankGold,
            shardBalance = bankShards,
            transmuteGemsBalance = bankGems,
            crystalBalance = bankCrystals,
            characterStatistics = bankStats,
            totalCrystalsEarned = bankTotalCrystalsEarned,
            rariteBalance = bankRarite,
            epiciteBalance = bankEpicite,
            legoneBalance = bankLegone,
            pristoneBalance = bankPristone,
            modFragments = bankModFragments,
            modCores = bankModCores,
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
            guildTag = bankGuildTag,
            guildRank = bankGuildRank,
            guildContributionPoints = bankGuildContributionPoints,
            activeListingsCount = bankActiveListingsCount,
            marketplaceSalesGoldEarned = bankMarketplaceSalesGoldEarned,
            activeListings = bankActiveListings,
        )
    }

    // Raises lifetime earned totals so they are never below the current balances.
    internal fun healCurrencyInvariant(p: PlayerProfileState): PlayerProfileState {
        // Example: a goldBalance of 500 with lifetimeGoldEarned of 300 raises lifetimeGoldEarned
        // to 500, while a lifetime value of 800 stays 800. The other three currencies follow the
        // same rule with their own balances.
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
        // Returns the same profile instance when no total was raised, and copies it only when a
        // value changed.
        return if (healed == cs) p else p.copy(characterStatistics = healed)
    }

    /**
     * An empty map gives default stats. Otherwise each field that is missing or non-numeric keeps
     * its CharacterStats default, and exp and gold accept any form asInfinity reads.
     */
    private fun characterStatsFromMap(data: Map<String, Any?>): CharacterStats {
        val d = CharacterStats()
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

    /**
     * An empty map gives the default TalentState. Otherwise seed, expansion and pointsSpent fall
     * back to their defaults, and node ids that are not strings are dropped from each set.
     */
    private fun talentStateFromMap(data: Map<String, Any?>): TalentState {
        val d = TalentState()
        if (data.isEmpty()) return d
        val seed = asLong(data["seed"], d.seed)
        val acquired = asList(data["acquiredNodeIds"]).mapNotNull { it as? String }.toSet()
        // A missing blackHoleNodeId reads as null rather than as the default.
        val blackHole = asString(data["blackHoleNodeId"])
        val expansion = asDouble(data["expansion"], d.expansion)
        val spent = asInt(data["pointsSpent"], d.pointsSpent)
        val past = asList(data["pastUniverses"]).mapNotNull { raw ->
            val m = asMap(raw)
            // A past universe is dropped only when its seed key is missing or null. Example: a
            // stored seed of 0 is kept as 0, and a non-numeric seed is also kept as 0 because the
            // key is present.
            val s = asLong(m["seed"], 0L).takeIf { it != 0L || m["seed"] != null } ?: return@mapNotNull null
            UniverseRun(
                seed = s,
                acquiredNodeIds = asList(m["acquiredNodeIds"]).mapNotNull { it as? String }.toSet(),
            )
        }
        return TalentState(seed, acquired, blackHole, expansion, spent, past)
    }

    /**
     * Items are indexed by id. When two stored items share an id, associateBy keeps the later one,
     * and every slot naming that id gets it.
     */
    private fun equippedSlotsFromMap(itemsRaw: Any?, assignmentsRaw: Any?): Map<EquipmentSlot, EquipmentItem?> {
        val items = asList(itemsRaw).mapNotNull { itemFromMap(asMap(it)) }.associateBy { it.id }
        val assignments = asMap(assignmentsRaw)
        return EquipmentSlot.entries.associateWith { slot ->
            val itemId = asString(assignments[slot.name])
            // The EMPTY_SLOT sentinel, a missing id and an id with no parsed item all leave the
            // slot null.
            if (itemId.isNullOrEmpty()) null else items[itemId]
        }
    }

    /**
     * Returns null unless the item has a string id, a known primarySlot and rarity, and a
     * parseable primaryBaseStat. Callers drop null items.
     */
    private fun itemFromMap(data: Map<String, Any?>): EquipmentItem? {
        if (data.isEmpty()) return null
        val id = asString(data["id"]) ?: return null
        val primarySlot = (data["primarySlot"] as? String)
            ?.let { n -> EquipmentSlot.entries.firstOrNull { it.name == n } } ?: return null
        val rarity = (data["rarity"] as? String)
            ?.let { n -> Rarity.entries.firstOrNull { it.name == n } } ?: return null
        // A primary base stat whose statId is missing or unknown rejects the whole item.
        val primaryBase = statValueFromMap(asMap(data["primaryBaseStat"])) ?: return null
        // An item with no stored occupied slots occupies just its primary slot.
        val occupiedSlots = asList(data["occupiedSlots"]).mapNotNull { raw ->
            (raw as? String)?.let { n -> EquipmentSlot.entries.firstOrNull { it.name == n } }
        }.let { if (it.isEmpty()) listOf(primarySlot) else it }
        // Defaults for missing fields: the name becomes the id, baseLevel 1, enhancementLevel 0,
        // maxEnhancementLevel 1000 and rollVariance 1.0. Sockets are never dropped because
        // socketFromMap always returns a value.
        val item = EquipmentItem(
            id = id,
            name = asString(data["name"]) ?: id,
            primarySlot = primarySlot,
            occupiedSlots = occupiedSlots,
            rarity = rarity,
            baseLevel = asInt(data["baseLevel"], 1),
            enhancementLevel = asInt(data["enhancementLevel"], 0),
            maxEnhancementLevel = asInt(data["maxEnhancementLevel"], 1000),
            primaryBaseStat = primaryBase,
            secondaryBaseStat = statValueFromMap(asMap(data["secondaryBaseStat"])),
            substats = asList(data["substats"]).mapNotNull { substatFromMap(asMap(it)) },
            mods = asList(data["mods"]).mapNotNull { modFromMap(asMap(it)) },
            setPieces = asList(data["setPieces"]).mapNotNull { setDefinitionFromMap(asMap(it)) },
            sockets = asList(data["sockets"]).map { socketFromMap(asMap(it)) },
            rollVariance = asDouble(data["rollVariance"], 1.0),
            isLocked = data["isLocked"] as? Boolean ?: false,
            symbioticUnlockedLevel = asInt(data["symbioticUnlockedLevel"], 0),
        )
        // Backfill a missing secondary base stat on stored items.
        return ItemGenerationEngine.ensureSecondaryBaseStat(item)
    }

    /**
     * Returns null when statId is missing or unknown. Other numbers default to 0.0, except
     * variance, which defaults to 1.0.
     */
    private fun statValueFromMap(data: Map<String, Any?>): StatValue? {
        val statId = (data["statId"] as? String)
            ?.let { n -> GameStatId.entries.firstOrNull { it.name == n } } ?: return null
        return StatValue(
            statId = statId,
            rawRating = asDouble(data["rawRating"]),
            powerPoints = asDouble(data["powerPoints"]),
            dpsContribution = asDouble(data["dpsContribution"]),
            dpsMitigatedContribution = asDouble(data["dpsMitigatedContribution"]),
            yieldPercentageBonus = asDouble(data["yieldPercentageBonus"]),
            variance = asDouble(data["variance"], 1.0),
            extraStatId = (data["extraStatId"] as? String)
                ?.let { n -> GameStatId.entries.firstOrNull { it.name == n } },
        )
    }

    /**
     * Variances default to 1.0, substatLevel to 0 and locked to false.
     */
    private fun substatFromMap(data: Map<String, Any?>): Substat? {
        val statId = (data["statId"] as? String)
            ?.let { n -> GameStatId.entries.firstOrNull { it.name == n } } ?: return null
        val rarity = (data["rarity"] as? String)
            ?.let { n -> Rarity.entries.firstOrNull { it.name == n } } ?: return null
        return Substat(
            statId = statId,
            rarity = rarity,
            rollVariance = asDouble(data["rollVariance"], 1.0),
            qualityVariance = asDouble(data["qualityVariance"], 1.0),
            substatLevel = asInt(data["substatLevel"], 0),
            locked = data["locked"] as? Boolean ?: false,
            extraStatId = (data["extraStatId"] as? String)
                ?.let { n -> GameStatId.entries.firstOrNull { it.name == n } },
        )
    }

    /**
     * An unknown modId drops the mod. Name and description fall back to the enum's own text.
     */
    private fun modFromMap(data: Map<String, Any?>): EquipmentMod? {
        val modId = (data["modId"] as? String)
            ?.let { n -> EquipmentModId.entries.firstOrNull { it.name == n } } ?: return null
        return EquipmentMod(
            modId = modId,
            name = asString(data["name"]) ?: modId.displayName,
            description = asString(data["description"]) ?: modId.description,
        )
    }

    /**
     * Converts loosely typed stored maps and values into set, socket, ascension and
     * statistics models, and handles enum-keyed maps.
     */

    /** Set definition; returns null when the entry has no `id`. */
    private fun setDefinitionFromMap(m: Map<String, Any?>): SetDefinition? {
        // The set name falls back to its id and the description to an empty string. Effects with
        // an unknown threshold are dropped.
        val id = asString(m["id"]) ?: return null
        return SetDefinition(
            id = id,
            name = asString(m["name"]) ?: id,
            description = asString(m["description"]) ?: "",
            bonusEffects = asList(m["bonusEffects"]).mapNotNull { setBonusEffectFromMap(asMap(it)) },
        )
    }

    /**
     * One set tier. [statBonusMap] is a flat nested map (`{"STAT": value, …}`) keyed by
     * stat enum name; missing/unknown keys are tolerated. `bossDamageBonusPct` /
     * `goldXpBonusPct` are flat scalars that default to 0 when absent.
     */
    private fun setBonusEffectFromMap(m: Map<String, Any?>): SetBonusEffect? {
        // An unknown threshold drops this effect; the bonus percentages default to 0.0.
        val threshold = enumOrNull<SetThreshold>(m["threshold"]) ?: return null
        return SetBonusEffect(
            threshold = threshold,
            statBonusMap = statKeyedMap<GameStatId, Double>(m["statBonusMap"]) { asDouble(it) },
            bossDamageBonusPct = asDouble(m["bossDamageBonusPct"]),
            goldXpBonusPct = asDouble(m["goldXpBonusPct"]),
            description = asString(m["description"]) ?: "",
        )
    }

    /** Build an overlay of stored enum-keyed entries onto a default map. */
    private inline fun <reified K : Enum<K>, V> overlay(
        defaults: Map<K, V>,
        raw: Any?,
        valueOf: (Any?) -> V,
    ): Map<K, V> {
        // Example: defaults {A: 1, B: 2} overlaid with stored {"B": 5, "Z": 9}, where Z is not an
        // enum name, give {A: 1, B: 5}.
        val stored = asMap(raw)
        // An empty or non-map stored value returns the defaults map itself, not a copy.
        if (stored.isEmpty()) return defaults
        val overlay = defaults.toMutableMap()
        for ((key, value) in stored) {
            val enumKey = enumOrNull<K>(key) ?: continue
            overlay[enumKey] = valueOf(value)
        }
        return overlay
    }

    /**
     * Build a fresh enum-keyed map straight from a flat nested map (no defaults overlay).
     */
    private inline fun <reified K : Enum<K>, V> statKeyedMap(
        raw: Any?,
        valueOf: (Any?) -> V,
    ): Map<K, V> {
        // Unlike overlay, entries missing from storage are simply absent, and an empty or non-map
        // value gives an empty map.
        val stored = asMap(raw)
        if (stored.isEmpty()) return emptyMap()
        val result = LinkedHashMap<K, V>(stored.size)
        for ((key, value) in stored) {
            val enumKey = enumOrNull<K>(key) ?: continue
            result[enumKey] = valueOf(value)
        }
        return result
    }

    /**
     * Never returns null. A missing index reads as 0, isUnlocked defaults to true, coreTier to 1,
     * and unknown core names become null.
     */
    private fun socketFromMap(m: Map<String, Any?>): AetherCoreSocket =
        AetherCoreSocket(
            socketIndex = asInt(m["socketIndex"]),
            isUnlocked = (m["isUnlocked"] as? Boolean) ?: true,
            coreType = enumOrNull<AetherCoreType>(m["coreType"]),
            coreTier = asInt(m["coreTier"], 1),
            modCore = enumOrNull<EquipmentModId>(m["modCore"]),
            starCore = enumOrNull<StarlightCoreType>(m["starCore"]),
        )

    private fun ascensionStateFromMap(m: Map<String, Any?>): AscensionState {
        val defaults = AscensionState()
        if (m.isEmpty()) return defaults
        return AscensionState(
            ascensionTier = asInt(m["ascensionTier"], defaults.ascensionTier),
            totalCrystalsEarned = asInfinity(m["totalCrystalsEarned"], defaults.totalCrystalsEarned),
            perkLevels = overlay(defaults.perkLevels, m["perkLevels"]) { asInt(it, 0) },
        )
    }

    /**
     * An empty map gives the defaults. Otherwise each lifetime total and the drop count keep their
     * default when missing, and loot counts are overlaid onto the default rarity map.
     */
    private fun characterStatisticsFromMap(m: Map<String, Any?>): CharacterStatistics {
        val d = CharacterStatistics()
        if (m.isEmpty()) return d
        return CharacterStatistics(
            lifetimeGoldEarned = asInfinity(m["lifetimeGoldEarned"], d.lifetimeGoldEarned),
            lifetimeShardsEarned = asInfinity(m["lifetimeShardsEarned"], d.lifetimeShardsEarned),
            lifetimeTransmuteGemsEarned = asInfinity(
                m["lifetimeTransmuteGemsEarned"],
                d.lifetimeTransmuteGemsEarned,
            ),
            lifetimeAstralCrystalsEarned = asInfinity(
                m["lifetimeAstralCrystalsEarned"],
                d.lifetimeAstralCrystalsEarned,
            ),
            totalLootDropsCount = asLong(m["totalLootDropsCount"], d.totalLootDropsCount),
            lootDropsByRarity = overlay(d.lootDropsByRarity, m["lootDropsByRarity"]) { asLong(it, 0L) },
        )
    }

    // ────────────────────────────── primitive coercion ──────────────────────────────

    /** Resolve a stored enum name back to its constant, or null if not a string or unknown. */
    private inline fun <reified T : Enum<T>> enumOrNull(raw: Any?): T? {
        // Names must match exactly, including case. A non-string value returns null without
        // searching.
        val name = raw as? String ?: return null
        return enumValues<T>().find { it.name == name }
    }

    private fun asString(v: Any?): String? = v as? String

    /**
     * Only boxed Numbers convert, and toLong truncates fractions. A numeric string such as "5" is
     * not parsed and gives the default.
     */
    private fun asLong(v: Any?, default: Long = 0L): Long = (v as? Number)?.toLong() ?: default

    private fun asInt(v: Any?, default: Int = 0): Int = (v as? Number)?.toInt() ?: default

    /**
     * Only Numbers convert, so a missing value, a string or a Boolean all give the default.
     */
    private fun asDouble(v: Any?, default: Double = 0.0): Double = (v as? Number)?.toDouble() ?: default

    /** Stores an [InfinityValue] as a `{m, e}` map. */
    private fun toStore(value: InfinityValue): Map<String, Any> =
        mapOf("m" to value.mantissa, "e" to value.exponent)

    /**
     * Reconstruct an [InfinityValue] from the storage map. A bare `Number` goes through
     * [InfinityValue.of] and a `String` through [InfinityValue.parse].
     */
    private fun asInfinity(v: Any?, default: InfinityValue = InfinityValue.ZERO): InfinityValue =
        when (v) {
            is Map<*, *> -> {
                // Both parts must be numbers. A map missing m or e, or holding a non-number in
                // either, gives the default instead of a partial value.
                val mantissa = (v["m"] as? Number)?.toDouble()
                val exponent = (v["e"] as? Number)?.toLong()
                if (mantissa != null && exponent != null) InfinityValue.of(mantissa, exponent) else default
            }
            is Number -> InfinityValue.of(v.toDouble())
            is String -> InfinityValue.parse(v)
            else -> default
        }

    /**
     * Entries with non-string keys are dropped and the rest are copied into a new map, so callers
     * can index it by String.
     */
    private fun asMap(v: Any?): Map<String, Any?> = (v as? Map<*, *>)?.entries
        ?.mapNotNull { (k, value) -> (k as? String)?.let { it to value } }
        ?.toMap()
        ?: emptyMap()

    /**
     * Any List is accepted whatever its element type, and every other value, including null,
     * becomes an empty list.
     */
    @Suppress("UNCHECKED_CAST")
    private fun asList(v: Any?): List<Any?> = (v as? List<Any?>) ?: emptyList()

    // Extension forms of the coercions above, as the encoders and decoders call them.
    @JvmName("asStringExt") private fun Any?.asString(): String? = asString(this)
    /**
     * Each JvmName is needed because an extension on Any? compiles to the same JVM signature as
     * the same-named private function taking Any?, which would otherwise clash.
     */
    @JvmName("asLongExt") private fun Any?.asLong(default: Long = 0L): Long = asLong(this, default)
    @JvmName("asIntExt") private fun Any?.asInt(default: Int = 0): Int = asInt(this, default)
    @JvmName("asDoubleExt") private fun Any?.asDouble(default: Double = 0.0): Double = asDouble(this, default)
    @JvmName("asMapExt") private fun Any?.asMap(): Map<String, Any?> = asMap(this)
    @JvmName("asListExt") private fun Any?.asList(): List<Any?> = asList(this)
    @JvmName("asInfinityExt") private fun Any?.asInfinity(default: InfinityValue = InfinityValue.ZERO): InfinityValue = asInfinity(this, default)
    /**
     * Gets its own JvmName for the same reason: InfinityValue.toStore() and toStore(value:
     * InfinityValue) compile to one JVM signature.
     */
    @JvmName("toStoreExt") private fun InfinityValue.toStore(): Map<String, Any> = toStore(this)
}
