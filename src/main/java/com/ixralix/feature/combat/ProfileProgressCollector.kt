/*
 * Reacts to a new highest progressed stage by updating state in one step: it stores the new
 * maximum, clamps the active stage selection to it, and recomputes the ascension unlock flag and
 * progress fraction.
 */
package com.ixralix.feature.combat

import com.ixralix.core.domain.math.CombatMath

// Bridge: when highest progressed stage changes elsewhere, keep selection bounds valid.
internal class ProfileProgressCollector(private val model: CombatViewModel) :
        kotlinx.coroutines.flow.FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        val maxStage = value
        // Every field is computed from the same maxStage within a single updateState call, so the
        // stored maximum and the values derived from it change together.
        model.updateState { s ->
            s.copy(
                    maxUnlockedStage = maxStage,
                    activeStageId =
                            CombatMath.clampStageSelection(s.activeStageId, maxStage),
                    prestige =
                            s.prestige.copy(
                                    isUnlocked = CombatMath.isAscensionUnlocked(maxStage),
                                    progressFraction =
                                            CombatMath.ascensionProgressFraction(maxStage)
                                                    .toFloat()
                            )
            )
        }
    }
}
