/*
 * Checks the fishing view model's cast cycle. A press and release casts the line, and ticks run
 * until a bite. A press hooks the fish, and alternating press and release holds the tension while
 * ticks run until a result appears. randomSupplier always returns 0.5, so every random draw is
 * fixed. The lockout flow is a MutableStateFlow that one test flips. The init block seeds a single
 * hero in the fishing side game, hydrates the repository and records ShowMessage effects.
 */
package com.ixralix.feature.sidegames.fishing

import android.app.Application
import android.os.Looper
import androidx.lifecycle.viewModelScope
import com.ixralix.core.data.model.CharacterSummary
import com.ixralix.core.data.repository.GameRepository
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.core.domain.sidegames.CharacterLocation
import com.ixralix.core.domain.sidegames.fishing.FishingCast
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FishingViewModelTest {
    private val repo = GameRepository()
    /**
     * A mutable flow, so lockedOutAccountCannotCast can switch it on after the view model exists.
     */
    private val lockedOut = MutableStateFlow(false)
    private val vm = FishingViewModel(gameRepository = repo, isLockedOut = lockedOut, randomSupplier = { 0.5 })
    private val messages = mutableListOf<String>()
    private val state get() = vm.uiState.value

    init {
        repo.updateProfile {
            it.copy(roster = listOf(CharacterSummary("c1", "Hero", location = CharacterLocation.SideGame(ActivityId.FISHING))))
        }
        repo.setHydrated(true)
        vm.viewModelScope.launch { vm.effect.collect { if (it is FishingEffect.ShowMessage) messages += it.message } }
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun send(intent: FishingIntent) {
        vm.processIntent(intent)
        idle()
    }

    /**
     * Returns as soon as the phase matches. If it never does, the loop simply stops after 2000
     * ticks, and the assertion that follows reports the failure.
     */
    private fun tickUntil(phase: FishingCast.Phase) {
        repeat(2_000) {
            if (state.cast.phase == phase) return
            send(FishingIntent.Tick(0.05))
        }
    }

    @Test
    fun castHookReelAndLandStocksTheFishAndSetsTheRecord() {
        send(FishingIntent.PressWater)
        send(FishingIntent.ReleaseWater)
        assertEquals(FishingCast.Phase.CASTING, state.cast.phase)
        tickUntil(FishingCast.Phase.BITING)
        send(FishingIntent.PressWater)
        assertEquals(FishingCast.Phase.REELING, state.cast.phase)
        // Hold while the tension is low, ease off near the top of the green band.
        repeat(2_000) {
            if (state.result != null) return@repeat
            // Pressing while tension is below 0.8 raises it; releasing at 0.8 or above lets it
            // fall.
            send(if (state.cast.tension < 0.8) FishingIntent.PressWater else FishingIntent.ReleaseWater)
            send(FishingIntent.Tick(0.05))
        }

        val landed = state.result as CastResult.Landed
        assertTrue(landed.banked)
        assertTrue(landed.beatRecord)
        // Every landed fish is stored in the repository pantry and also shown in the creel.
        assertEquals(landed.allFish, repo.current.fishPantry.fish)
        // The recorded high score is the largest catchScore among the landed fish.
        assertEquals(landed.allFish.maxOf { it.catchScore }, repo.activityHighScore(ActivityId.FISHING).score, 1e-9)
        assertTrue(repo.masteryTrack(ActivityId.FISHING).xp > 0.0)
        assertEquals(landed.allFish, state.creel)
        send(FishingIntent.DismissResult)
        assertEquals(null, state.result)
    }

    @Test
    fun aBiteLeftUnansweredIsAMissedHook() {
        send(FishingIntent.PressWater)
        tickUntil(FishingCast.Phase.BITING)
        // The bite is never answered, so waiting for IDLE lets the hook window pass, and the cast
        // ends as a missed hook.
        tickUntil(FishingCast.Phase.IDLE)
        assertEquals(CastResult.MissedHook, state.result)
        assertTrue(repo.current.fishPantry.fish.isEmpty())
    }

    @Test
    fun lockedOutAccountCannotCast() {
        lockedOut.value = true
        // Idling lets the view model collect the new lockout value before the press arrives.
        idle()
        send(FishingIntent.PressWater)
        assertEquals(FishingCast.Phase.IDLE, state.cast.phase)
        assertEquals("This account is being played on another device.", messages.last())
    }
}
