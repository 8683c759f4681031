package com.ixralix.core.data.remote

import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.AetherCoreSocket
import com.ixralix.core.domain.model.AetherCoreType
import com.ixralix.core.domain.model.AscensionState
import com.ixralix.core.domain.model.CharacterStatistics
import com.ixralix.core.domain.model.EquipmentModId
import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.SetBonusEffect
import com.ixralix.core.domain.model.SetDefinition
import com.ixralix.core.domain.model.SetThreshold
import com.ixralix.core.domain.model.StarlightCoreType

/**
 * Converts loosely typed stored maps and values into set, socket, ascension and
 * statistics models, and handles enum-keyed maps.
 */
object ProfileSerializer {

    /** Set definition; returns null when the entry has no `id`. */
    private fun setDefinitionFromMap(m: Map<String, Any?>): SetDefinition? {
        // A nameless set falls back to showing its id.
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
        // An unknown or missing threshold drops the whole tier, because the caller filters nulls.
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
        val stored = asMap(raw)
        // Absent or empty stored data returns the defaults map itself, not a copy. Otherwise keys
        // missing from storage keep their default values, and unknown enum names are skipped.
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
        val stored = asMap(raw)
        // Unlike overlay, stats absent from storage are omitted rather than zero-filled, so
        // consumers must treat a missing key as no bonus.
        if (stored.isEmpty()) return emptyMap()
        val result = LinkedHashMap<K, V>(stored.size)
        for ((key, value) in stored) {
            val enumKey = enumOrNull<K>(key) ?: continue
            result[enumKey] = valueOf(value)
        }
        return result
    }

    /**
     * Missing fields mean an unlocked socket at index 0 with tier 1 and no cores.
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
        // An empty map keeps every default. Otherwise each missing field falls back individually.
        if (m.isEmpty()) return defaults
        return AscensionState(
            ascensionTier = asInt(m["ascensionTier"], defaults.ascensionTier),
            totalCrystalsEarned = asInfinity(m["totalCrystalsEarned"], defaults.totalCrystalsEarned),
            perkLevels = overlay(defaults.perkLevels, m["perkLevels"]) { asInt(it, 0) },
        )
    }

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
        val name = raw as? String ?: return null
        // Matching is an exact, case-sensitive name comparison, so a renamed constant makes older
        // stored values resolve to null.
        return enumValues<T>().find { it.name == name }
    }

    private fun asString(v: Any?): String? = v as? String

    private fun asLong(v: Any?, default: Long = 0L): Long = (v as? Number)?.toLong() ?: default

    /**
     * Fractional numbers are truncated, e.g. 2.9 becomes 2. A Long outside Int range wraps instead
     * of clamping.
     */
    private fun asInt(v: Any?, default: Int = 0): Int = (v as? Number)?.toInt() ?: default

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
                val mantissa = (v["m"] as? Number)?.toDouble()
                val exponent = (v["e"] as? Number)?.toLong()
                // Both `m` and `e` must be numeric. A map with only one of them falls back to the
                // default as a whole rather than building a partial value.
                if (mantissa != null && exponent != null) InfinityValue.of(mantissa, exponent) else default
            }
            is Number -> InfinityValue.of(v.toDouble())
            is String -> InfinityValue.parse(v)
            else -> default
        }

    /**
     * Any non-map value yields an empty map, and entries whose key is not a String are dropped
     * rather than stringified. Callers treat an empty result as absent data.
     */
    private fun asMap(v: Any?): Map<String, Any?> = (v as? Map<*, *>)?.entries
        ?.mapNotNull { (k, value) -> (k as? String)?.let { it to value } }
        ?.toMap()
        ?: emptyMap()

    /**
     * Only the list itself is checked. Each element is coerced later through asMap.
     */
    @Suppress("UNCHECKED_CAST")
    private fun asList(v: Any?): List<Any?> = (v as? List<Any?>) ?: emptyList()
}
