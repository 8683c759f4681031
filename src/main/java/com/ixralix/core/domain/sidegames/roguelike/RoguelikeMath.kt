package com.ixralix.core.domain.sidegames.roguelike

import com.ixralix.core.domain.balance.GameBalance
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.Rarity
import com.ixralix.core.domain.sidegames.Resource
import com.ixralix.core.domain.sidegames.SideGameStatBus
import kotlin.math.pow

/**
 * Side Games — pure roguelike math.
 *
 * CONSUMED:
 *  - Character stats         → [characterPower]   (atk×crit, hp×armor)
 *  - Crafted-gear stat spend → [runPower]
 *  - The gem ladder          → [rollGem]          (depth reaches a rarity)
 *  - Luck stat               → [clearChance]
 *
 * RISK/REWARD: on death the run keeps 40% of its banked value.
 */
object RoguelikeMath {

    private val L = GameBalance.SideGames.Roguelike

    /** Consumed: effective power from the character's stats. */
    fun characterPower(stats: SideGameStatBus.ActivityStats): Double {
        // Crits add their expected bonus: attack 100, crit 0.2, multiplier 2.0 gives 100 × 1.2 =
        // 120.
        val offence = stats.attackPower * (1.0 + stats.critChance * (stats.critMultiplier - 1.0))
        // HP 2000 and armor 500 give 2 × 1.5 = 3.0, times 120 = 360. The 0.1 floor keeps zero HP
        // from zeroing all power.
        return (stats.maxHp / 1_000.0 * (1.0 + stats.armorRating / 1_000.0)).coerceAtLeast(0.1) * offence
    }

    /**
     * Consumed: effective run power = character + the assigned crafted gear
     * fed in as stats.
     */
    fun runPower(characterPower: Double, fedGearPower: Double): Double =
        characterPower + 0.55 * fedGearPower

    /** Consumed: difficulty climbs 18% per floor from a base of 100. */
    fun floorDifficulty(floorNumber: Int): Double = 1.18.pow(floorNumber) * 100.0

    /**
     * Consumed: per-floor clear chance, clamped to [0.02, 0.97]. Luck
     * nudges the chance before the clamp.
     */
    fun clearChance(power: Double, difficulty: Double, stats: SideGameStatBus.ActivityStats): Double {
        // Power equal to difficulty gives 0.5. The floor of 1 stops zero power and zero difficulty
        // from dividing by zero.
        val base = power / (power + difficulty.coerceAtLeast(1.0))
        val withLuck = base * (1.0 + stats.luckRatio * 0.1)
        return withLuck.coerceIn(0.02, 0.97)
    }

    /**
     * Consumed: the gem ladder — depth reaches a rarity tier. Luck skews
     * the roll toward the highest reached tier.
     */
    fun rollGem(depth: Int, stats: SideGameStatBus.ActivityStats, randomSupplier: () -> Double): Resource {
        val tiers = listOf(Resource.RARITE, Resource.EPICITE, Resource.LEGONE, Resource.PRISTONE)
        // Depth 0–7 reaches only RARITE, 8–11 EPICITE, 12–15 LEGONE, 16 and deeper PRISTONE.
        val reached = ((depth - 4) / 4)
            .coerceIn(0, tiers.lastIndex)
        // Luck shifts which tier rolls.
        val roll = (randomSupplier() * (1.0 + stats.luckRatio)).coerceIn(0.0, 1.0)
        // A roll of 1.0 would index past the reached tier, so it is clamped back. With reached 3
        // and roll 0.6, 4 × 0.6 = 2.4 gives LEGONE.
        val tier = ((reached + 1) * roll).toInt().coerceIn(0, reached)
        return tiers[tier]
    }

    /** Rarity label for a gem — depth-band color mapping. */
    fun depthRarity(depth: Int): Rarity =
        Rarity.entries[(depth / 4).coerceIn(0, Rarity.entries.lastIndex)]

    /**
     * Settles a finished descent into a banked [Payout]. On death, crystals,
     * relics, shrines and gems are docked to 40%.
     */
    fun settle(run: RoguelikeRun): Payout {
        val powerRatio = (run.runPower / 100.0).coerceAtLeast(0.1)
        // Crystals scale steeply with depth; death retains only 40%.
        var crystals = run.depth.toDouble().pow(1.25) * 2.0 * powerRatio
        if (run.died) crystals *= 0.4
        // Mined crystals are added after the death cut, so they are always kept in full.
        crystals += run.minedCrystals

        // On death, a stack of 2 becomes 0 and is dropped from the map.
        val gems = run.gems.mapValues { (_, count) -> dockOnDeath(count, run.died) }
            .filterValues { it > 0 }

        return Payout(
            depth = run.depth,
            died = run.died,
            crystals = InfinityValue.of(crystals),
            relics = dockOnDeath(run.relics, run.died),
            shrines = dockOnDeath(run.shrines, run.died),
            gems = gems,
            gearConsumed = true, // the gear pays either way
            masteryXp = run.depth * 45.0,
        )
    }

    /**
     * Truncates, so 3 items on death keep 1.
     */
    private fun dockOnDeath(count: Int, died: Boolean): Int =
        if (died) (count * 0.4).toInt() else count

    /** The run's banked take. */
    data class Payout(
        val depth: Int,
        val died: Boolean,
        val crystals: InfinityValue,
        val relics: Int,
        val shrines: Int,
        val gems: Map<Resource, Int>,
        val gearConsumed: Boolean,
        val masteryXp: Double,
    )
}
