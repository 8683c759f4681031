/*
 * Holds one fish species with an integer count and one CaughtFish kept as best.
 */
package com.ixralix.feature.inventory

import com.ixralix.core.domain.sidegames.fishing.CaughtFish
import com.ixralix.core.domain.sidegames.fishing.FishSpecies

data class PantryLine(val species: FishSpecies, val count: Int, val best: CaughtFish)
