/*
 * Drives TalentsViewModel's star-map intents: panning the camera, inspecting a star, consuming a
 * star and the Big Bang. Effects go into the messages list through TalentsEffectCollector's
 * callback. send clears that list, sends the intent, idles the looper and returns the last
 * message, or null if there was none. Consuming a star is refused until a stance is active and
 * stage 100 is reached, so tests that expect success first call unlock to set both in the
 * repository profile.
 */
package com.ixralix.feature.talents

import android.app.Application
import android.os.Looper
import androidx.lifecycle.viewModelScope
import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.data.repository.GameRepository
import com.ixralix.core.domain.model.ActiveStance
import com.ixralix.core.domain.model.TalentState
import com.ixralix.core.domain.model.TalentTreeState
import com.ixralix.core.domain.model.Vec2
import com.ixralix.feature.talents.ui.TalentsEffectCollector
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The star map: pan, inspect, consume a star, Big Bang. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TalentsViewModelTest {
    private val repo = GameRepository()
    private lateinit var vm: TalentsViewModel
    /**
     * Filled by the effect collector and cleared on every send, so it only ever holds the messages
     * from one intent.
     */
    private val messages = mutableListOf<String>()
    private val state get() = vm.uiState.value

    @Before
    fun setUp() {
        vm = TalentsViewModel(repo)
        vm.viewModelScope.launch { vm.effect.collect(TalentsEffectCollector { messages += it }) }
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun send(intent: TalentsIntent): String? {
        messages.clear()
        vm.processIntent(intent)
        idle()
        return messages.lastOrNull()
    }

    /** Opens the universe: a stance is active and stage [stage] is reached. */
    private fun unlock(stage: Int = 100, talents: TalentState = TalentState()) {
        repo.updateProfile {
            // The stance is always TANK. The talents argument replaces the whole talent state, so
            // expansion and every other talent field come from it.
            it.copy(playerMaxStage = stage, talentTreeState = TalentTreeState(activeStance = ActiveStance.TANK), talentState = talents)
        }
        idle()
    }

    @Test
    fun panAccumulatesAndRecenterReturnsToTheOrigin() {
        send(TalentsIntent.PanCamera(10.0, 5.0))
        send(TalentsIntent.PanCamera(3.0, -2.0))
        // Pans add up: (10, 5) + (3, -2) gives (13, 3).
        assertEquals(Vec2(13.0, 3.0), state.cameraOffset)
        send(TalentsIntent.RecenterCamera)
        assertEquals(Vec2.ORIGIN, state.cameraOffset)
    }

    @Test
    fun inspectAStar_thenDismiss() {
        // Inspecting works without unlock. Taking the first reachable id avoids hard-coding a node
        // id.
        val id = state.reachableIds.first()
        send(TalentsIntent.InspectNode(id))
        assertEquals(id, state.inspectedNodeId)
        send(TalentsIntent.DismissInspect)
        assertNull(state.inspectedNodeId)
    }

    @Test
    fun consumingAReachableStarGrantsItsStatsAndMovesTheBlackHole() {
        unlock()
        // Picks a reachable star with a non-empty stat grant, so universeGrants can be compared
        // with that grant.
        val node = state.field!!.nodes.first { it.id in state.reachableIds && it.statGrant.isNotEmpty() }
        send(TalentsIntent.InspectNode(node.id))

        // Consuming a star moves the black hole onto it and makes its grant the only universe
        // grant. It also closes the inspect panel and takes the star out of reach.
        assertEquals("Acquired: ${node.tier.displayName}", send(TalentsIntent.ConfirmSelect(node.id)))
        assertTrue(node.id in state.talentState.acquiredNodeIds)
        assertEquals(node.id, repo.current.talentState.blackHoleNodeId)
        assertEquals(node.statGrant, state.universeGrants)
        assertNull(state.inspectedNodeId)
        assertFalse(node.id in state.reachableIds)
    }

    @Test
    fun consumeIsRefusedWhileLocked_andForTakenUnknownOrFarStars() {
        val near = state.reachableIds.first()
        // Before unlock even a reachable star is refused. After unlock the refusals cover a far
        // star, an unknown id and a second consume of the same star. Only the one real consume
        // adds a spent point.
        assertEquals("Unlock a Capstone Stance and reach Stage 100 first.", send(TalentsIntent.ConfirmSelect(near)))
        unlock()
        val far = state.field!!.nodes.first { it.id !in state.reachableIds }
        assertEquals("That star is beyond your sphere of influence.", send(TalentsIntent.ConfirmSelect(far.id)))
        assertEquals("That star does not exist in this universe.", send(TalentsIntent.ConfirmSelect("nowhere")))
        send(TalentsIntent.ConfirmSelect(near))
        assertEquals("That star is already aligned.", send(TalentsIntent.ConfirmSelect(near)))
        assertEquals(1, repo.current.talentState.pointsSpent)
    }

    @Test
    fun bigBangAtTheHorizonStartsANewUniverse_onlyWithPicksLeft() {
        // So expanded that nothing is in reach: the horizon.
        unlock(stage = 100, talents = TalentState(expansion = 1000.0))
        // Expansion 1000 leaves no star in reach, which is the horizon. Stage 100 is still too low
        // to power a Big Bang, while stage 150 below is enough.
        assertTrue(state.atHorizon)
        assertFalse(state.canBigBang)
        assertEquals("Clear more stages to power a Big Bang.", send(TalentsIntent.GenerateBigBang))

        unlock(stage = 150, talents = TalentState(expansion = 1000.0))
        assertTrue(state.canBigBang)
        // The Big Bang makes universe 2 and resets expansion to 1.0, which brings stars back into
        // reach.
        assertEquals("Acquired: Big Bang \u2014 a new universe", send(TalentsIntent.GenerateBigBang))
        assertEquals(2, state.universeCount)
        assertEquals(1.0, state.talentState.expansion, 0.0)
        assertFalse(state.atHorizon)
    }
}
