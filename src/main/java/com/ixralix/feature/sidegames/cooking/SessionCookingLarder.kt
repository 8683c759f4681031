package com.ixralix.feature.sidegames.cooking

import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.data.repository.GameRepository
import com.ixralix.core.domain.buffs.SideGameBuffs
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.core.domain.sidegames.ResourceCost
import com.ixralix.core.domain.sidegames.SideGameStatBus
import com.ixralix.core.domain.sidegames.cooking.CookingMath
import com.ixralix.core.domain.sidegames.cooking.Meal
import com.ixralix.core.domain.sidegames.fishing.CaughtFish

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flowOf

/**
 * A thin adapter of [CookingLarder] over [GameRepository]. The meal's buff is
 * built by the shared builder ([SideGameBuffs.fromMeal]) inside [plate], so
 * this module doesn't duplicate the recipe math.
 */
internal class SessionCookingLarder(
    private val gameRepository: GameRepository,
    /** Defaults to never locked out. */
    override val isLockedOut: Flow<Boolean> = flowOf(false),
) : CookingLarder {

    /** [GameRepository.isHydrated] verbatim. */
    override val isReady: Flow<Boolean> get() = gameRepository.isHydrated

    /** [GameRepository.resetSignal] verbatim. */
    override val resetSignal: Flow<Int> get() = gameRepository.resetSignal

    /** [GameRepository.gameState] verbatim. */
    override val account: StateFlow<PlayerProfileState> get() = gameRepository.gameState

    /** [GameRepository.activityStats] with its defaults. */
    override fun activityStats(): SideGameStatBus.ActivityStats = gameRepository.activityStats()

    override fun discardSessionState() {
        // No-op: there is no shared state to clear here.
    }

    /**
     * Spends the catch and its cost through [GameRepository.consumeFish] and
     * maps the result onto [CookingLarder.Begun].
     */
    override fun beginCook(fish: CaughtFish, cost: ResourceCost): CookingLarder.Begun =
        when (gameRepository.consumeFish(fish, cost)) {
            // Each spend result maps to exactly one Begun value; this when must list every
            // FishSpend value to compile.
            GameRepository.FishSpend.SPENT -> CookingLarder.Begun.STARTED
            GameRepository.FishSpend.NO_SUCH_FISH ->
                CookingLarder.Begun.NO_SUCH_FISH
            GameRepository.FishSpend.DEPOT_SHORT ->
                CookingLarder.Begun.DEPOT_SHORT
        }

    /**
     * The serving: grants the meal's buff to the character, awards cooking
     * mastery ([CookingMath.masteryXp]) and records the meal's potency score
     * under its label. The buff outcome is read from the grant; when the bar
     * refused it, the pruned stack from before the grant tells whether a buff
     * with the same key beat it or the bar was simply full.
     */
    override fun plate(
        meal: Meal,
        fish: CaughtFish,
        characterId: String,
        nowEpochMs: Long,
    ): CookingLarder.Plated {
        val buff = SideGameBuffs.fromMeal(meal, nowEpochMs)
        // Read before granting, since the grant may change the stack; only the earlier stack shows
        // whether a same-key buff already held its place.
        val stackBefore = gameRepository.buffsFor(characterId)
        val grant = buff?.let { gameRepository.grantBuff(characterId, it, nowEpochMs) }
        // Pruning at nowEpochMs drops expired buffs first, so an expired same-key buff counts as a
        // full bar, not a better buff.
        val outcome = when {
            // Checked first because fromMeal can yield no buff; in that case the grant's result is
            // never consulted.
            buff == null -> CookingLarder.BuffOutcome.NOTHING_TO_GRANT
            grant?.landed == true -> CookingLarder.BuffOutcome.LANDED
            // Not granted: was it beaten by a buff with the same key, or is
            // the bar just full?
            stackBefore.prune(nowEpochMs).buffs.any { it.key == buff.key } ->
                CookingLarder.BuffOutcome.BEATEN_BY_BETTER
            else -> CookingLarder.BuffOutcome.BUFF_BAR_FULL
        }
        // Mastery and the score record are awarded on every plate, whatever happened to the buff.
        val mastery = gameRepository.awardMasteryXp(
            ActivityId.COOKING,
            CookingMath.masteryXp(meal, fish),
        )
        // True when meal.potencyScore sets a new cooking record, filed under meal.label.
        val newRecord = gameRepository.recordActivityScore(
            ActivityId.COOKING,
            meal.potencyScore,
            meal.label,
        )
        return CookingLarder.Plated(
            buff = outcome,
            masteryLevelsGained = mastery.levelsGained,
            newRecord = newRecord,
        )
    }
}
