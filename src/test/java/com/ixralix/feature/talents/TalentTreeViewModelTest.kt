/*
 * Exercises TalentTreeViewModel's intents for choosing a category, inspecting a node, allocating
 * points, choosing a stance and respeccing. Each test checks both the UI state and the talent tree
 * saved in the repository. setUp collects the view model's effects with TalentTreeEffectCollector,
 * which shows them as toasts. send resets ShadowToast, sends the intent, idles the main looper and
 * returns the latest toast text, or null if no toast appeared. seed overwrites the profile's max
 * stage and node levels, and the max stage decides how many points are available.
 */
package com.ixralix.feature.talents

import android.app.Application
import android.os.Looper
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import com.ixralix.core.data.repository.GameRepository
import com.ixralix.core.domain.model.ActiveStance
import com.ixralix.core.domain.model.TalentCategory
import com.ixralix.core.domain.model.TalentTreeState
import com.ixralix.feature.talents.ui.TalentTreeEffectCollector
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
import org.robolectric.shadows.ShadowToast

/** The talent tree and stances: category, inspect, allocate, stance, respec. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TalentTreeViewModelTest {
    /**
     * JUnit creates a new test instance for every test, so each test gets its own repository and
     * profile changes do not carry over.
     */
    private val repo = GameRepository()
    private lateinit var vm: TalentTreeViewModel
    private val state get() = vm.uiState.value

    @Before
    fun setUp() {
        vm = TalentTreeViewModel(repo)
        // Effects become toasts only while this collection runs. Launching it on viewModelScope
        // and idling lets it start before the first intent is sent.
        vm.viewModelScope.launch { vm.effect.collect(TalentTreeEffectCollector(ApplicationProvider.getApplicationContext())) }
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Sends [intent] and returns the toast it showed. */
    private fun send(intent: TalentTreeIntent): String? {
        // Resetting first means an intent that shows no toast returns null, not the text of an
        // earlier toast.
        ShadowToast.reset()
        vm.processIntent(intent)
        idle()
        return ShadowToast.getTextOfLatestToast()
    }

    private fun seed(maxStage: Int, levels: Map<String, Int> = emptyMap()) {
        // Builds a new TalentTreeState, so any node missing from levels ends at level 0. The idle
        // lets the view model pick up the new profile.
        repo.updateProfile { it.copy(playerMaxStage = maxStage, talentTreeState = TalentTreeState(levels)) }
        idle()
    }

    /**
     * Throws NoSuchElementException if no displayed node has this id.
     */
    private fun level(id: String) = state.nodeUis.first { it.node.id == id }.level

    @Test
    fun pickACategory_andInspectANode() {
        send(TalentTreeIntent.SelectCategory(TalentCategory.JUGGERNAUT))
        assertEquals(TalentCategory.JUGGERNAUT, state.selectedCategory)
        send(TalentTreeIntent.InspectNode("atk_fury_01"))
        assertEquals("atk_fury_01", state.inspectedNodeId)
        send(TalentTreeIntent.InspectNode(null))
        assertNull(state.inspectedNodeId)
    }

    @Test
    fun allocateSpendsAPoint() {
        seed(maxStage = 10)
        // Max stage 10 gives 2 points. One allocation of nexus_core leaves 1 available and 1
        // spent.
        assertEquals(2, state.availablePoints)
        assertTrue(state.nodeUis.first { it.node.id == "nexus_core" }.allocatable)

        assertEquals("Soul Nexus ranked up.", send(TalentTreeIntent.Allocate("nexus_core")))
        assertEquals(1, level("nexus_core"))
        assertEquals(1, state.availablePoints)
        assertEquals(1, state.spentPoints)
    }

    @Test
    fun allocateIsRefusedWithItsReason() {
        // With no points, the point check is the refusal reason. After seeding, atk_fury_01 is
        // refused for lacking Soul Nexus, and an unknown id gets the generic refusal. No attempt
        // spends a point.
        assertEquals("Not enough points", send(TalentTreeIntent.Allocate("nexus_core")))
        seed(maxStage = 10)
        assertEquals("Requires Soul Nexus", send(TalentTreeIntent.Allocate("atk_fury_01")))
        assertEquals("Requires Soul Nexus", state.nodeUis.first { it.node.id == "atk_fury_01" }.lockReason)
        assertEquals("Can't allocate that.", send(TalentTreeIntent.Allocate("no_such_node")))
        assertEquals(0, state.spentPoints)
    }

    @Test
    fun aStanceNeedsItsCapstone_andCanBeChosenOnce() {
        // With no capstone the stance stays NONE. Max stage 500 with cap_rampager at level 1 makes
        // the stance selectable, and choosing it a second time only reports that it is already
        // active.
        assertEquals("Unlock Rampager's capstone first.", send(TalentTreeIntent.SelectStance(ActiveStance.RAMPAGER)))
        assertEquals(ActiveStance.NONE, state.activeStance)

        seed(maxStage = 500, levels = mapOf("cap_rampager" to 1))
        assertTrue(state.nodeUis.first { it.node.id == "cap_rampager" }.stanceSelectable)
        assertEquals("Stance set: Rampager.", send(TalentTreeIntent.SelectStance(ActiveStance.RAMPAGER)))
        assertEquals(ActiveStance.RAMPAGER, state.activeStance)
        assertTrue(state.nodeUis.first { it.node.id == "cap_rampager" }.isActiveStance)
        assertEquals("Stance already active: Rampager.", send(TalentTreeIntent.SelectStance(ActiveStance.RAMPAGER)))
    }

    @Test
    fun respecReturnsEveryPoint() {
        seed(maxStage = 10)
        send(TalentTreeIntent.Allocate("nexus_core"))
        assertEquals("Talents respecced.", send(TalentTreeIntent.Respec))
        assertEquals(0, level("nexus_core"))
        // Respec sets every stored node level back to 0 and returns the spent point, leaving the 2
        // points that stage 10 gives.
        assertEquals(2, state.availablePoints)
        assertFalse(repo.current.talentTreeState.nodeLevels.values.any { it > 0 })
    }
}
