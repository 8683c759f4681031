package com.ixralix.core.data.remote

import com.ixralix.core.domain.engine.ItemGenerationEngine
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.EquipmentMod
import com.ixralix.core.domain.model.EquipmentModId
import com.ixralix.core.domain.model.EquipmentSlot
import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.Rarity
import com.ixralix.core.domain.model.StatValue
import com.ixralix.core.domain.model.Substat
import com.ixralix.core.domain.model.TalentState
import com.ixralix.core.domain.model.UniverseRun

object ProfileSerializer {

    private fun talentStateFromMap(data: Map<String, Any?>): TalentState {
        val d = TalentState()
        // An empty map yields the default state instead of mixing defaults field by field.
        if (data.isEmpty()) return d
        val seed = asLong(data["seed"], d.seed)
        // Non-string ids are dropped, and duplicate ids collapse into one entry.
        val acquired = asList(data["acquiredNodeIds"]).mapNotNull { it as? String }.toSet()
        val blackHole = asString(data["blackHoleNodeId"])
        val expansion = asDouble(data["expansion"], d.expansion)
        val spent = asInt(data["pointsSpent"], d.pointsSpent)
        val past = asList(data["pastUniverses"]).mapNotNull { raw ->
            val m = asMap(raw)
            // A seed of 0 is kept only when the seed key is present, so a run with no stored seed
            // is skipped instead of loading as seed 0.
            val s = asLong(m["seed"], 0L).takeIf { it != 0L || m["seed"] != null } ?: return@mapNotNull null
            UniverseRun(
                seed = s,
                acquiredNodeIds = asList(m["acquiredNodeIds"]).mapNotNull { it as? String }.toSet(),
            )
        }
        return TalentState(seed, acquired, blackHole, expansion, spent, past)
    }

    private fun equippedSlotsFromMap(itemsRaw: Any?, assignmentsRaw: Any?): Map<EquipmentSlot, EquipmentItem?> {
        // Items that fail to parse drop out here, so a slot pointing at one comes back empty. On
        // duplicate ids, associateBy keeps the last item.
        val items = asList(itemsRaw).mapNotNull { itemFromMap(asMap(it)) }.associateBy { it.id }
        val assignments = asMap(assignmentsRaw)
        // Every slot is always a key in the result, and slots with no assignment map to null.
        return EquipmentSlot.entries.associateWith { slot ->
            val itemId = asString(assignments[slot.name])
            // A blank id, or an id with no matching parsed item, leaves the slot empty.
            if (itemId.isNullOrEmpty()) null else items[itemId]
        }
    }

    /**
     * Returns null when the id, primary slot, rarity or primary base stat is missing or names an
     * unknown enum entry. Names must match exactly, case included.
     */
    private fun itemFromMap(data: Map<String, Any?>): EquipmentItem? {
        if (data.isEmpty()) return null
        val id = asString(data["id"]) ?: return null
        val primarySlot = (data["primarySlot"] as? String)
            ?.let { n -> EquipmentSlot.entries.firstOrNull { it.name == n } } ?: return null
        val rarity = (data["rarity"] as? String)
            ?.let { n -> Rarity.entries.firstOrNull { it.name == n } } ?: return null
        val primaryBase = statValueFromMap(asMap(data["primaryBaseStat"])) ?: return null
        // An item with no stored occupied slots occupies just its primary slot.
        val occupiedSlots = asList(data["occupiedSlots"]).mapNotNull { raw ->
            (raw as? String)?.let { n -> EquipmentSlot.entries.firstOrNull { it.name == n } }
        }.let { if (it.isEmpty()) listOf(primarySlot) else it }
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
     * Only statId is required. An unknown extraStatId becomes null instead of rejecting the stat.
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
     * A substat needs both a known stat and a known rarity, or it is skipped.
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

    private fun modFromMap(data: Map<String, Any?>): EquipmentMod? {
        val modId = (data["modId"] as? String)
            ?.let { n -> EquipmentModId.entries.firstOrNull { it.name == n } } ?: return null
        return EquipmentMod(
            modId = modId,
            name = asString(data["name"]) ?: modId.displayName,
            description = asString(data["description"]) ?: modId.description,
        )
    }

}
