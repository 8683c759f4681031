package com.ixralix.app.panels

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ixralix.app.di.AppContainer
import com.ixralix.app.ui.panels.OdditiesPanelBody
import com.ixralix.app.ui.panels.StatsPanelBody
import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.domain.loot.CollectiblesCatalog
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.EquipmentSlot
import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.Rarity
import com.ixralix.core.domain.model.StatValue
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CodexAndStatsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val repo = AppContainer.gameRepository
    private val artifacts = CollectiblesCatalog.BOSS_ARTIFACTS.take(3)

    private val activity = Robolectric.buildActivity(ComponentActivity::class.java)

    @After
    fun tearDown() {
        // Settle the last recomposition first: one left pending on a destroyed window never runs.
        compose.waitForIdle()
        activity.destroy()
    }

    private fun show(body: @Composable (PlayerProfileState) -> Unit) {
        activity.setup().get().setContent {
            val profile by repo.gameState.collectAsStateWithLifecycle()
            body(profile)
        }
    }

    private fun tap(text: String) = compose.onNodeWithText(text).performClick()

    @Test
    fun aRelicIsEquippedAndUnequippedFromItsDetail_andSlotsStopAtTwo() {
        repo.updateProfile { p -> p.copy(collectibles = artifacts.associate { it.id to 1L }, equippedRelics = emptyList()) }
        show { OdditiesPanelBody(it) }
        val relic = artifacts.first().unlockFeature!!

        tap("RELICS & SHRINES")
        tap(relic.name)
        tap("EQUIP RELIC")
        assertEquals(listOf(relic.id), repo.current.equippedRelics)
        compose.onNodeWithText("RELICS 1 / 2").assertExists()
        tap("${relic.name} (equipped)")
        tap("UNEQUIP RELIC")
        assertEquals(emptyList<String>(), repo.current.equippedRelics)

        artifacts.forEach { repo.equipRelic(it.unlockFeature!!.id) }
        assertEquals(artifacts.take(2).map { it.unlockFeature!!.id }, repo.current.equippedRelics)
    }

    @Test
    fun theMuseumFiltersToBossArtifacts_andACardsDetailListsTheBonusTheCatalogSets() {
        repo.updateProfile { p -> p.copy(collectibles = mapOf(artifacts.first().id to 1L)) }
        show { OdditiesPanelBody(it) }

        tap("BOSS ARTIFACTS")
        tap(artifacts.first().name)
        compose.onNodeWithText("MUSEUM BONUS (per copy tiers)").assertExists()
        compose.onNodeWithText("• +4% Tap Damage").assertExists()
        compose.onNodeWithText("• +5 Stage Boost").assertExists()
        compose.onNodeWithText("• +3% Flat Damage").assertExists()
        tap("CLOSE")
    }

    @Test
    fun tappingAWalletBoxOrAStatOpensItsBreakdown() {
        val sword = EquipmentItem(
            id = "sword", name = "Test Sword", primarySlot = EquipmentSlot.WEAPON, rarity = Rarity.COMMON,
            primaryBaseStat = StatValue(GameStatId.ATTACK, 50.0),
        )
        repo.updateProfile { p ->
            p.copy(goldBalance = InfinityValue.of(250.0), equippedSlots = p.equippedSlots + (EquipmentSlot.WEAPON to sword))
        }
        show { StatsPanelBody(it) }

        tap("GOLD")
        compose.onNodeWithText("Balance: 250").assertExists()
        compose.onNodeWithText("Spend: Enhancing equipment (every level).").assertExists()
        compose.onNodeWithText("Earn: Monster kills — raised by the Gold Boost stat.").assertExists()
        tap("Close")

        compose.onNodeWithContentDescription(GameStatId.ATTACK.displayName).performClick()
        compose.onNodeWithText("ATTACK").assertExists()
        compose.onNodeWithText("Hero level 1 base").assertExists()
        compose.onNodeWithText("Test Sword").assertExists()
    }
}
