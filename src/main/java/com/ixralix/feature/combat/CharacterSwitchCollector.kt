package com.ixralix.feature.combat

import com.ixralix.core.domain.math.CombatMath
import com.ixralix.core.domain.math.HourlyRates

import kotlinx.coroutines.flow.FlowCollector

internal class CharacterSwitchCollector(
    private val model: CombatViewModel,
) : FlowCollector<Int> {
    /**
     * The emitted Int is never read; each emission performs a full switch.
     */
    override suspend fun emit(value: Int) {
        // Read once so every value below comes from the same profile snapshot.
        val profile = model.gameRepository.current
        model.combatEngine.reset()
        // Re-apply the active character's stats on top of the fresh engine.
        model.combatEngine.syncPlayerStats(profile.playerStats)
        // Drop damage samples collected for the previous character.
        model.damageSamples = emptyList()
        // Re-resolve stats for the newly active character before the state update below.
        model.reResolveStats()
        // Jump straight to this character's saved frontier instead of
        // replaying from stage 1.
        val frontier = CombatMath.clampStageSelection(
            profile.playerMaxStage,
            profile.playerMaxStage,
        )
        // Only moves forward: an engine already at or past the frontier keeps its stage.
        if (frontier > model.combatEngine.activeStage) {
            model.combatEngine.selectStage(frontier)
        }
        // The counters and rates below restart at zero, so none carry over from the previous
        // character.
        model.updateState { state ->
            val currentEnemy = model.combatEngine.currentEnemy
            state.copy(
                playerStats = model.combatEngine.playerStats,
                currentEnemy = currentEnemy,
                activeStageId = model.combatEngine.activeStage,
                maxUnlockedStage = profile.playerMaxStage,
                playerAttackIntervalSeconds = model.combatEngine.getPlayerAttackIntervalSeconds(),
                currentDps = 0.0,
                hourlyRates = HourlyRates.ZERO,
                totalDamageDealt = 0.0,
                sessionStats = StageSessionStats(),
                isBossEncounter = CombatMath.isBossStage(currentEnemy.level),
                isSuperBossEncounter = CombatMath.isSuperBossStage(currentEnemy.level),
            )
        }
    }
}
