/*
 * Drives ForgeViewModel through its intents over a fresh GameRepository under Robolectric, and
 * checks both the profile each intent leaves behind and the toast messages it raises. setUp
 * subscribes to the effect flow and idles the main looper before any test runs, so no message is
 * missed. seed edits the profile straight through the repository to grant or remove materials.
 * send clears the message list and idles after the intent, so each call returns only that intent's
 * messages. Most tests first show an intent refused with its reason, then grant the materials and
 * show it succeed.
 */
package com.ixralix.feature.forge

import android.app.Application
import android.os.Looper
import androidx.lifecycle.viewModelScope
import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.data.repository.GameRepository
import com.ixralix.core.domain.engine.AscensionEngine
import com.ixralix.core.domain.loot.AstralConstellationsCatalog
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.EquipmentModId
import com.ixralix.core.domain.model.EquipmentSlot
import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.Rarity
import com.ixralix.core.domain.model.StarlightCoreType
import com.ixralix.core.domain.model.StatValue
import com.ixralix.core.domain.model.Substat
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ForgeViewModelTest {
    /**
     * JUnit builds a new test instance for every test method, so each test starts from a freshly
     * constructed repository and profile.
     */
    private val repo = GameRepository()
    private lateinit var vm: ForgeViewModel
    /**
     * Filled by the collector started in setUp and cleared by send, so it only ever holds the
     * messages of the latest intent.
     */
    private val messages = mutableListOf<String>()
    /**
     * A getter rather than a stored value, so every read returns the repository's current profile
     * instead of a snapshot from construction.
     */
    private val profile get() = repo.current
    /**
     * Used as a balance that is expected to cover every cost in these tests; the tests compare
     * against it only with less-than or greater-than, never with an exact remainder.
     */
    private val plenty = InfinityValue.of(1e12)

    @Before
    fun setUp() {
        vm = ForgeViewModel(repo)
        // The cast assumes every effect emitted during these tests is a ShowToast; any other
        // effect type would end the collector with a ClassCastException.
        vm.viewModelScope.launch { vm.effect.collect { messages += (it as ForgeEffect.ShowToast).message } }
        idle()
    }

    /**
     * viewModelScope dispatches to the main looper, which Robolectric holds paused, so pending
     * coroutine work only runs when this is called.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Idles after the update so the ViewModel has observed the new profile before the next intent
     * is sent.
     */
    private fun seed(transform: (PlayerProfileState) -> PlayerProfileState) {
        repo.updateProfile(transform)
        idle()
    }

    /** Sends [intent] and returns the messages it raised. */
    private fun send(intent: ForgeIntent): List<String> {
        messages.clear()
        vm.processIntent(intent)
        idle()
        // Returns a copy, so the next send clearing the shared list does not empty a result that
        // is still being asserted on.
        return messages.toList()
    }

    /**
     * A weapon with ATTACK 50 and two RARE substats, with LUCK at index 0 and DODGE at index 1;
     * the lock test's "Luck" messages depend on LUCK coming first.
     */
    private fun gear(id: String, rarity: Rarity = Rarity.COMMON, locked: Boolean = false) = EquipmentItem(
        id = id, name = id, primarySlot = EquipmentSlot.WEAPON, rarity = rarity, isLocked = locked,
        primaryBaseStat = StatValue(GameStatId.ATTACK, 50.0),
        substats = listOf(Substat(GameStatId.LUCK, Rarity.RARE), Substat(GameStatId.DODGE, Rarity.RARE)),
    )

    /**
     * Reads the current profile on each call; first throws if the id is gone, so a call also
     * checks that the item is still in the bag.
     */
    private fun bagItem(id: String) = profile.inventoryItems.first { it.id == id }

    @Test
    fun enhanceRaisesTheSelectedItem_withoutMaterialsItIsRefusedWithTheReason() {
        val sword = gear("Sword")
        seed { it.copy(inventoryItems = listOf(sword)) }
        // Selecting first lets the test check later that the selected item in uiState is refreshed
        // after the enhancement.
        send(ForgeIntent.SelectItem(sword))

        // The starting profile lacks materials, so the refusal leaves the enhancement level at 0.
        assertEquals(listOf("Insufficient materials!"), send(ForgeIntent.EnhanceItem(sword)))
        assertEquals(0, bagItem("Sword").enhancementLevel)

        seed { it.copy(goldBalance = plenty, shardBalance = plenty, transmuteGemsBalance = plenty) }
        assertEquals(listOf("Enhancement upgraded to +1!"), send(ForgeIntent.EnhanceItem(sword)))
        assertEquals(1, bagItem("Sword").enhancementLevel)
        // The selected item in uiState must reflect the upgraded copy, not the sword object that
        // was originally selected.
        assertEquals(1, vm.uiState.value.selectedItem?.enhancementLevel)
        // Only checks that gold was spent, not how much.
        assertTrue(profile.goldBalance < plenty)
    }

    @Test
    fun aLockedSubstatSurvivesAReroll_andAllLockedIsRefused() {
        seed { it.copy(inventoryItems = listOf(gear("Sword")), shardBalance = plenty) }
        assertEquals(listOf("Luck locked (protected from reforge)."), send(ForgeIntent.ToggleSubstatLock("Sword", 0)))
        // Captured after locking, so the comparison below covers the locked flag as well as the
        // stat.
        val kept = bagItem("Sword").normalizedSubstats[0]

        // Each reroll fetches the item again, since every reroll replaces it in the bag; five
        // rolls give the unlocked entries repeated chances to change while index 0 has to stay
        // equal.
        repeat(5) { assertEquals(listOf("Rerolled substats!"), send(ForgeIntent.RerollSubstats(bagItem("Sword")))) }
        assertEquals(kept, bagItem("Sword").normalizedSubstats[0])
        assertTrue(profile.shardBalance < plenty)

        (1..3).forEach { send(ForgeIntent.ToggleSubstatLock("Sword", it)) }
        assertEquals(
            listOf("Every substat is locked — unlock one to reforge."),
            send(ForgeIntent.RerollSubstats(bagItem("Sword"))),
        )
        // Sending the same toggle again flips the lock off, so ToggleSubstatLock is a toggle
        // rather than a set.
        assertEquals(listOf("Luck unlocked."), send(ForgeIntent.ToggleSubstatLock("Sword", 0)))
    }

    @Test
    fun aStarCoreIsForgedSocketedUnsocketedAndRecycled_anUnaffordableForgeIsRefused() {
        val core = StarlightCoreType.entries.first()
        // With the starting profile, the forge is refused and the message names the core.
        assertEquals(
            listOf("Can't forge ${core.coreName} — maxed or not enough materials."),
            send(ForgeIntent.UpgradeCore(core)),
        )
        // Stardust sits inside astralState, while the four ore balances are top-level fields of
        // the profile.
        seed {
            it.copy(
                astralState = it.astralState.copy(stardust = plenty),
                rariteBalance = plenty, epiciteBalance = plenty, legoneBalance = plenty, pristoneBalance = plenty,
            )
        }
        assertEquals(listOf("Forged ${core.coreName}!"), send(ForgeIntent.UpgradeCore(core)))
        assertEquals(1, profile.starlightForge.coreLevels[core])

        send(ForgeIntent.SocketCore(core))
        // A socketed core is keyed by its own targetSlot.
        assertEquals(core, profile.starlightForge.socketedBySlot[core.targetSlot])
        send(ForgeIntent.UnsocketCore(core.targetSlot))
        assertTrue(profile.starlightForge.socketedBySlot.isEmpty())

        val dust = profile.astralState.stardust
        send(ForgeIntent.RecycleCore(core))
        // After recycling, a missing entry and an entry of 0 are both accepted as level 0.
        assertEquals(0, profile.starlightForge.coreLevels[core] ?: 0)
        assertTrue(profile.astralState.stardust > dust)
    }

    @Test
    fun aModCoreTakesAHundredFragments() {
        val mod = EquipmentModId.entries.first()
        // 99 fragments is one short of the 100 that the refusal message names.
        seed { it.copy(modFragments = mapOf(mod to 99)) }
        assertEquals(listOf("Need 100 ${mod.fragmentName} to synthesize a core."), send(ForgeIntent.CraftModCore(mod)))
        seed { it.copy(modFragments = mapOf(mod to 150)) }
        // From 150 fragments, one core is made and 50 fragments stay, so exactly 100 are consumed
        // and the remainder is not spent on a second attempt.
        assertEquals(listOf("Synthesized ${mod.coreName}!"), send(ForgeIntent.CraftModCore(mod)))
        assertEquals(1, profile.modCores[mod])
        assertEquals(50, profile.modFragments[mod])
    }

    @Test
    fun transmutingPaysStardustForCrystals_lockedOrUnaffordableBatchesAreRefusedWhole() {
        // A baseLevel of 600 makes A yield 2 stardust, while the default-level B yields 1.
        val a = gear("A").copy(baseLevel = 600)
        val b = gear("B")
        val c = gear("C", locked = true)
        seed { it.copy(inventoryItems = listOf(a, b, c)) }
        // With no crystals yet, even a single item is refused; the message names a cost of 1.0
        // crystal.
        assertEquals(listOf("Need 1.0 Astral Crystals for transmutation!"), send(ForgeIntent.TransmuteItem(a)))
        assertEquals(
            listOf("C is locked, so nothing was transmuted."),
            send(ForgeIntent.TransmuteBulk(listOf(b, c))),
        )
        // All three items are still in the bag, so the unlocked B was not transmuted on its own
        // either.
        assertEquals(3, profile.inventoryItems.size)

        seed { it.copy(crystalBalance = InfinityValue.of(10.0)) }
        assertEquals(listOf("Transmuted 1 item(s)! +2 Stardust"), send(ForgeIntent.TransmuteItem(a)))
        assertEquals(listOf("Transmuted 1 item(s)! +1 Stardust"), send(ForgeIntent.TransmuteBulk(listOf(b))))
        assertEquals(listOf("C"), profile.inventoryItems.map { it.id })
        // Stardust, starting from zero: 0 + 2 (A) + 1 (B) = 3; crystals: 10 − 1 − 1 = 8, one
        // crystal per item transmuted.
        assertEquals(3.0, profile.astralState.stardust.toDouble(), 1e-9)
        assertEquals(8.0, profile.crystalBalance.toDouble(), 1e-9)
    }

    @Test
    fun anAstralNodeAwakensWithStardust_otherwiseTheCostOrPrerequisiteIsNamed() {
        // root is the first node in the first constellation that has no prerequisite; child is any
        // node in the catalog whose prerequisite is root.
        val root = AstralConstellationsCatalog.ALL.first().nodes.first { it.prerequisiteNodeId == null }
        val child = AstralConstellationsCatalog.ALL.flatMap { it.nodes }.first { it.prerequisiteNodeId == root.id }
        // The message shows the cost truncated with toInt.
        assertEquals(
            listOf("Need ${root.stardustCost.toInt()} DUST to awaken this node."),
            send(ForgeIntent.UnlockAstralNode(root.id)),
        )
        // Stardust is also short here, yet the test expects the prerequisite message for the
        // child, not the cost message.
        assertEquals(listOf("Prerequisite node must be unlocked first."), send(ForgeIntent.UnlockAstralNode(child.id)))

        // Stardust is set to exactly the node's cost, so awakening it leaves a balance of 0.
        seed { it.copy(astralState = it.astralState.copy(stardust = InfinityValue.of(root.stardustCost))) }
        assertEquals(listOf("Awakened ${root.name}!"), send(ForgeIntent.UnlockAstralNode(root.id)))
        assertEquals(1, profile.astralState.unlockedNodeRanks[root.id])
        assertEquals(0.0, profile.astralState.stardust.toDouble(), 1e-9)
    }

    @Test
    fun anAscensionPerkCostsCrystals_orNamesTheCost() {
        // The cost is taken from the engine for the starting ascension state, so the expected
        // message follows whatever the engine computes.
        val cost = AscensionEngine.calculatePerkUpgradeCost(profile.ascensionState, GameStatId.ATTACK)
        assertEquals(listOf("Need ${cost.format()} Astral Crystals!"), send(ForgeIntent.PurchaseAscensionPerk(GameStatId.ATTACK)))
        // Crystals are set to exactly the cost, so the purchase is just affordable.
        seed { it.copy(crystalBalance = cost) }
        assertEquals(
            listOf("Upgraded ${GameStatId.ATTACK.displayName} perk (+1% stat bonus)"),
            send(ForgeIntent.PurchaseAscensionPerk(GameStatId.ATTACK)),
        )
        assertEquals(1, profile.ascensionState.getPerkLevel(GameStatId.ATTACK))
        // Only checks that the balance changed, not the amount that remains.
        assertNotEquals(cost, profile.crystalBalance)
    }
}
