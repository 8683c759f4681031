/*
 * Drives the real MainActivity through Compose UI tests under Robolectric on a fixed 411 × 891 dp
 * screen, changing the profile through the repository held by AppContainer and then checking what
 * the inventory screen shows. The test waits for the main screen, puts one sword in the bag, opens
 * the Inventory tab and equips the sword. It then tries a gold enhancement, which the starting
 * profile cannot pay, and finally checks that the weapon slot text and the power text have
 * changed. Rows outside the visible area are reached through tabList, which scrolls them into view
 * before they are clicked or asserted on.
 */
package com.ixralix.feature.inventory

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import com.ixralix.app.MainActivity
import com.ixralix.app.awaitMainScreen
import com.ixralix.app.di.AppContainer
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.EquipmentSlot
import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.Rarity
import com.ixralix.core.domain.model.StatValue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class InventoryScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /** The shown tab's list. */
    private val tabList get() = rule.onNode(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))

    @Test
    fun equipFromTheBagFillsTheSlotAndRaisesPower_refusedEnhanceShowsItsMessage() {
        rule.awaitMainScreen()
        val repo = AppContainer.gameRepository
        val sword = EquipmentItem(id = "s1", name = "Sword", primarySlot = EquipmentSlot.WEAPON, rarity = Rarity.RARE, primaryBaseStat = StatValue(GameStatId.ATTACK, 5.0))
        // The screen reads this same repository, so the sword appears in the bag without anything
        // being done in the UI.
        repo.updateProfile { it.copy(inventoryItems = listOf(sword)) }
        rule.onNodeWithText("Inventory").performClick()
        rule.onNodeWithText("Power 0").assertIsDisplayed()
        rule.onNodeWithText("Weapon: Empty").assertIsDisplayed()

        tabList.performScrollToNode(hasText("Sword"))
        rule.onNodeWithText("Sword").performClick()
        rule.onNodeWithText("Equip").performClick()
        rule.onNodeWithText("Equipped Sword").assertIsDisplayed()
        // Matched by substring because the button label holds more than this text; performScrollTo
        // brings the button into view before the click.
        rule.onNode(hasText("Enhance with gold", substring = true)).performScrollTo().performClick()
        rule.onNodeWithText("Insufficient materials!").assertIsDisplayed()
        rule.onNodeWithText("Close").performClick()

        tabList.performScrollToNode(hasText("Weapon: Sword"))
        rule.onNodeWithText("Weapon: Sword").assertIsDisplayed()
        tabList.performScrollToNode(hasText("Power", substring = true))
        // Once the sword is equipped, the power line no longer reads "Power 0".
        rule.onNodeWithText("Power 0").assertDoesNotExist()
    }
}
