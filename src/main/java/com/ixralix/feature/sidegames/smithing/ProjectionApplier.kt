package com.ixralix.feature.sidegames.smithing

import kotlinx.coroutines.flow.FlowCollector

/**
 * Applies each collected projection to the view model.
 */
internal class ProjectionApplier(
    private val model: SmithingViewModel,
) : FlowCollector<SmithingViewModel.Projection> {
    /**
     * Each projection is applied in the order collected; none are skipped or merged.
     */
    override suspend fun emit(value: SmithingViewModel.Projection) {
        model.apply(value)
    }
}
