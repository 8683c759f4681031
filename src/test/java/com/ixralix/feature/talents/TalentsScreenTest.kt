package com.ixralix.feature.talents

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.ixralix.core.data.repository.GameRepository
import com.ixralix.feature.talents.ui.TalentTreeScreenRoot
import com.ixralix.feature.talents.ui.TalentsScreenRoot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The talent tree opens from the star map overlay and sends its intents from visible controls. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TalentsScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun theTalentTreeOpensOverTheStarMap() {
        val repo = GameRepository().apply { updateProfile { it.copy(playerMaxStage = 10) } }
        val tree = TalentTreeViewModel(repo)
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            TalentsScreenRoot(TalentsViewModel(repo), talentTree = { TalentTreeScreenRoot(tree) })
        }
        // The star map twinkles every frame: the clock moves only when told.
        compose.mainClock.autoAdvance = false
        fun tap(text: String) {
            compose.onNodeWithText(text).performClick()
            compose.mainClock.advanceTimeBy(100)
        }
        tap("TALENT TREE")
        tap("Soul Nexus  0/5")
        tap("ALLOCATE")
        assertEquals("Soul Nexus ranked up.", ShadowToast.getTextOfLatestToast())
        compose.onNodeWithText("Soul Nexus  1/5").assertExists()
        compose.onNodeWithContentDescription("Close").performClick()
        compose.mainClock.advanceTimeBy(100)
        assertNull(tree.uiState.value.inspectedNodeId)
        tap("RESPEC")
        assertEquals("Talents respecced.", ShadowToast.getTextOfLatestToast())
        tap("STAR MAP")
        compose.onNodeWithText("RECENTER").assertExists()
    }
}
