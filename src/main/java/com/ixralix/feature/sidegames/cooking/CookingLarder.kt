package com.ixralix.feature.sidegames.cooking

import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.domain.sidegames.ResourceCost
import com.ixralix.core.domain.sidegames.SideGameStatBus
import com.ixralix.core.domain.sidegames.cooking.Meal
import com.ixralix.core.domain.sidegames.fishing.CaughtFish
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * The slice of the save engine that the Cooking module needs.
 */
interface CookingLarder {
    /** The player profile the larder reads. */
    val account: StateFlow<PlayerProfileState>

    /** Emits a counter whenever cooking state is reset; the value itself carries no meaning. */
    val resetSignal: Flow<Int>

    /** Whether cooking is currently locked out for the player. */
    val isLockedOut: Flow<Boolean>

    /** Whether cooking is ready to be shown. */
    val isReady: Flow<Boolean>

    /** Current activity stats for the cooking side game. */
    fun activityStats(): SideGameStatBus.ActivityStats

    /** Starts a cook of [fish], paying [cost]. */
    fun beginCook(fish: CaughtFish, cost: ResourceCost): Begun

    /** Consumes a finished cook of [meal] from [fish] for the given character. */
    fun plate(meal: Meal, fish: CaughtFish, characterId: String, nowEpochMs: Long): Plated

    /** Drops any state held for the current session. */
    fun discardSessionState()

    /**
     * Result of beginCook. Each call returns exactly one of these values.
     */
    enum class Begun { STARTED, NO_SUCH_FISH, DEPOT_SHORT }

    /**
     * Outcome of the buff from one plate. Only LANDED counts as granted through buffLanded;
     * BEATEN_BY_BETTER, BUFF_BAR_FULL and NOTHING_TO_GRANT all read as not granted.
     */
    enum class BuffOutcome { LANDED, BEATEN_BY_BETTER, BUFF_BAR_FULL, NOTHING_TO_GRANT, }

    /**
     * Result of plate. buffLanded is computed from buff on each read, so the two can never
     * disagree.
     */
    data class Plated(
        /** What happened to the buff granted by this plate. */
        val buff: BuffOutcome,
        /** Mastery levels gained by this plate. */
        val masteryLevelsGained: Int,
        /** Whether this plate set a new record. */
        val newRecord: Boolean,
    ) {
        /** True when the buff was granted. */
        val buffLanded: Boolean get() = buff == BuffOutcome.LANDED
    }
}
