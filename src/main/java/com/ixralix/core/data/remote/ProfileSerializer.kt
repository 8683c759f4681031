package com.ixralix.core.data.remote

import com.ixralix.core.data.model.AccountState
import com.ixralix.core.data.model.CharacterState
import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.domain.model.EquipmentSlot
import com.ixralix.core.domain.sidegames.ActivityId

/**
 * In toMap the three maps are joined with plus, so on a duplicate key the later map wins: bank
 * over character over root.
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

    const val EXPECTED_MAX_PANTRY_ROWS = 500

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
        val activeId = state.activeCharacterId
        // Integer fields in each roster row are widened to Long, so all stored whole numbers share
        // one type.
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
        // Root keys must stay out of LEGACY_ROOT_KEYS; many of those names, such as inventoryItems
        // and playerStats, are written by characterToMap into the same merged map.
        return mapOf(
            KEY_SCHEMA_VERSION to SCHEMA_VERSION,
            "activeCharacterId" to activeId,
            "roster" to rosterRows,
        )
    }

    /** Serialize a [CharacterState] (the per-character doc blobs). */
    fun characterToMap(
        character: CharacterState,
        nowEpochMs: Long = System.currentTimeMillis(),
    ): Map<String, Any?> = buildMap {
        put("characterId", character.id)
        put("characterName", character.name)
        put("createdAtEpochMs", character.createdAtEpochMs)
        put("playerStats", characterStatsToMap(character.playerStats))

        // --- Inventory ---
        put("inventoryItems", character.inventoryItems.map { itemToMap(it) })
        // Widened to Long, like the other counts and stages in this document.
        put("maxInventoryCapacity", character.maxInventoryCapacity.toLong())

        // --- Equipment ---
        // Equipped items are deduped by id; equippedSlotAssignments maps each slot to the
        // id of the item it holds.
        val equippedItems = character.equippedSlots.values
            .filterNotNull()
            .distinctBy { it.id }
        // distinctBy keeps the first item per id, so an item held in two slots is written once
        // here while both slots still name its id.
        put("equippedItems", equippedItems.map { itemToMap(it) })
        // Every EquipmentSlot gets a key, even when empty, so the assignments map always has one
        // entry per slot; renaming an enum constant changes the stored key.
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
        // Keys are enum names as strings; the same rule holds for aggregateStats above.
        put(
            "equippedPowerPoints",
            character.equippedPowerPoints.powerPointMap.mapKeys { it.key.name },
        )

        // --- Talents + Starlight Forge ---
        put("talentState", talentStateToMap(character.talentState))
        put("talentTreeState", talentTreeStateToMap(character.talentTreeState))
        put("starlightForge", starlightForgeToMap(character.starlightForge))

        // --- Ascension + perks ---
        put("ascensionTier", character.ascensionTier.toLong())
        // Keys come from the enum name, so renaming a perk constant changes what is stored.
        put(
            "perkLevels",
            character.perkLevels.mapKeys { it.key.name }.mapValues { it.value.toLong() },
        )

        // --- Max reached stages ---
        put("playerMaxStage", character.playerMaxStage.toLong())
        put("lifetimeMaxStage", character.lifetimeMaxStage.toLong())

        // --- Cosmetics + pets ---
        put("equippedShrines", character.equippedShrines)
        put("equippedRelics", character.equippedRelics)
        put("unlockedPets", character.unlockedPets)
        put("equippedPetId", character.equippedPetId)

        // --- Activity high scores (every activity, zero score / empty label when unset). ---
        put(
            "activityHighScores",
            ActivityId.entries.associate { id ->
                val score = character.activityHighScores[id]
                // Every ActivityId is written, so an activity with no score still gets score 0.0
                // and label "".
                id.name to mapOf(
                    "score" to (score?.score ?: 0.0),
                    "label" to (score?.label ?: ""),
                )
            },
        )

        // --- Appearance ---
        put("appearanceParts", character.appearance.parts)
        put("appearanceColors", character.appearance.colors)

        // --- Active buffs, relative to nowEpochMs ---
        put("activeBuffs", buffsToRows(character.activeBuffs, nowEpochMs))
    }

}
