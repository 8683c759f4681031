package com.ixralix.core.data.remote

import com.ixralix.core.data.model.CharacterAppearance
import com.ixralix.core.data.model.CharacterState
import com.ixralix.core.domain.model.EquippedPowerPoints
import com.ixralix.core.domain.model.EquippedStatsAggregate
import com.ixralix.core.domain.model.GameStatId

object ProfileSerializer {

    fun characterFromMap(
        data: Map<String, Any?>?,
        fallbackId: String,
        nowEpochMs: Long
    ): CharacterState {
        // A null or empty map yields a default state that only carries fallbackId, so every field
        // keeps its default.
        if (data == null || data.isEmpty()) return CharacterState(id = fallbackId)
        val fallback = CharacterState()

        // Some characters nest their ascension fields under "ascensionState" instead of
        // top-level. Read from whichever location.
        val legacyAscensionState = data["ascensionState"].asMap()

        // A missing or non-String characterId falls back to fallbackId, never to the default
        // state's id.
        val characterId = data["characterId"] as? String ?: fallbackId
        val characterName = data["characterName"] as? String ?: fallback.name
        val createdAtEpochMs = data["createdAtEpochMs"].asLong(fallback.createdAtEpochMs)

        val stats = characterStatsFromMap(data["playerStats"].asMap())
        // Universal: falls back to the `inventory` key when `inventoryItems` is absent.
        val inventoryRaw = data["inventoryItems"] ?: data["inventory"]
        // Universal: drop individual rows that fail to parse rather than failing the whole load.
        val inventory = inventoryRaw.asList().mapNotNull { itemFromMap(it.asMap()) }
        val maxInventoryCapacity = data["maxInventoryCapacity"].asInt(fallback.maxInventoryCapacity)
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
                        // Values from the map overwrite the defaults one stat at a time, so a
                        // partial map keeps defaults for the stats it omits.
                        val statId = GameStatId.values().firstOrNull { it.name == statName } ?: continue
                        put(statId, value.asDouble())
                    }
                }
            }
        }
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
        // A top-level ascensionTier wins over the nested ascensionState one, which in turn wins
        // over the default.
        val ascensionTier = data["ascensionTier"].asInt(
            legacyAscensionState["ascensionTier"].asInt(fallback.ascensionTier)
        )
        val perkLevels: Map<GameStatId, Int> = run {
            // Universal: perk levels may also be nested under ascensionState.
            val raw = (data["perkLevels"] ?: legacyAscensionState["perkLevels"]).asMap()
            if (raw.isEmpty()) {
                fallback.perkLevels
            } else {
                fallback.perkLevels.toMutableMap().apply {
                    for ((statName, lvl) in raw) {
                        val statId = GameStatId.values().firstOrNull { it.name == statName } ?: continue
                        // 0 is the default handed to asInt for each level, and unknown stat names
                        // are skipped.
                        put(statId, lvl.asInt(0))
                    }
                }
            }
        }
        val playerMaxStage = data["playerMaxStage"].asInt(fallback.playerMaxStage)
        // When lifetimeMaxStage is absent, it starts at no less than playerMaxStage: stored
        // playerMaxStage 12 with a default lifetime of 0 gives 12.
        val lifetimeMaxStage = data["lifetimeMaxStage"].asInt(
            maxOf(data["playerMaxStage"].asInt(fallback.playerMaxStage), fallback.lifetimeMaxStage)
        )
        // "equippedSkills" is read only when "equippedShrines" is absent or null, not when it is
        // an empty list.
        val equippedShrineIds = (data["equippedShrines"] ?: data["equippedSkills"]).asList().mapNotNull { it as? String }
        val equippedRelicIds = data["equippedRelics"].asList().mapNotNull { it as? String }
        // Non-String entries are dropped before the check, so an absent list, an empty list, or
        // one holding only non-Strings all become listOf("CYBER_PUP").
        val unlockedPetIds = data["unlockedPets"].asList().mapNotNull { it as? String }.ifEmpty { listOf("CYBER_PUP") }
        val equippedPetId = data["equippedPetId"] as? String
        val activityHighScores = highScoresFromMap(data["activityHighScores"])
        val appearance = appearanceFromMap(data)
        val activeBuffs = buffsFromRows(data["activeBuffs"], nowEpochMs)

        return CharacterState(
            id = characterId,
            name = characterName,
            createdAtEpochMs = createdAtEpochMs,
            baseStats = stats,
            inventory = inventory,
            maxInventoryCapacity = maxInventoryCapacity,
            equippedItems = equippedItems,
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

    private fun appearanceFromMap(data: Map<String, Any?>): CharacterAppearance {
        val parts = data["appearanceParts"].asMap()
            .mapNotNull { (k, v) -> (v as? String)?.let { k to it } }
            .toMap()
        val colors = data["appearanceColors"].asMap()
            .mapNotNull { (k, v) -> (v as? String)?.let { k to it } }
            .toMap()
        // Entries with non-String values are dropped; if nothing survives in either map, the
        // shared DEFAULT appearance is used.
        return if (parts.isEmpty() && colors.isEmpty()) CharacterAppearance.DEFAULT
        else CharacterAppearance(parts, colors)
    }
}
