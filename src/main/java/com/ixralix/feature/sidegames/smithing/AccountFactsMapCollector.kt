/*
 * A collector that converts each profile state with the view model's factsOf and passes the result
 * downstream.
 */
package com.ixralix.feature.sidegames.smithing

import com.ixralix.core.data.model.PlayerProfileState

import kotlinx.coroutines.flow.FlowCollector

class AccountFactsMapCollector(
    private val collector: FlowCollector<SmithingViewModel.AccountFacts>,
    private val model: SmithingViewModel,
) : FlowCollector<PlayerProfileState> {
    /**
     * The call suspends until downstream has handled the facts.
     */
    override suspend fun emit(value: PlayerProfileState) = collector.emit(model.factsOf(value))
}
