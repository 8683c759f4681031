/*
 * Turns each player profile state from the source flow into account facts, computed by the view
 * model.
 */
package com.ixralix.feature.sidegames.smithing

import com.ixralix.core.data.model.PlayerProfileState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AccountFactsFlow(
    private val source: Flow<PlayerProfileState>,
    private val model: SmithingViewModel,
) : Flow<SmithingViewModel.AccountFacts> {
    override suspend fun collect(collector: FlowCollector<SmithingViewModel.AccountFacts>) {
        // Each call to collect starts a fresh collection of the source.
        source.collect(AccountFactsMapCollector(collector, model))
    }
}
