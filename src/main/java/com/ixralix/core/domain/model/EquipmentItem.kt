/*
 * Models one equipment piece as an immutable data class whose getters recompute everything on each
 * read, with nothing cached. effectiveMods merges directly applied mods with the mods supplied by
 * socket cores. The is* flags and substatSlots are built on effectiveMods, so sockets also change
 * normalizedSubstats, lockedSubstatCount and the reforge cost. Upgrade costs scale with
 * enhancementLevel, baseLevel and a rarity multiplier.
 */
package com.ixralix.core.domain.model

import kotlin.random.Random

//  STANDARDIZED EQUIPMENT MODEL

data class EquipmentItem(
    val id: String,
    val name: String,
    val primarySlot: EquipmentSlot,
    val occupiedSlots: List<EquipmentSlot> = listOf(primarySlot),
    val rarity: Rarity,
    val baseLevel: Int = 1,
    val enhancementLevel: Int = 0,
    val maxEnhancementLevel: Int = 1000,
    val primaryBaseStat: StatValue,
    val secondaryBaseStat: StatValue? = null,
    val substats: List<Substat> = emptyList(),
    val mods: List<EquipmentMod> = emptyList(),
    val setPieces: List<SetDefinition> = emptyList(),
    val sockets: List<AetherCoreSocket> = emptyList(),
    val rollVariance: Double = 1.0,
    val isLocked: Boolean = false,
    val spriteName: String? = null,
    val symbioticUnlockedLevel: Int = 0
) {
    /**
     * With the default occupiedSlots of listOf(primarySlot) this is false.
     */
    val isMultiSlot: Boolean get() = occupiedSlots.size > 1

    val effectiveMods: List<EquipmentMod>
        get() {
            // Socket cores become mods with only modId set; every other mod field takes its
            // default.
            val socketedEnch: List<EquipmentMod> = sockets
                .mapNotNull { it.modCore }
                .map { modId ->
                    EquipmentMod(
                        modId = modId
                    )
                }

            // distinctBy keeps the first occurrence, so a directly applied mod wins over a socket
            // mod with the same id.
            return (mods + socketedEnch).distinctBy { it.modId }
        }

    val isSymbiotic: Boolean get() = effectiveMods.any { it.modId == EquipmentModId.SYMBIOTIC }
    val isEnchanted: Boolean get() = effectiveMods.any { it.modId == EquipmentModId.ENCHANTED }
    val isCorrupted: Boolean get() = effectiveMods.any { it.modId == EquipmentModId.CORRUPTED }
    val isChaotic: Boolean get() = effectiveMods.any { it.modId == EquipmentModId.CHAOTIC }
    val isMutated: Boolean get() = effectiveMods.any { it.modId == EquipmentModId.MUTATED }

    val substatSlots: Int get() = if (isEnchanted) 6 else 4
    /**
     * True when the next level is a multiple of 5: level 4 gives 5 % 5 == 0, so true; level 5
     * gives 6, so false.
     */
    val requiresMilestoneMaterials: Boolean get() = ((enhancementLevel + 1) % 5 == 0)

    // Pads the substats up to substatSlots with stats shuffled deterministically by the item id
    val normalizedSubstats: List<Substat>
        get() {
            // Extra substats beyond the slot count are dropped, not padded.
            if (substats.size >= substatSlots) return substats.take(substatSlots)
            val list = substats.toMutableList()
            val usedStats = list.map { it.statId }.toMutableSet()
            // Seeding with id.hashCode makes the same id give the same padding on every read.
            val localRng = Random(id.hashCode().toLong())
            val allStats = GameStatId.entries.shuffled(localRng)

            for (s in allStats) {
                // Each stat id appears once in the shuffled list, so padding can end short of
                // substatSlots if too few ids remain.
                if (list.size >= substatSlots) break
                // Duplicates are allowed only if the item is corrupted
                if (isCorrupted || usedStats.add(s)) {
                    list.add(
                        Substat(
                            statId = s,
                            rarity = rarity,
                            rollVariance = 1.0
                        )
                    )
                }
            }
            return list
        }

    fun calculateUpgradeCostGold(): Double {
        // Example: level 4, baseLevel 2, RARE gives 5 * 150 * 2 = 1500, times 2.0 = 3000.
        val base = (enhancementLevel + 1) * 150.0 * baseLevel
        val mult = when (rarity) {
            Rarity.COMMON -> 1.0
            Rarity.UNCOMMON -> 1.5
            Rarity.RARE -> 2.0
            Rarity.EPIC -> 3.0
            Rarity.LEGENDARY -> 5.0
            Rarity.PRISMATIC -> 10.0
        }
        return Math.floor(base * mult)
    }

    fun calculateUpgradeCostShards(): Double {
        if (!requiresMilestoneMaterials) return 0.0
        // Example: level 4, EPIC gives 5 * 15 = 75, times 3.0 = 225.
        val base = (enhancementLevel + 1) * 15.0
        val mult = when (rarity) {
            Rarity.COMMON -> 1.0
            Rarity.UNCOMMON -> 1.5
            Rarity.RARE -> 2.0
            Rarity.EPIC -> 3.0
            Rarity.LEGENDARY -> 5.0
            Rarity.PRISMATIC -> 10.0
        }
        return Math.floor(base * mult)
    }

    fun calculateUpgradeCostTransmuteGems(): Double {
        return 0.0
    }

    val lockedSubstatCount: Int get() = normalizedSubstats.count { it.locked }
    fun reforgeCostShards(): Double {
        // Two locked substats give scaling 2.0, so 15 * 2.0 = 30 shards.
        val scaling = 1.0 + (lockedSubstatCount * 0.5)
        return Math.floor(REFORGE_BASE_SHARDS * scaling)
    }

    companion object {
        const val REFORGE_BASE_SHARDS = 15.0
    }
}
