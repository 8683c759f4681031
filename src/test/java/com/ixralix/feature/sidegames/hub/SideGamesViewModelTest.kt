/*
 * Tests the hub view model, which opens side-game activities and resource zones and moves the
 * active character there. It also guards both the hand-over of the arena and leaving a side game.
 * Nothing is hydrated at construction; each test calls hydrate or setHydrated itself, so the first
 * test can observe the refusal shown while the account is still loading. Effects are collected
 * from the start, and tests check the newest one. A pending handover and a pending leave warning
 * each stay in state until confirmed or cancelled.
 */
package com.ixralix.feature.sidegames.hub

import android.app.Application
import android.os.Looper
import androidx.lifecycle.viewModelScope
import com.ixralix.core.data.model.CharacterSummary
import com.ixralix.core.data.repository.GameRepository
import com.ixralix.core.data.sidegames.PendingWorkRegistry
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.core.domain.sidegames.CharacterLocation
import com.ixralix.core.domain.sidegames.ResourceZone
import com.ixralix.feature.sidegames.SideGamesEffect
import com.ixralix.feature.sidegames.SideGamesIntent
import com.ixralix.feature.sidegames.SideGamesViewModel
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
class SideGamesViewModelTest {
    private val repo = GameRepository()
    private val pendingWork = PendingWorkRegistry()
    private val vm = SideGamesViewModel(repo, pendingWork)
    private val effects = mutableListOf<SideGamesEffect>()
    private val state get() = vm.uiState.value

    init {
        // Launched in init, but the collector only starts running once the looper is idled.
        vm.viewModelScope.launch { vm.effect.collect { effects += it } }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun send(intent: SideGamesIntent) {
        vm.processIntent(intent)
        idle()
    }

    /** Unlocked account (stage 100, two heroes); the ally stands at [allyAt]. */
    private fun hydrate(allyAt: CharacterLocation = CharacterLocation.Arena) {
        repo.updateProfile {
            it.copy(
                lifetimeMaxStage = 100,
                roster = listOf(CharacterSummary("c1", "Hero"), CharacterSummary("c2", "Ally", location = allyAt)),
            )
        }
        // Hydration comes after the profile update, so the view model's first ready state already
        // contains this roster.
        repo.setHydrated(true)
        idle()
    }

    @Test
    fun opensActivitiesAndZonesOnceReady() {
        // Starts the effect collector before the first intent, so the refusal message is captured.
        idle()
        send(SideGamesIntent.OpenActivity(ActivityId.FISHING))
        assertEquals(SideGamesEffect.ShowMessage("Still loading your account. Try again in a moment."), effects.last())

        hydrate()
        assertTrue(state.isReady)
        // The hub lists exactly one entry per ActivityId.
        assertEquals(ActivityId.entries.size, state.activities.size)
        send(SideGamesIntent.OpenActivity(ActivityId.FISHING))
        assertEquals(CharacterLocation.SideGame(ActivityId.FISHING), repo.current.activeLocation)
        assertTrue(state.activities.single { it.activity == ActivityId.FISHING }.isBeingPlayed)
        // After a successful open, the newest effect is EnteredPlace for the opened activity.
        assertEquals(SideGamesEffect.EnteredPlace(CharacterLocation.SideGame(ActivityId.FISHING)), effects.last())

        send(SideGamesIntent.OpenZone(ResourceZone.MINING))
        assertEquals(CharacterLocation.Zone(ResourceZone.MINING), state.activeLocation)
        assertTrue(state.zones.single { it.zone == ResourceZone.MINING }.isBeingWorked)
    }

    @Test
    fun lockedAccountIsToldWhatIsMissing() {
        // The account is hydrated with the default profile and never raised to stage 100, so
        // opening a zone is refused and the active location stays Arena.
        repo.setHydrated(true)
        idle()
        send(SideGamesIntent.OpenZone(ResourceZone.FARMING))
        val message = (effects.last() as SideGamesEffect.ShowMessage).message
        assertTrue(message, message.startsWith("Side-games are locked. To open them, reach stage 100"))
        assertEquals(CharacterLocation.Arena, repo.current.activeLocation)
    }

    @Test
    fun lastArenaHolderMustHandOverFirst() {
        // With the ally working the gathering zone, hero c1 is the only one left in the arena.
        // Opening an activity therefore first asks who should take over, and c2 is the only
        // candidate.
        hydrate(allyAt = CharacterLocation.Zone(ResourceZone.GATHERING))
        assertEquals(listOf("Ally"), state.zones.single { it.zone == ResourceZone.GATHERING }.deployedOccupants)
        send(SideGamesIntent.OpenActivity(ActivityId.RUNNING))
        assertEquals(listOf("c2"), state.pendingHandover!!.candidates.map { it.id })

        send(SideGamesIntent.CancelHandover)
        assertNull(state.pendingHandover)
        // Cancelling the handover leaves the active character where it was.
        assertEquals(CharacterLocation.Arena, repo.current.activeLocation)

        send(SideGamesIntent.OpenActivity(ActivityId.RUNNING))
        send(SideGamesIntent.ConfirmHandover("c2"))
        assertNull(state.pendingHandover)
        assertEquals(CharacterLocation.SideGame(ActivityId.RUNNING), repo.current.activeLocation)
        // After the handover, the ally is the one holding the arena.
        assertEquals(listOf("Ally"), state.arenaHolders)
    }

    @Test
    fun leavingWithPendingWorkAsksFirst() {
        hydrate(allyAt = CharacterLocation.Arena)
        send(SideGamesIntent.OpenActivity(ActivityId.COOKING))
        // The work is declared after the activity opens, and LeaveSideGame surfaces this same text
        // as the warning.
        pendingWork.declare(ActivityId.COOKING, "The stove is lit.")

        send(SideGamesIntent.LeaveSideGame)
        assertEquals("The stove is lit.", state.pendingLeaveWarning)
        send(SideGamesIntent.CancelLeave)
        assertNull(state.pendingLeaveWarning)
        // Cancelling the leave keeps the character away from the arena.
        assertTrue(state.isAwayFromArena)

        send(SideGamesIntent.LeaveSideGame)
        send(SideGamesIntent.ConfirmLeave)
        assertNull(state.pendingLeaveWarning)
        assertFalse(state.isAwayFromArena)
        // Confirming clears the warning, returns the character to the arena and emits
        // LeftSideGame.
        assertEquals(SideGamesEffect.LeftSideGame, effects.last())
    }

    @Test
    fun leavingWithWarningsOffGoesStraightBack() {
        hydrate()
        send(SideGamesIntent.OpenActivity(ActivityId.COOKING))
        pendingWork.declare(ActivityId.COOKING, "The stove is lit.")
        // With switch warnings off, leaving skips the prompt even though cooking work is still
        // declared.
        repo.updateProfile { it.copy(switchWarningsEnabled = false) }
        send(SideGamesIntent.LeaveSideGame)
        assertNull(state.pendingLeaveWarning)
        assertFalse(state.isAwayFromArena)
    }
}
