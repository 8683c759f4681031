/*
 * Opens overlays from the left orb menu and checks relic and shrine equipping in the Codex, the
 * museum's filter and card detail, and the stats panel's wallet and stat breakdowns. Each test
 * first waits for the main screen, then seeds the profile through the repository so that the panel
 * opens on known collectibles, balances or gear. The assertions pair on-screen labels with
 * repository state, such as the list of equipped relic ids in the order they were equipped.
 */
package com.ixralix.app.panels

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.ixralix.app.MainActivity
import com.ixralix.app.awaitMainScreen
import com.ixralix.app.di.AppContainer
import com.ixralix.app.navigation.OverlayDestination
import com.ixralix.core.domain.loot.CollectiblesCatalog
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.EquipmentSlot
import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.Rarity
import com.ixralix.core.domain.model.StatValue
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CodexAndStatsTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val repo = AppContainer.gameRepository
    /**
     * The first three boss artifacts and the first standard collectible; the !! below require each
     * artifact to have an unlockFeature and the trophy a passiveSkill.
     */
    private val artifacts = CollectiblesCatalog.BOSS_ARTIFACTS.take(3)
    private val trophy = CollectiblesCatalog.STANDARD.first()

    /**
     * Needs exactly one node with this text, so a label shown twice fails here instead of clicking
     * an arbitrary one.
     */
    private fun tap(text: String) = rule.onNodeWithText(text).performClick()

    /** Opens [destination] from the left orb menu, where it sits by default. */
    private fun openFromOrb(destination: OverlayDestination) {
        rule.onAllNodesWithContentDescription("menu").onFirst().performClick()
        rule.onNodeWithContentDescription(destination.title).performClick()
    }

    @Test
    fun relicsAndShrinesAreEquippedAndUnequippedFromTheirDetail_andRelicSlotsStopAtTwo() {
        rule.awaitMainScreen()
        // One copy each of the three artifacts and the trophy, with nothing equipped, so both slot
        // counters start from zero.
        repo.updateProfile { p ->
            p.copy(
                collectibles = (artifacts + trophy).associate { it.id to 1L },
                equippedRelics = emptyList(), equippedShrines = emptyList(),
            )
        }
        openFromOrb(OverlayDestination.ODDITIES)
        // Each artifact's relic feature, destructured in catalog order.
        val (first, second, third) = artifacts.map { it.unlockFeature!! }

        tap("RELICS & SHRINES")
        tap(first.name)
        tap("EQUIP RELIC")
        assertEquals(listOf(first.id), repo.current.equippedRelics)
        rule.onNodeWithText("RELICS 1 / 2").assertExists()
        tap(second.name)
        tap("EQUIP RELIC")
        // The third equip is tried with both slots full; the list below still holds only the first
        // two, in equip order.
        tap(third.name)
        tap("EQUIP RELIC")
        rule.onNodeWithText("RELICS 2 / 2").assertExists()
        assertEquals(listOf(first.id, second.id), repo.current.equippedRelics)
        // Equipped entries are listed with an "(equipped)" suffix, so the detail is reached
        // through that label.
        tap("${first.name} (equipped)")
        tap("UNEQUIP RELIC")
        // Removing the first relic leaves the second in place.
        assertEquals(listOf(second.id), repo.current.equippedRelics)

        val shrine = trophy.passiveSkill!!
        tap(shrine.name)
        tap("EQUIP SHRINE")
        // Shrines have four slots, unlike the two for relics.
        rule.onNodeWithText("SHRINES 1 / 4").assertExists()
        assertEquals(1, repo.current.equippedShrines.size)
        tap("${shrine.name} (equipped)")
        tap("UNEQUIP SHRINE")
        assertEquals(emptyList<String>(), repo.current.equippedShrines)
    }

    @Test
    fun theMuseumFiltersToBossArtifacts_andACardsDetailListsTheBonusTheCatalogSets() {
        rule.awaitMainScreen()
        // Only one artifact and the trophy are owned, so the filter can be seen to hide the
        // trophy.
        repo.updateProfile { p -> p.copy(collectibles = mapOf(artifacts.first().id to 1L, trophy.id to 1L)) }
        openFromOrb(OverlayDestination.ODDITIES)

        rule.onNodeWithText(trophy.name).assertExists()
        tap("BOSS ARTIFACTS")
        rule.onNodeWithText(trophy.name).assertDoesNotExist()
        tap(artifacts.first().name)
        rule.onNodeWithText("MUSEUM BONUS (per copy tiers)").assertExists()
        // These lines are exact texts taken from the catalog's bonus tiers for the first artifact.
        rule.onNodeWithText("• +4% Tap Damage").assertExists()
        rule.onNodeWithText("• +5 Stage Boost").assertExists()
        rule.onNodeWithText("• +3% Flat Damage").assertExists()
        // Scrolled into view first because CLOSE can lie below the fold on this 891dp screen.
        rule.onNodeWithText("CLOSE").performScrollTo().performClick()
        rule.onNodeWithText("MUSEUM BONUS (per copy tiers)").assertDoesNotExist()
    }

    @Test
    fun theStatsPanelShowsStatsAndWallet_tappingAWalletBoxOrAStatOpensItsBreakdown() {
        rule.awaitMainScreen()
        // A common weapon with 50 attack, so the attack breakdown below can list it as a source.
        val sword = EquipmentItem(
            id = "sword", name = "Test Sword", primarySlot = EquipmentSlot.WEAPON, rarity = Rarity.COMMON,
            primaryBaseStat = StatValue(GameStatId.ATTACK, 50.0),
        )
        repo.updateProfile { p ->
            p.copy(goldBalance = InfinityValue.of(250.0), equippedSlots = p.equippedSlots + (EquipmentSlot.WEAPON to sword))
        }
        openFromOrb(OverlayDestination.STATS)
        rule.onNodeWithText("LEVEL ${repo.current.playerStats.level}").assertExists()
        // The gold balance of 250 shows as plain "250".
        rule.onNodeWithText("250").assertExists()

        tap("GOLD")
        rule.onNodeWithText("Balance: 250").assertExists()
        rule.onNodeWithText("Spend: Enhancing equipment (every level).").assertExists()
        rule.onNodeWithText("Earn: Monster kills — raised by the Gold Boost stat.").assertExists()
        // This is the breakdown's "Close" control, which differs in case from the museum's
        // "CLOSE".
        tap("Close")

        // Stat rows are found by content description, that is, by the stat's display name.
        rule.onNodeWithContentDescription(GameStatId.ATTACK.displayName).performClick()
        rule.onNodeWithText("ATTACK").assertExists()
        rule.onNodeWithText("Hero level 1 base").assertExists()
        rule.onNodeWithText("Test Sword").assertExists()
    }
}
