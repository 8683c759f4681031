/*
 * Wipes combat progress each time the collected flow emits, and never reads the emitted Int
 * itself.
 */
package com.ixralix.feature.combat

import com.ixralix.core.domain.math.HourlyRates
import kotlinx.coroutines.flow.FlowCollector

internal class AccountResetCollector(
    private val viewModel: CombatViewModel
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        viewModel.combatEngine.reset()
        viewModel.damageSamples = emptyList()
        viewModel.reResolveStats()
        // Runs after reset and reResolveStats so the copied player, enemy and stage are the fresh
        // ones, while DPS, rates, session and prestige go back to zero or defaults.
        viewModel.updateState { it.copy(
            playerStats = viewModel.combatEngine.playerStats,
            currentEnemy = viewModel.combatEngine.currentEnemy,
            activeStageId = viewModel.combatEngine.activeStage,
            currentDps = 0.0,
            hourlyRates = HourlyRates.ZERO,
            sessionStats = StageSessionStats(),
            prestige = PrestigeUiState(),
        ) }
    }
}
