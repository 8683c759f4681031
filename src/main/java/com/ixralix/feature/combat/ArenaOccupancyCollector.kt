/*
 * Drives the view model's arena from a boolean stream: true suspends it, false resumes it, once
 * per value with no check for repeats.
 */
package com.ixralix.feature.combat

import kotlinx.coroutines.flow.FlowCollector

internal class ArenaOccupancyCollector(
    private val model: CombatViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            model.suspendArena()
        } else {
            model.resumeArena()
        }
    }
}
