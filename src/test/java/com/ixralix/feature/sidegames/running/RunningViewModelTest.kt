/*
 * Drives the running view model through a full run. The test arms a stamina boost, starts a run,
 * taps to jump hurdles while ticking, then retires. It then checks the summary and what was banked
 * in the repository. The init block seeds one hero in the running side game and exactly one
 * stamina in the depot. While a run is in progress, the view model registers a pending-work
 * warning, and retiring clears it.
 */
package com.ixralix.feature.sidegames.running

import android.app.Application
import android.os.Looper
import androidx.lifecycle.viewModelScope
import com.ixralix.core.data.model.CharacterSummary
import com.ixralix.core.data.repository.GameRepository
import com.ixralix.core.data.sidegames.PendingWorkRegistry
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.core.domain.sidegames.CharacterLocation
import com.ixralix.core.domain.sidegames.Resource
import com.ixralix.core.domain.sidegames.ResourceDepot
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RunningViewModelTest {
    private val repo = GameRepository()
    private val pendingWork = PendingWorkRegistry()
    private val vm = RunningViewModel(gameRepository = repo, isLockedOut = flowOf(false), pendingWorkRegistry = pendingWork)
    private val messages = mutableListOf<String>()
    private val state get() = vm.uiState.value

    init {
        repo.updateProfile {
            it.copy(
                roster = listOf(CharacterSummary("c1", "Hero", location = CharacterLocation.SideGame(ActivityId.RUNNING))),
                depot = ResourceDepot().deposit(Resource.STAMINA, 1.0).depot,
            )
        }
        repo.setHydrated(true)
        vm.viewModelScope.launch { vm.effect.collect { if (it is RunningEffect.ShowMessage) messages += it.message } }
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun send(intent: RunningIntent) {
        vm.processIntent(intent)
        idle()
    }

    @Test
    fun boostedRunJumpsHurdlesThenRetiresAndBanks() {
        send(RunningIntent.ToggleBoost)
        assertTrue(state.boostArmed)
        send(RunningIntent.StartRun)
        assertTrue(state.run!!.staminaBoosted)
        assertFalse(repo.depotBalance(Resource.STAMINA).isPositive)
        // The warning tells the player what leaving would do to the run in progress.
        assertEquals("A run is in progress. Leaving ends it here and banks the distance you have already covered.", pendingWork.warningFor(ActivityId.RUNNING))

        // Tap so the runner is mid-air when each hurdle arrives.
        repeat(2_000) {
            val run = state.run!!
            // Stops acting once three hurdles are cleared; the iteration count is only an upper
            // bound.
            if (run.hurdlesCleared >= 3) return@repeat
            // A tap is sent only when a jump is allowed and the hurdle is at most half the air
            // time away. For example, with an air time of 0.6 seconds, the tap comes once
            // secondsToHurdle falls to 0.3 or less.
            if (!run.jumpLocked && run.secondsToHurdle <= state.airTimeSeconds / 2) send(RunningIntent.Tap)
            send(RunningIntent.Tick(0.05))
        }
        assertEquals(3, state.run!!.hurdlesCleared)
        // Timed taps mean no stumbles build up.
        assertEquals(0, state.run!!.consecutiveStumbles)

        send(RunningIntent.Retire)
        val summary = state.summary!!
        assertNull(state.run)
        assertEquals(RunEnding.RETIRED, summary.ending)
        assertTrue(summary.banked && summary.boosted && summary.isRecord)
        assertEquals(3, summary.hurdlesCleared)
        // The run's distance becomes the running high score.
        assertEquals(summary.distance, repo.activityHighScore(ActivityId.RUNNING).score, 1e-9)
        assertTrue(summary.hasteLanded)
        // The boosted run's haste lands as a buff on hero c1.
        assertTrue(repo.buffsFor("c1").buffs.isNotEmpty())
        assertNull(pendingWork.warningFor(ActivityId.RUNNING))

        send(RunningIntent.DismissSummary)
        assertNull(state.summary)
    }

    @Test
    fun boostNeedsStaminaInTheDepot() {
        // Empties the depot, so arming the boost is refused with a message naming where stamina
        // comes from.
        repo.updateProfile { it.copy(depot = ResourceDepot()) }
        idle()
        send(RunningIntent.ToggleBoost)
        assertFalse(state.boostArmed)
        assertEquals("No stamina in the depot. It is brewed from herbs in the kitchen.", messages.last())
    }
}
