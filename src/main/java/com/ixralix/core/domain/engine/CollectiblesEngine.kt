package com.ixralix.core.domain.engine

import com.ixralix.core.domain.loot.CollectiblesCatalog
import com.ixralix.core.domain.model.CollectibleDrop

/**
 * Rolls and bonus computation for collectible trophies.
 *
 * Drop rules:
 *  - Normal trophy: 0.1% per enemy kill (guaranteed if [guaranteeTrophy]).
 *  - Shiny trophy:  0.01% per enemy kill.
 *  - Boss artifact: 0.1% per boss kill (only on boss stages).
 *
 * Bonuses scale with the player's unique-trophy count milestones (every 10 uniques).
 */
object CollectiblesEngine {

    /**
     * Compared with a strict <, so a draw of exactly 0.001 misses.
     */
    const val COLLECTIBLE_DROP_CHANCE = 0.001  // 0.1%
    const val SHINY_DROP_CHANCE = 0.0001       // 0.01%

    /**
     * Rolls the drops for this enemy kill. Only sprites mapped in the catalog
     * can drop anything; with no mapping the returned list is empty.
     */
    fun rollDrops(
        enemySpriteName: String,
        isBossStage: Boolean,
        guaranteeTrophy: Boolean = false,
        randomSupplier: () -> Double,
    ): List<CollectibleDrop> {
        val drops = mutableListOf<CollectibleDrop>()

        // Normal trophy version of this enemy (if one exists).
        val trophy = CollectiblesCatalog.standardBySprite[enemySpriteName]
        if (trophy != null) {
            // The supplier is called here even when the trophy is guaranteed. A mapped sprite
            // always uses exactly two draws, plus a third on boss stages with an artifact, so
            // deterministic suppliers give stable results.
            val rolled = randomSupplier() < COLLECTIBLE_DROP_CHANCE
            // The guarantee only forces the normal copy. The shiny roll below is independent, so
            // one kill can drop both.
            if (rolled || guaranteeTrophy) {
                drops.add(CollectibleDrop(trophy.id, shiny = false))
            }
            if (randomSupplier() < SHINY_DROP_CHANCE) {
                drops.add(CollectibleDrop(trophy.id, shiny = true))
            }
        }

        // Boss artifact (boss stages only).
        if (isBossStage) {
            val artifact = CollectiblesCatalog.bossArtifactBySprite[enemySpriteName]
            // Short-circuit: no draw is taken when the sprite has no artifact.
            if (artifact != null && randomSupplier() < COLLECTIBLE_DROP_CHANCE) {
                drops.add(CollectibleDrop(artifact.id, shiny = false))
            }
        }

        return drops
    }

    /**
     * Aggregate collection bonuses from all owned trophies.
     *
     * - Milestone bonuses (every 10 unique trophies): flat increments.
     * - Per-trophy bonuses: owning at least 5, 10 and 25 copies (normal + shiny
     *   combined) of a catalog trophy adds a small gold, XP and ATK boost.
     */
    fun collectionBonuses(
        collectibles: Map<String, Long>,
        shinyCollectibles: Map<String, Long>,
    ): CollectionBonuses {
        val unique = uniqueCount(collectibles, shinyCollectibles)

        // Multipliers start at 1.0 and bonuses add to them, while luck starts at 0. Forty uniques
        // with 25 copies each give goldMult 1.0 + 0.10 + 40 * 0.005 = 1.30 and atkMult 1.0 + 0.20
        // + 0.20 = 1.40.
        var result = CollectionBonuses.NONE

        // Unique-count milestones (cumulative).
        if (unique >= 10) result = result.copy(goldMult = result.goldMult + 0.10)
        if (unique >= 20) result = result.copy(xpMult = result.xpMult + 0.10)
        if (unique >= 30) result = result.copy(shardsMult = result.shardsMult + 0.10)
        if (unique >= 40) result = result.copy(atkMult = result.atkMult + 0.20)
        if (unique >= 50) result = result.copy(luckBonus = result.luckBonus + 5.0)
        if (unique >= 60) result = result.copy(hpMult = result.hpMult + 0.20)
        if (unique >= 70) result = result.copy(defMult = result.defMult + 0.20)
        if (unique >= 80) result = result.copy(critDmgMult = result.critDmgMult + 0.25)
        if (unique >= 90) result = result.copy(armorPenMult = result.armorPenMult + 0.25)
        if (unique >= 100) result = result.copy(allStatsMult = result.allStatsMult + 0.05)

        // Per-trophy depth bonus: count copies (normal + shiny) of each trophy.
        val allIds = collectibles.keys + shinyCollectibles.keys
        // The set union counts an id present in both maps once. Zero-quantity keys pass through
        // but never reach 5 copies.
        allIds.forEach { id ->
            if (CollectiblesCatalog.byId[id] == null) return@forEach
            val totalCopies = (collectibles[id] ?: 0L) + (shinyCollectibles[id] ?: 0L)
            if (totalCopies >= 5) result = result.copy(goldMult = result.goldMult + 0.005)
            if (totalCopies >= 10) result = result.copy(xpMult = result.xpMult + 0.005)
            if (totalCopies >= 25) result = result.copy(atkMult = result.atkMult + 0.005)
        }

        return result
    }

    /**
     * Unique count of catalog trophies the player owns, normal or shiny. Only
     * entries with a positive quantity count, so zero-quantity keys are ignored.
     */
    fun uniqueCount(
        collectibles: Map<String, Long>,
        shinyCollectibles: Map<String, Long>,
    ): Int = (collectibles.filterValues { it > 0L }.keys + shinyCollectibles.filterValues { it > 0L }.keys)
        .count { CollectiblesCatalog.byId.containsKey(it) }

    /** Returns the first milestone above [uniqueCount], or null when all are reached. */
    fun nextMilestone(uniqueCount: Int): Milestone? {
        // Strict <, so at exactly 10 uniques the next milestone is 20. MILESTONES must stay
        // ascending and match the thresholds hardcoded in collectionBonuses.
        return MILESTONES.firstOrNull { uniqueCount < it.uniqueCount }
    }

    data class CollectionBonuses(
        val goldMult: Double = 1.0,
        val xpMult: Double = 1.0,
        val shardsMult: Double = 1.0,
        val atkMult: Double = 1.0,
        val hpMult: Double = 1.0,
        val defMult: Double = 1.0,
        val luckBonus: Double = 0.0,       // flat luck points
        val critDmgMult: Double = 1.0,
        val armorPenMult: Double = 1.0,
        val allStatsMult: Double = 1.0,
    ) {
        companion object {
            val NONE = CollectionBonuses()
        }
    }

    /** Represents a milestone threshold with its bonus description. */
    data class Milestone(val uniqueCount: Int, val label: String)

    /** Unique-count milestones with their bonus labels. */
    val MILESTONES = listOf(
        Milestone(10, "+10% Gold"),
        Milestone(20, "+10% XP"),
        Milestone(30, "+10% Shards"),
        Milestone(40, "+20% ATK"),
        Milestone(50, "+5 Luck"),
        Milestone(60, "+20% HP"),
        Milestone(70, "+20% DEF"),
        Milestone(80, "+25% Crit Dmg"),
        Milestone(90, "+25% Armor Pen"),
        Milestone(100, "+5% All Stats"),
    )
}
