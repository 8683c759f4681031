package com.ixralix.app.panels

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.ixralix.app.di.AppContainer
import com.ixralix.app.navigation.OverlayDestination
import com.ixralix.app.ui.panels.AstralHubPanelBody
import com.ixralix.core.domain.loot.AstralConstellationsCatalog
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.StarlightCoreType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// Tall enough that the first star-map node's button is on screen.
@Config(application = Application::class, qualifiers = "h900dp")
class AstralHubTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val repo = AppContainer.gameRepository
    private val opened = mutableListOf<OverlayDestination>()

    private val activity = Robolectric.buildActivity(ComponentActivity::class.java)

    @Before
    fun setUp() {
        activity.setup().get().setContent { AstralHubPanelBody(onOpenOverlay = { opened += it }) }
    }

    @After
    fun tearDown() {
        // Settle the last recomposition first: one left pending on a destroyed window never runs.
        compose.waitForIdle()
        activity.destroy()
    }

    private fun sector(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    private fun tap(text: String) = compose.onAllNodesWithText(text).onFirst().performClick()

    @Test
    fun forgeOrbsOpenTheirTab_andTheStarMapAwakensANodeForStardust() {
        val node = AstralConstellationsCatalog.ALL.first().nodes.first { it.prerequisiteNodeId == null }
        repo.updateProfile { it.copy(astralState = it.astralState.copy(stardust = InfinityValue.of(node.stardustCost))) }

        sector("STAR CORES")
        compose.onNodeWithText("Forge ${StarlightCoreType.entries.first().coreName}").assertExists()

        sector("STARS")
        tap("AWAKEN NODE")
        compose.waitForIdle()
        assertEquals(1, repo.current.astralState.unlockedNodeRanks[node.id])
        assertEquals(0.0, repo.current.astralState.stardust.toDouble(), 1e-9)
        compose.onNodeWithText("Awakened ${node.name}!").assertExists()
    }

    @Test
    fun sanctuaryRiftCommunityAndRealmOrbsOpenTheOverlayTheyName() {
        sector("SANCTUARY")
        tap("STATS")
        tap("TALENTS")
        sector("RIFT")
        tap("DESCEND INTO THE INFINITE RIFT")
        sector("COMMUNITY")
        tap("MARKETPLACE")
        sector("REALMS")
        tap("FISHING")
        assertEquals(
            listOf(
                OverlayDestination.STATS, OverlayDestination.TALENTS, OverlayDestination.EXPEDITION,
                OverlayDestination.MARKETPLACE, OverlayDestination.SIDE_GAMES,
            ),
            opened,
        )
    }
}
