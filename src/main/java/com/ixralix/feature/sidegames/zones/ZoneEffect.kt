/*
 * Sealed set of zone effects, so a when over them can be exhaustive.
 */
package com.ixralix.feature.sidegames.zones

import com.ixralix.core.domain.mvi.MviEffect
import com.ixralix.core.domain.sidegames.Resource

public sealed interface ZoneEffect : MviEffect {
    public data class ShowMessage(val message: String) : ZoneEffect
    /**
     * Carries the resource and a Double amount for the sparkle.
     */
    public data class LootSparkle(val resource: Resource, val amount: Double) : ZoneEffect
}
