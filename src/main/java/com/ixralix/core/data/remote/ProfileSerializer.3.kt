package com.ixralix.core.data.remote

import com.ixralix.core.domain.engine.AutoScrapFilter
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.EquipmentSlot
import com.ixralix.core.domain.model.Rarity
import com.ixralix.core.domain.sidegames.ActivityHighScore
import com.ixralix.core.domain.sidegames.ActivityId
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
import com.ixralix.core.domain.sidegames.zones.ZoneSkill

object ProfileSerializer {

    // Pantry rows: {species, rarity, sizeCm, quality, perfectReel}. Rows with an
    // unknown species or rarity, or a non-finite or non-positive size, are dropped;
    // quality is re-clamped. At most 500 fish are kept.
    private fun pantryFromRows(raw: Any?): FishStock {
        val rows = raw.asList()
        if (rows.isEmpty()) return FishStock()
        // The capacity is only a presize. The list can grow past 500 before it is trimmed below.
        val parsed = ArrayList<CaughtFish>(minOf(rows.size, 500))
        for (r in rows) {
            val m = r.asMap()
            val species = FishSpecies.entries.firstOrNull { it.name == (m["species"] as? String) }
                ?: continue
            val rarity = Rarity.entries.firstOrNull { it.name == (m["rarity"] as? String) }
                ?: continue
            val size = m["sizeCm"].asDouble(0.0)
            // A missing size reads as 0.0 and is dropped by the second test. NaN and infinities
            // are dropped by the first.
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
            if (parsed.size > 500) {
                // Sorts the list in place by size, so the 500 largest fish survive; the sort is
                // stable, so equal sizes keep their stored order.
                parsed.sortByDescending { it.sizeCm }
                parsed.take(500)
            } else parsed,
        )
    }

    // Depot rows use single-char keys: k=kind, t=tier, r=rarity, q=quality, v=amount.
    // Unknown kinds or rarities, tiers below 1 and non-positive amounts are dropped;
    // rows for the same resource are summed.
    private fun depotFromRows(raw: Any?): ResourceDepot {
        val rows = raw.asList()
        if (rows.isEmpty()) return ResourceDepot()
        // Insertion order keeps each resource where its first row appeared.
        val balances = LinkedHashMap<Resource, InfinityValue>(rows.size)
        for (r in rows) {
            val m = r.asMap()
            val kind = ResourceKind.entries.firstOrNull { it.name == (m["k"] as? String) }
                ?: continue
            val rarity = Rarity.entries.firstOrNull { it.name == (m["r"] as? String) }
                ?: continue
            val tier = m["t"].asInt(0)
            if (tier < 1) continue
            val amount = m["v"].asInfinity()
            if (!amount.isPositive()) continue
            val key = Resource(kind, tier, rarity, QualityScale.clamp(m["q"].asInt(1)))
            // Quality is clamped before it becomes part of the key, so rows whose qualities clamp
            // to the same value are merged into one balance.
            balances[key] = (balances[key] ?: InfinityValue.ZERO) + amount
        }
        return ResourceDepot(balances)
    }

    // Every zone gets an entry; zones missing from the stored map start at 0.0.
    private fun zoneSkillsFromMap(raw: Any?): Map<ResourceZone, ZoneSkill> {
        val m = raw.asMap()
        // Keys follow enum declaration order. Stored names that match no zone are ignored.
        return ResourceZone.entries.associateWith { zone ->
            ZoneSkill(zone, m[zone.name].asDouble(0.0))
        }
    }

    // Every activity gets an entry; activities missing from the stored map start at 0.0.
    private fun masteryTracksFromMap(raw: Any?): Map<ActivityId, MasteryTrack> {
        val m = raw.asMap()
        return ActivityId.entries.associateWith { activity ->
            MasteryTrack(activity, m[activity.name].asDouble(0.0))
        }
    }

    // Stored as { <activityName>: {score, label} }; missing entries get score 0.0 and an empty label.
    private fun highScoresFromMap(raw: Any?): Map<ActivityId, ActivityHighScore> {
        val m = raw.asMap()
        return ActivityId.entries.associateWith { activity ->
            val row = m[activity.name].asMap()
            // A non-string label reads as empty.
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
                // A list whose names are all unknown, or an empty one, yields an empty set instead
                // of the defaults. Only a missing or non-list value falls back.
                rawRarities.mapNotNull { name ->
                    Rarity.entries.firstOrNull { it.name == name }
                }.toSet()
            } else {
                defaults.allowedRarities
            }
        // A missing or non-string order never matches a name, so the default is used.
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
        if (data.isEmpty()) return AutoScrapFilter()
        val slots = (data["slots"] as? List<*>)?.mapNotNull { name ->
            EquipmentSlot.entries.firstOrNull { it.name == name }
        }?.toSet()?.takeIf { it.isNotEmpty() }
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

}
