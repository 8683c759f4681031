package com.ixralix.feature.sidegames.cooking

import com.ixralix.core.domain.sidegames.cooking.Meal

/**
 * What plating a meal gave the hero: the meal, how its buff fared, the
 * mastery gained and whether it set a new record.
 */
data class ServedMeal(
    val meal: Meal,
    /** How the meal's buff fared on the hero's buff bar. */
    val buff: CookingLarder.BuffOutcome,
    /** Cooking mastery levels gained by this cook. */
    val masteryLevelsGained: Int,
    /** Whether this cook set a new cooking score record. */
    val newRecord: Boolean,
) {
    /**
     * Only LANDED counts; a beaten buff, a full bar and a meal with no buff all read as false.
     */
    val buffLanded: Boolean get() = buff == CookingLarder.BuffOutcome.LANDED
}
