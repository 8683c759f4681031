/*
 * Drives a cooking view model through its intents on Robolectric's main looper, then checks what
 * reaches the shared GameRepository and PendingWorkRegistry. The init block seeds the profile and
 * marks the repository hydrated: one hero stands in the cooking side game, the pantry holds one
 * epic fish, and the depot holds three herbs and one coal. It also collects ShowMessage effects
 * into messages. Each test selects a fish, an ingredient and a fuel before StartCook. Every intent
 * goes through send, which idles the looper, so state read afterwards already reflects that
 * intent.
 */
package com.ixralix.feature.sidegames.cooking

import android.app.Application
import android.os.Looper
import androidx.lifecycle.viewModelScope
import com.ixralix.core.data.model.CharacterSummary
import com.ixralix.core.data.repository.GameRepository
import com.ixralix.core.data.sidegames.PendingWorkRegistry
import com.ixralix.core.domain.model.Rarity
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.core.domain.sidegames.CharacterLocation
import com.ixralix.core.domain.sidegames.Resource
import com.ixralix.core.domain.sidegames.ResourceDepot
import com.ixralix.core.domain.sidegames.ResourceKind
import com.ixralix.core.domain.sidegames.cooking.CookingPan
import com.ixralix.core.domain.sidegames.fishing.CaughtFish
import com.ixralix.core.domain.sidegames.fishing.FishSpecies
import com.ixralix.core.domain.sidegames.fishing.FishStock
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CookingViewModelTest {
    /**
     * The same repository backs the larder given to the view model and the assertions, so profile
     * edits here are what the view model reads.
     */
    private val repo = GameRepository()
    private val pendingWork = PendingWorkRegistry()
    /**
     * The larder's lockout flow is flowOf(false), so the account is never locked out in these
     * tests.
     */
    private val vm = CookingViewModel(SessionCookingLarder(repo, flowOf(false)), pendingWork)
    private val herb = Resource(ResourceKind.HERB_LEAF, 1, Rarity.COMMON, 1)
    private val coal = Resource.coal(1)
    private val fish = CaughtFish(FishSpecies.COPPER_CARP, Rarity.EPIC, 52.0, 64)
    private val messages = mutableListOf<String>()
    /**
     * A getter rather than a stored value, so every read returns the state after the latest idle.
     */
    private val state get() = vm.uiState.value

    init {
        // Each deposit returns a result whose depot carries the new balance, which is why the
        // chain goes through .depot twice.
        repo.updateProfile {
            it.copy(
                roster = listOf(CharacterSummary("c1", "Hero", location = CharacterLocation.SideGame(ActivityId.COOKING))),
                fishPantry = FishStock(listOf(fish)),
                depot = ResourceDepot().deposit(herb, 3.0).depot.deposit(coal, 1.0).depot,
            )
        }
        repo.setHydrated(true)
        // Launched before the first idle, so the collector is running before any intent can emit a
        // message.
        vm.viewModelScope.launch { vm.effect.collect { if (it is CookingEffect.ShowMessage) messages += it.message } }
        idle()
    }

    /**
     * viewModelScope work is dispatched to the main looper under Robolectric, so nothing the view
     * model launches runs until this is called.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun send(intent: CookingIntent) {
        vm.processIntent(intent)
        idle()
    }

    @Test
    fun stokeFlipOnCueAndPlateBuffsTheCook() {
        send(CookingIntent.SelectFish(0))
        send(CookingIntent.SelectIngredient(herb))
        send(CookingIntent.SelectFuel(coal))
        assertNull(state.blockedReason)
        send(CookingIntent.StartCook)
        assertTrue(state.isCooking)
        assertTrue(repo.current.fishPantry.fish.isEmpty())
        // Three herbs were deposited and one remains, so starting the cook drew two from the
        // depot.
        assertEquals(1.0, repo.depotBalance(herb).toDouble(), 1e-9)
        // A running cook registers a pending-work warning for cooking, which stays until the meal
        // is served.
        assertTrue(pendingWork.warningFor(ActivityId.COOKING) != null)

        // Hold the heat in the band and flip as soon as each cue opens.
        repeat(2_000) {
            // Once the meal is served the pan is null, and every remaining iteration does nothing,
            // so 2000 is only an upper bound.
            val pan = state.pan ?: return@repeat
            send(if (pan.heat < 0.7) CookingIntent.StokeDown else CookingIntent.StokeUp)
            // A cue is answered in the same iteration it is seen open; otherwise time advances by
            // 0.05 seconds.
            if (pan.cueOpen) send(CookingIntent.ActOnCue) else send(CookingIntent.Tick(0.05))
        }

        // The !! fails the test if the loop did not finish the cook within its 2000 iterations.
        val served = state.served!!
        assertTrue(served.buffLanded)
        assertTrue(served.newRecord)
        // The stat of the served meal becomes the single buff on hero c1.
        assertEquals(served.meal.statId, repo.buffsFor("c1").buffs.single().statId)
        assertTrue(repo.masteryTrack(ActivityId.COOKING).xp > 0.0)
        assertNull(pendingWork.warningFor(ActivityId.COOKING))
        send(CookingIntent.DismissMeal)
        assertNull(state.served)
    }

    @Test
    fun cueLeftUnansweredIsMissed() {
        send(CookingIntent.SelectFish(0))
        send(CookingIntent.SelectIngredient(herb))
        send(CookingIntent.SelectFuel(coal))
        send(CookingIntent.StartCook)
        // Ticking stops as soon as CUE_MISSED appears, so the later event check sees that event
        // rather than a later one.
        repeat(200) { if (state.lastEvent != CookingPan.Event.CUE_MISSED) send(CookingIntent.Tick(0.05)) }
        assertEquals(CookingPan.Event.CUE_MISSED, state.lastEvent)
        // No ActOnCue was ever sent, so no cue can count as hit.
        assertEquals(0, state.pan!!.cuesHit)
    }

    @Test
    fun missingFuelIsNamedBeforeStarting() {
        send(CookingIntent.SelectFish(0))
        send(CookingIntent.SelectIngredient(herb))
        // No SelectFuel was sent, so StartCook is refused with a ShowMessage effect and no pan is
        // created.
        send(CookingIntent.StartCook)
        assertEquals("Pick a fuel.", messages.last())
        assertNull(state.pan)
    }
}
