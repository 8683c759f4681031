/*
 * Launches the real MainActivity on a fixed screen size and drives the arena through its UI,
 * reading results from the CombatViewModel the activity uses. With auto battle off, a tap on the
 * enemy must lower its HP. With auto battle back on, the main looper is advanced in 250 ms steps,
 * for up to 60 s of simulated time, until stage 2 is reached and shown.
 */
package com.ixralix.feature.combat

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import com.ixralix.app.MainActivity
import com.ixralix.app.awaitMainScreen
import com.ixralix.app.di.AppContainer
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The qualifiers give a 411 × 891 dp screen for the layout.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CombatScreenTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun theArenaPageShowsTheFightAdvancing_andATapOnTheEnemyLands() {
        compose.awaitMainScreen()
        // The arena page's own ViewModel, as the app's factory made it for the activity.
        val vm = ViewModelProvider(compose.activity, AppContainer.viewModelFactory)[CombatViewModel::class.java]
        compose.onNodeWithText("Stage 1 / 1").assertExists()

        // The first click turns auto battle off, so only the tap below can lower the enemy's HP.
        compose.onNodeWithText("Auto battle").performClick()
        assertFalse(vm.uiState.value.isAutoBattling)
        val hp = vm.uiState.value.currentEnemy.currentHp
        compose.onNodeWithContentDescription("Enemy").performClick()
        compose.waitForIdle()
        assertTrue(vm.uiState.value.currentEnemy.currentHp < hp)

        compose.onNodeWithText("Auto battle").performClick()
        var ms = 0
        // Each pass moves Robolectric's main looper clock forward 250 ms. The loop stops at stage
        // 2 or after 60 s.
        while (vm.uiState.value.activeStageId < 2 && ms < 60_000) {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS)
            ms += 250
        }
        compose.onNodeWithText("Stage 2 / 2").assertExists()
    }
}
