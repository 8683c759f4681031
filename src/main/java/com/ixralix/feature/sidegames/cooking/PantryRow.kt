package com.ixralix.feature.sidegames.cooking

import com.ixralix.core.domain.sidegames.fishing.CaughtFish

/**
 * One catch in the cooking pantry. [worthCooking] says whether this catch is
 * worth cooking. [index] is the catch's position in the bag.
 */
data class PantryRow(
    val index: Int,
    val fish: CaughtFish,
    val worthCooking: Boolean,
)
