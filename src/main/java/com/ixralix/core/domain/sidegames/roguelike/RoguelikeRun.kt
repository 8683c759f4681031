/*
 * Models one dungeon run as an immutable value, where every action returns a new copy. A run
 * starts with begin or beginWithParty, moves down floor by floor with descend, and ends on a
 * failed survival roll or on retreat. Branch odds and the descent roll use the same clearChance
 * inputs, and all randomness comes from the caller's supplier.
 */
package com.ixralix.core.domain.sidegames.roguelike

import com.ixralix.core.domain.sidegames.Resource
import com.ixralix.core.domain.sidegames.SideGameStatBus

/** State of a single roguelike dungeon run. */
data class RoguelikeRun(
    val characterPower: Double,
    val fedGearPower: Double,
    val depth: Int = 0,
    val finished: Boolean = false,
    val died: Boolean = false,
    val relics: Int = 0,
    val shrines: Int = 0,
    val gems: Map<Resource, Int> = emptyMap(),
    val party: PetParty? = null,
    val dungeonFloor: DungeonFloor? = null,
    val minedCrystals: Long = 0,
    val voidEmbers: Int = 0,
    val aberrationsDefeated: Int = 0,
    val bossesDefeated: Int = 0,
    val rescuedPetsCount: Int = 0,
    val completedQuestsCount: Int = 0,
) {
    val runPower: Double get() = RoguelikeMath.runPower(characterPower, fedGearPower)
    /**
     * Computed on every read for the floor about to be entered, depth + 1, not the current depth.
     */
    val nextFloorDifficulty: Double get() = RoguelikeMath.floorDifficulty(depth + 1)

    data class Branch(
        val displayName: String,
        val difficultyMultiplier: Double,
        val rewardMultiplier: Double,
    ) {
        companion object {
            /**
             * Each branch scales next-floor difficulty and every loot chance; for example, SAFE
             * uses 0.78 times the difficulty and 0.70 times the rewards.
             */
            val SAFE = Branch("Cautious path", 0.78, 0.70)
            val RISKY = Branch("Deep vault", 1.45, 1.90)
            val BOTH = listOf(SAFE, RISKY)
        }
    }

    enum class Event { NONE, FLOOR_CLEARED, DIED }

    data class Advance(val state: RoguelikeRun, val event: Event)

    /**
     * Uses the same difficulty as descend, so the shown odds match the survival roll for each
     * branch.
     */
    fun branchOdds(stats: SideGameStatBus.ActivityStats): Map<Branch, Double> =
        Branch.BOTH.associateWith { branch ->
            RoguelikeMath.clearChance(
                runPower,
                nextFloorDifficulty * branch.difficultyMultiplier,
                stats,
            )
        }

    fun descend(branch: Branch, stats: SideGameStatBus.ActivityStats, randomSupplier: () -> Double): Advance {
        if (finished) return Advance(this, Event.NONE)
        val difficulty = nextFloorDifficulty * branch.difficultyMultiplier
        val chance = RoguelikeMath.clearChance(runPower, difficulty, stats)
        // Draws once to decide survival: the floor fails when the draw is at least the chance.
        if (randomSupplier() >= chance) return Advance(copy(finished = true, died = true), Event.DIED)

        var next = copy(depth = depth + 1)
        // Loot rolls scale with the branch reward and the player's luck.
        val luck = 1.0 + stats.luckRatio * 0.35
        // With luckRatio 0, RISKY gives a relic chance of 1.90 × 0.08 = 0.152; with luckRatio 1,
        // luck becomes 1.35, giving 0.2052.
        if (randomSupplier() < branch.rewardMultiplier * 0.08 * luck)
            next = next.copy(relics = next.relics + 1)
        if (randomSupplier() < branch.rewardMultiplier * 0.11 * luck)
            next = next.copy(shrines = next.shrines + 1)
        // The && stops any gem draw before the newly reached depth is 4.
        if (depth + 1 >= 4 && randomSupplier() < branch.rewardMultiplier * 0.06 * luck) {
            val resource = RoguelikeMath.rollGem(depth + 1, stats, randomSupplier)
            next = next.copy(gems = next.gems + (resource to ((next.gems[resource] ?: 0) + 1)))
        }
        return Advance(next, Event.FLOOR_CLEARED)
    }

    /**
     * Ends the run alive, and leaves an already finished run unchanged.
     */
    fun retreat(): RoguelikeRun = if (finished) this else copy(finished = true, died = false)

    /**
     * Returns null until the run is finished.
     */
    fun settle(): RoguelikeMath.Payout? = if (finished) RoguelikeMath.settle(this) else null

    companion object {
        fun begin(stats: SideGameStatBus.ActivityStats, fedGearPower: Double): RoguelikeRun =
            RoguelikeRun(
                characterPower = RoguelikeMath.characterPower(stats),
                fedGearPower = fedGearPower.coerceAtLeast(0.0),
            )

        /**
         * A party run starts at depth 1, and negative gear power is clamped to 0.
         */
        fun beginWithParty(
            party: PetParty,
            stats: SideGameStatBus.ActivityStats,
            fedGearPower: Double,
        ): RoguelikeRun = RoguelikeRun(
            characterPower = RoguelikeMath.characterPower(stats),
            fedGearPower = fedGearPower.coerceAtLeast(0.0),
            depth = 1,
            party = party,
        )
    }
}
