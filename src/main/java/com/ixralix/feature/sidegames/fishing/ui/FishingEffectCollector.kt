/*
 * Collects fishing effects from a flow and passes the text of each show-message effect to the
 * supplied callback.
 */
package com.ixralix.feature.sidegames.fishing.ui

import com.ixralix.feature.sidegames.fishing.FishingEffect
import kotlinx.coroutines.flow.FlowCollector

internal class FishingEffectCollector(
    private val onMessage: (String) -> Unit,
) : FlowCollector<FishingEffect> {
    /**
     * Called once for each emitted effect, in the order the flow emits them.
     */
    override suspend fun emit(value: FishingEffect) {
        when (value) {
            is FishingEffect.ShowMessage -> onMessage(value.message)
        }
    }
}
