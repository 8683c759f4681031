package com.ixralix.feature.sidegames.cooking

import com.ixralix.core.domain.sidegames.Resource
import com.ixralix.core.domain.sidegames.ResourceGroup

/**
 * True when the resource is the kind the kitchen cooks: a produce or herb.
 */
fun Resource.isCookableIngredient(): Boolean =
    group == ResourceGroup.PRODUCE || group == ResourceGroup.HERB
