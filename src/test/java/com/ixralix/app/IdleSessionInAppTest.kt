package com.ixralix.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.startup.InitializationProvider
import com.ixralix.app.di.AppContainer
import com.ixralix.core.domain.math.InfinityValue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * Does the host's part of a process start: creates the manifest's startup provider, so that ProcessLifecycleOwner
 * follows the activity created after it and the app's idle driver runs. androidx.startup keeps what it started for
 * the rest of the JVM, so only the first call in a JVM starts anything.
 */
fun startProcess() {
    Robolectric.setupContentProvider(InitializationProvider::class.java, "com.ixralix.game.androidx-startup")
}

/** [startProcess] before the activity: put it outside the compose rule. */
class ProcessStartRule : ExternalResource() {
    override fun before() = startProcess()
}

/** The idle jobs that the process lifecycle drives: accrual while open, and the offline welcome after an absence. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class IdleSessionInAppTest {
    @get:Rule(order = 0)
    val process = ProcessStartRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun theBankFillsWhileOpenAndTheWelcomeShowsAfterAnAbsence() {
        rule.awaitMainScreen()
        val repo = AppContainer.gameRepository
        // The day's free idle time is granted, and the bank fills while the game is open.
        rule.waitUntil(10_000) { repo.current.idleBalanceSeconds > 0L }
        val banked = repo.current.idleBalanceSeconds
        rule.waitUntil(10_000) { repo.current.idleBalanceSeconds > banked }
        rule.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        // The process goes to the background once its pause delay has passed; then an hour passes.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        repo.updateProfile { it.copy(lastActiveEpochMs = System.currentTimeMillis() - 3_600_000L) }
        val gold = repo.current.goldBalance
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        rule.waitUntil(10_000) { rule.onAllNodesWithText("WELCOME BACK, HERO!").fetchSemanticsNodes().isNotEmpty() }
        // The welcome shows the gold that the settlement put in the wallet.
        val earned = AppContainer.idleSessionCoordinator.welcome.replayCache.single().goldEarned
        rule.onNodeWithText("+${earned.format()}").assertExists()
        assertTrue(earned > InfinityValue.ZERO && repo.current.goldBalance - gold >= earned)
        rule.onNodeWithText("CLAIM").performClick()
        rule.onNodeWithText("WELCOME BACK, HERO!").assertDoesNotExist()
    }
}
