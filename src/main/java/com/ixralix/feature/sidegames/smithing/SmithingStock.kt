package com.ixralix.feature.sidegames.smithing

import com.ixralix.core.domain.sidegames.Resource

/** One resource as the smith is shown it, with the label of the amount held. */
data class SmithingStock(val resource: Resource, val heldLabel: String)
