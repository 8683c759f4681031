package com.ixralix.core.domain.sidegames.cooking

import com.ixralix.core.domain.math.StatScaling
import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.Rarity
import com.ixralix.core.domain.sidegames.QualityScale
import com.ixralix.core.domain.sidegames.Resource
import com.ixralix.core.domain.sidegames.ResourceGroup
import com.ixralix.core.domain.sidegames.SideGameStatBus
import com.ixralix.core.domain.sidegames.fishing.CaughtFish
import com.ixralix.core.domain.sidegames.smithing.SmithingMath
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * The math of the cooking game -- everything that turns a fish, an ingredient,
 * a fuel and a timing score into a meal and its buff, as pure functions.
 */
object CookingMath {

    /**
     * The exchange a stove accepts: two of the ingredient and one fuel makes a
     * meal. The ingredient must be produce or a herb, and the fuel must burn.
     */
    fun mealCost(
        ingredient: Resource,
        fuel: Resource,
    ): Map<Resource, Double> {
        require(ingredient.group == ResourceGroup.PRODUCE || ingredient.group == ResourceGroup.HERB) {
            "a meal needs produce or a herb, got ${ingredient.group}"
        }
        require(fuel.isFuel) { "a meal needs fuel, got ${fuel.group}" }
        return mapOf(ingredient to 2.0, fuel to 1.0)
    }

    /** Which stat a meal buffs, read off its ingredient; ATTACK when it names none. */
    fun statForIngredient(ingredient: Resource): GameStatId =
        ingredient.buffedStat ?: GameStatId.ATTACK

    /**
     * The rating a meal adds.
     *
     * Built from the fish and the ingredient, with the meal's quality and the
     * perfect cues setting how much of that potential survives.
     */
    fun ratingBonus(
        fish: CaughtFish,
        ingredient: Resource,
        mealQuality: Int,
        perfectCues: Int,
        stats: SideGameStatBus.ActivityStats,
    ): Double {
        // The ratio to the species average is floored at zero so pow never sees a negative base
        // and returns NaN; the 0.6 power damps size, so a fish twice the average gives about 1.52,
        // not 2.
        val sizeFactor =
            (fish.sizeCm / fish.species.avgSize)
                .coerceAtLeast(0.0)
                .pow(0.6)
        // Each perfect cue adds 12% scaled by the stat multiplier; with a multiplier of 1, three
        // cues give 1.36.
        val cueBoost =
            1.0 + perfectCues * 0.12 * SideGameStatBus.perfectMultiplier(stats, 0.25)
        val quality = qualityStrengthMultiplier(mealQuality)
        return quality * 120.0 * sizeFactor * ingredient.tier * cueBoost
    }

    /** Meal quality scales strength first: low-quality food is weak, not long-lived. */
    fun qualityStrengthMultiplier(mealQuality: Int): Double =
        0.5 + 3.0 * QualityScale.ratio(mealQuality)

    /** Duration still varies, but less than strength so rarer meals remain useful for longer. */
    fun rarityDurationMultiplier(rarity: Rarity): Double {
        // Spreads rarity evenly over 0 to 1, so the lowest rarity lasts 0.6 times as long and the
        // highest 4.0 times.
        val rarityStep = rarity.ordinal.toDouble() / (Rarity.entries.size - 1)
        return 0.6 + 3.4 * rarityStep
    }

    /** A meal is as rare as its rarer input. */
    fun mealRarity(
        fish: CaughtFish,
        ingredient: Resource,
    ): Rarity = if (fish.rarity.ordinal >= ingredient.rarity.ordinal) fish.rarity else ingredient.rarity

    /**
     * A meal cannot be better than its inputs. The cook can spoil some of
     * that quality, but timing alone cannot turn a low-quality catch into a
     * high-quality meal.
     */
    fun mealQuality(
        fish: CaughtFish,
        ingredient: Resource,
        cookScore: Double,
    ): Int {
        val ingredientQuality = (fish.quality + ingredient.quality) / 2.0
        // The cook keeps between 35% and 100% of the input quality, so timing can only lower it.
        // Inputs of 80 and 60 average 70; a score of 0.5 gives 0.675, and 70 × 0.675 rounds to 47.
        val multiplier = 0.35 + (
            cookScore.coerceIn(0.0, 1.0) * 0.65
        )
        return QualityScale.clamp((ingredientQuality * multiplier).roundToInt())
    }

    /**
     * How long a meal lasts, in seconds.
     *
     * Better fuel burns longer; a well-cooked meal keeps more of it.
     */
    fun durationSeconds(
        fuel: Resource,
        mealRarity: Rarity,
        cookScore: Double,
    ): Double =
        (180.0 + 420.0 * SmithingMath.fuelGrade(fuel)) *
            rarityDurationMultiplier(mealRarity) *
            (cookScore.coerceIn(0.0, 1.0) * 0.5 + 0.5)

    /** Cook one meal. */
    fun meal(
        fish: CaughtFish,
        ingredient: Resource,
        fuel: Resource,
        cookScore: Double,
        perfectCues: Int,
        stats: SideGameStatBus.ActivityStats,
    ): Meal {
        val rarity = mealRarity(fish, ingredient)
        // Quality is worked out first because the rating bonus is scaled by it.
        val quality = mealQuality(fish, ingredient, cookScore)
        return Meal(
            mealName(fish, ingredient, cookScore),
            statForIngredient(ingredient),
            ratingBonus(fish, ingredient, quality, perfectCues, stats),
            durationSeconds(fuel, rarity, cookScore),
            rarity,
            quality,
            cookScore.coerceIn(0.0, 1.0),
        )
    }

    /** The dish's name: a grade from the cook score, then the fish and the ingredient. */
    fun mealName(
        fish: CaughtFish,
        ingredient: Resource,
        cookScore: Double,
    ): String {
        val adjective =
            when {
                // Checked from the highest grade down, on the unclamped score: above 1 still reads
                // Exquisite, below 0 reads Scorched.
                cookScore >= 0.85 -> "Exquisite"
                cookScore >= 0.60 -> "Fine"
                cookScore >= 0.30 -> "Simple"
                else -> "Scorched"
            }
        return "$adjective ${fish.species.displayName} with ${ingredient.displayName}"
    }

    /** Mastery XP for a cooked meal, scaled by its cook score and the fish's rarity. */
    fun masteryXp(
        meal: Meal,
        fish: CaughtFish,
    ): Double = (meal.cookScore + 1.0) * 60.0 * StatScaling.itemRarityMultiplier(fish.rarity)

    /** Whether this fish is worth feeding a fire for. */
    fun isWorthCooking(
        fish: CaughtFish,
        minimumRarity: Rarity = Rarity.RARE,
    ): Boolean = fish.rarity.ordinal >= minimumRarity.ordinal
}
