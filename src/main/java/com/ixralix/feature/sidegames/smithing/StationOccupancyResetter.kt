package com.ixralix.feature.sidegames.smithing

import com.ixralix.core.domain.sidegames.ActivityId

import kotlinx.coroutines.flow.FlowCollector

/**
 * Resets the smithing session when another side game becomes active, but only
 * if a forge is live or a result is still shown.
 */
internal class StationOccupancyResetter(
    private val model: SmithingViewModel,
) : FlowCollector<ActivityId?> {
    override suspend fun emit(value: ActivityId?) {
        // Smithing being active keeps the session as it is.
        if (value == ActivityId.SMITHING) return
        // A null activity also resets; an idle session without a result is left untouched.
        if (model.forge != null || model.currentState.result != null) model.reset()
    }
}
