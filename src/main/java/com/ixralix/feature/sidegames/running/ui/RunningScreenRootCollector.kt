/*
 * Collects running-game effects and passes the text of each ShowMessage effect to the onMessage
 * callback given at construction.
 */
package com.ixralix.feature.sidegames.running.ui

import com.ixralix.feature.sidegames.running.RunningEffect
import kotlinx.coroutines.flow.FlowCollector

internal class RunningScreenRootCollector(
    private val onMessage: (String) -> Unit
) : FlowCollector<RunningEffect> {
    /**
     * Runs on the coroutine that collects the flow, so onMessage is called there.
     */
    override suspend fun emit(value: RunningEffect) {
        when (value) {
            is RunningEffect.ShowMessage -> onMessage(value.message)
        }
    }
}
