package com.ixralix.feature.combat

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.ixralix.core.data.repository.GameRepository
import com.ixralix.feature.combat.ui.CombatScreenRoot
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CombatScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun theArenaPageShowsTheFightAdvancing_andATapOnTheEnemyLands() {
        val repo = GameRepository().apply { setHydrated(true) }
        val vm = combatViewModel(repo)
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent { CombatScreenRoot(vm) }
        compose.onNodeWithText("Stage 1 / 1").assertExists()

        compose.onNodeWithText("Auto battle").performClick()
        assertFalse(vm.uiState.value.isAutoBattling)
        val hp = vm.uiState.value.currentEnemy.currentHp
        compose.onNodeWithContentDescription("Enemy").performClick()
        compose.waitForIdle()
        assertTrue(vm.uiState.value.currentEnemy.currentHp < hp)

        compose.onNodeWithText("Auto battle").performClick()
        var ms = 0
        while (vm.uiState.value.activeStageId < 2 && ms < 60_000) {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS)
            ms += 250
        }
        compose.onNodeWithText("Stage 2 / 2").assertExists()
    }
}
