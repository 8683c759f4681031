/*
 * Recomputes player stats whenever an equipment-related profile change is emitted: it reads the
 * current profile, derives collection, astral and relic bonuses, resolves stats through the view
 * model, applies those bonuses, then publishes the resolved stats into UI state.
 */
package com.ixralix.feature.combat

import com.ixralix.core.domain.engine.AstralEngine
import com.ixralix.core.domain.engine.CollectiblesEngine
import com.ixralix.core.domain.engine.SkillsRelicsEngine

// Bridge: re-resolve stats at any equipment-relevant game event
internal class EquipmentChangesCollector(private val model: CombatViewModel) :
        kotlinx.coroutines.flow.FlowCollector<List<Any?>> {
    override suspend fun emit(value: List<Any?>) {
        // The emitted list is used only as a change signal; every input is read from the
        // repository's current profile.
        val profile = model.gameRepository.current

        val collBonuses =
                CollectiblesEngine.collectionBonuses(
                        profile.collectibles,
                        profile.shinyCollectibles
                )
        val astralBonuses = AstralEngine.getAstralBonuses(profile.astralState.unlockedNodeRanks)
        // Relic multipliers also depend on the owned and shiny collectibles.
        val relicMultipliers =
                SkillsRelicsEngine.relicStatMultipliers(
                        profile.equippedRelics,
                        profile.collectibles,
                        profile.shinyCollectibles
                )

        val resolved = model.syncResolved()

        // Merge collection, astral and relic multipliers
        model.applyEffectMultipliers(collBonuses, astralBonuses, relicMultipliers)

        // Publish the freshly resolved stats
        model.updateState { it.copy(playerStats = resolved) }
    }
}
