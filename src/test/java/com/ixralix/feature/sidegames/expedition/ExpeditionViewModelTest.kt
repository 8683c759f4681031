/*
 * Tests an expedition view model that sacrifices inventory items to fund a run. The run then
 * descends by branch and settles into the repository. The view model also runs a pet-party dungeon
 * on a tile grid. setUp seeds a hero in the roguelike side game and two rare weapons, Blade and
 * Shield. It builds the view model with a randomSupplier that reads the mutable roll field, so a
 * test can steer later draws by assigning roll. The sacrifice flow moves from OUTFITTING through
 * CONFIRMING to DESCENDING and SETTLED, and DismissResult returns it to OUTFITTING. The party run
 * passes between DUNGEON_EXPLORING, interaction phases and combat. partyRunRooms supplies fixed
 * rooms, which the party test merges into the generated floor.
 */
package com.ixralix.feature.sidegames.expedition

import android.app.Application
import android.os.Looper
import com.ixralix.core.data.model.CharacterSummary
import com.ixralix.core.data.repository.GameRepository
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.EquipmentSlot
import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.Rarity
import com.ixralix.core.domain.model.StatValue
import com.ixralix.core.domain.pets.PetCatalog
import com.ixralix.core.domain.pets.PetId
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.core.domain.sidegames.CharacterLocation
import com.ixralix.core.domain.sidegames.roguelike.ChestData
import com.ixralix.core.domain.sidegames.roguelike.ChestTier
import com.ixralix.core.domain.sidegames.roguelike.DungeonTile
import com.ixralix.core.domain.sidegames.roguelike.MiningNodeData
import com.ixralix.core.domain.sidegames.roguelike.MiningNodeType
import com.ixralix.core.domain.sidegames.roguelike.NpcPetBehavior
import com.ixralix.core.domain.sidegames.roguelike.NpcPetData
import com.ixralix.core.domain.sidegames.roguelike.PuzzleData
import com.ixralix.core.domain.sidegames.roguelike.PuzzleType
import com.ixralix.core.domain.sidegames.roguelike.RiftEnemy
import com.ixralix.core.domain.sidegames.roguelike.TileType
import com.ixralix.core.domain.sidegames.roguelike.TrapData
import com.ixralix.core.domain.sidegames.roguelike.TrapType
import kotlinx.coroutines.flow.flowOf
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

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ExpeditionViewModelTest {
    private val repo = GameRepository()
    /**
     * The lambda reads this field on every draw, so an assignment after construction affects the
     * very next roll.
     */
    private var roll = 0.0
    private lateinit var vm: ExpeditionViewModel
    private val state get() = vm.uiState.value

    /**
     * The id and the name are the same string, so tests can toggle an item by id and then check it
     * by name.
     */
    private fun gear(id: String) =
        EquipmentItem(id = id, name = id, primarySlot = EquipmentSlot.WEAPON, rarity = Rarity.RARE, primaryBaseStat = StatValue(GameStatId.ATTACK, 50.0))

    @Before
    fun setUp() {
        repo.updateProfile {
            it.copy(
                roster = listOf(CharacterSummary("c1", "Hero", location = CharacterLocation.SideGame(ActivityId.ROGUELIKE))),
                inventoryItems = listOf(gear("Blade"), gear("Shield")),
            )
        }
        repo.setHydrated(true)
        // Built only after the profile is seeded and hydrated, so its first state already sees
        // both items.
        vm = ExpeditionViewModel(gameRepository = repo, isLockedOut = flowOf(false), randomSupplier = { roll })
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun send(intent: ExpeditionIntent) {
        vm.processIntent(intent)
        idle()
    }

    /**
     * Order matters: ConfirmSacrifice acts on the pending list that RequestSacrifice builds from
     * the toggled selection.
     */
    private fun sacrificeBlade() {
        send(ExpeditionIntent.ToggleFeedItem("Blade"))
        send(ExpeditionIntent.RequestSacrifice)
        send(ExpeditionIntent.ConfirmSacrifice)
    }

    @Test
    fun feedThePileDescendAndRetreatBanksTheRun() {
        assertTrue(state.isReady)
        assertEquals(2, state.bag.size)
        send(ExpeditionIntent.ToggleFeedItem("Blade"))
        send(ExpeditionIntent.RequestSacrifice)
        assertEquals(ExpeditionPhase.CONFIRMING, state.phase)
        assertEquals(listOf("Blade"), state.pendingSacrifice.map { it.name })
        // Cancelling returns the phase to outfitting but keeps the selection, so the second
        // RequestSacrifice needs no new toggle.
        send(ExpeditionIntent.CancelSacrifice)
        assertEquals(ExpeditionPhase.OUTFITTING, state.phase)
        assertEquals(setOf("Blade"), state.selectedIds)

        send(ExpeditionIntent.RequestSacrifice)
        send(ExpeditionIntent.ConfirmSacrifice)
        assertEquals(ExpeditionPhase.DESCENDING, state.phase)
        // Confirming removes the sacrificed item from both the repository inventory and the bag,
        // leaving only Shield.
        assertEquals(listOf("Shield"), repo.current.inventoryItems.map { it.name })
        assertEquals(listOf("Shield"), state.bag.map { it.id })
        assertEquals(2, state.branchOffers.size)

        send(ExpeditionIntent.Descend(state.branchOffers.first().branch))
        assertEquals(1, state.run!!.depth)
        assertTrue(state.floors.single().survived)
        // After a single surviving floor, the retreat preview already shows a positive crystal
        // amount.
        assertTrue(state.ifRetreat!!.crystals > InfinityValue.ZERO)

        send(ExpeditionIntent.Retreat)
        val result = state.result!!
        assertEquals(ExpeditionPhase.SETTLED, state.phase)
        assertFalse(result.died)
        assertTrue(result.isNewDepthRecord)
        assertEquals(listOf("Blade"), result.consumed.map { it.name })
        // Retreat writes the run's crystals into the repository balance. The result also lists
        // Blade as consumed.
        assertEquals(result.crystals, repo.current.crystalBalance)
        assertEquals(1, state.bestDepth)

        send(ExpeditionIntent.DismissResult)
        assertEquals(ExpeditionPhase.OUTFITTING, state.phase)
        assertNull(state.run)
    }

    @Test
    fun aFailedClearRollEndsTheRunAsADeath() {
        sacrificeBlade()
        // With roll at 0.999, the clear roll on the next floor fails, so that descent ends the run
        // as a death.
        roll = 0.999
        send(ExpeditionIntent.Descend(state.branchOffers.last().branch))
        assertEquals(ExpeditionPhase.SETTLED, state.phase)
        assertTrue(state.result!!.died)
        assertFalse(state.floors.single().survived)
    }

    @Test
    fun leavingTheRiftBanksTheDescentAndBankOnLeavingDoesTheSame() {
        sacrificeBlade()
        // The hero is moved to the Arena from outside the view model. The view model still settles
        // the run, and settles it as survived rather than died.
        repo.updateProfile { it.copy(roster = it.roster.map { c -> c.copy(location = CharacterLocation.Arena) }) }
        idle()
        assertEquals(ExpeditionPhase.SETTLED, state.phase)
        assertFalse(state.result!!.died)

        send(ExpeditionIntent.DismissResult)
        // The hero is moved back to the roguelike so that a second run can be funded with Shield.
        repo.updateProfile { it.copy(roster = it.roster.map { c -> c.copy(location = CharacterLocation.SideGame(ActivityId.ROGUELIKE)) }) }
        send(ExpeditionIntent.ToggleFeedItem("Shield"))
        send(ExpeditionIntent.RequestSacrifice)
        send(ExpeditionIntent.ConfirmSacrifice)
        send(ExpeditionIntent.BankOnLeaving)
        assertEquals(ExpeditionPhase.SETTLED, state.phase)
    }

    @Test
    fun aLockedItemStopsTheSacrifice() {
        // Every item is locked before the sacrifice, so confirming changes nothing: the phase
        // stays OUTFITTING and both items remain.
        repo.updateProfile { it.copy(inventoryItems = it.inventoryItems.map { item -> item.copy(isLocked = true) }) }
        idle()
        sacrificeBlade()
        assertEquals(ExpeditionPhase.OUTFITTING, state.phase)
        assertEquals(2, repo.current.inventoryItems.size)
    }

    @Test
    fun thePetPartyExploresMinesLootsDisarmsTalksSolvesAndFights() {
        send(ExpeditionIntent.ToggleSelectPartyPet(PetId.VOID_STALKER))
        // CYBER_PUP is already selected before this toggle, so the party becomes those two pets in
        // that order.
        assertEquals(listOf(PetId.CYBER_PUP, PetId.VOID_STALKER), state.selectedPartyPetIds)
        send(ExpeditionIntent.StartPartyDungeonRun)
        assertEquals(ExpeditionPhase.DUNGEON_EXPLORING, state.phase)
        assertEquals(2, state.party.size)

        val floor = state.dungeonFloor!!
        val fixtures = partyRunRooms(wispHp = 1.0)
        // State is edited directly. Because map plus keeps the right-hand entries, the fixture
        // rooms replace any generated tile at the same coordinates.
        vm.updateState { it.copy(dungeonFloor = floor.copy(tiles = floor.tiles + fixtures.associateBy { t -> t.x to t.y })) }

        send(ExpeditionIntent.MovePartyToTile(1, 0))
        assertEquals(ExpeditionPhase.INTERACTING_MINING, state.phase)
        send(ExpeditionIntent.MineActiveNode)
        // The node at (1, 0) yields its 40 crystals.
        assertEquals(40L, state.run!!.minedCrystals)

        send(ExpeditionIntent.MovePartyToTile(2, 0))
        send(ExpeditionIntent.OpenActiveChest)
        assertEquals(ExpeditionPhase.BOON_DRAFT, state.phase)
        assertEquals(3, state.activeBoonDrafts.size)
        send(ExpeditionIntent.DraftBoonForPet(state.activeBoonDrafts.first(), state.draftTargetPetId!!))
        assertEquals(1, state.party.members.first().equippedBoons.size)
        // 40 from the node plus 100 from the chest makes 140. Drafting a boon onto the target pet
        // finishes the chest.
        assertEquals(140L, state.run!!.minedCrystals)
        // An opened chest, a met NPC and a solved puzzle pay once, however often the intent comes.
        send(ExpeditionIntent.OpenActiveChest)
        assertEquals(140L, state.run!!.minedCrystals)

        send(ExpeditionIntent.MovePartyToTile(3, 0))
        send(ExpeditionIntent.DisarmActiveTrap)
        assertTrue(state.dungeonFloor!!.tiles[3 to 0]!!.trap!!.isDisarmed)

        send(ExpeditionIntent.MovePartyToTile(4, 0))
        // Responding twice to a recruiting NPC grows the party only once, from two pets to three.
        repeat(2) { send(ExpeditionIntent.RespondToNpc(0)) }
        assertEquals(3, state.party.size)

        send(ExpeditionIntent.MovePartyToTile(0, 1))
        // Answer index 1 matches the puzzle's correct index and pays 50, so 140 becomes 190. The
        // second solve pays nothing.
        repeat(2) { send(ExpeditionIntent.SolveActivePuzzle(1)) }
        assertEquals(190L, state.run!!.minedCrystals)

        send(ExpeditionIntent.MovePartyToTile(1, 1))
        assertEquals(ExpeditionPhase.IN_COMBAT, state.phase)
        send(ExpeditionIntent.CastPetActiveSkill(PetId.CYBER_PUP))
        // Each tick advances combat by 3.0. The guard stops ticking once the wisp is beaten and
        // the phase leaves IN_COMBAT.
        repeat(5) { if (state.phase == ExpeditionPhase.IN_COMBAT) send(ExpeditionIntent.TriggerPartyCombatTick(3.0)) }
        assertEquals(ExpeditionPhase.DUNGEON_EXPLORING, state.phase)
        assertEquals(1, state.run!!.aberrationsDefeated)
        // The defeated enemy is cleared from its tile.
        assertNull(state.dungeonFloor!!.tiles[1 to 1]!!.enemy)
    }
}

/** One room of each kind a party run meets, east of the start and below it; the wisp fights back with nothing. */
internal fun partyRunRooms(wispHp: Double): List<DungeonTile> {
    // Tile ids are built from the coordinates, for example "t10" for (1, 0).
    fun tile(x: Int, y: Int, type: TileType) = DungeonTile(id = "t$x$y", x = x, y = y, type = type)
    // Three amounts here are the gains the party test checks against minedCrystals: 40 from the
    // node, 100 from the chest and 50 from the puzzle. The puzzle's correct index is 1.
    return listOf(
        tile(1, 0, TileType.MINING_NODE).copy(miningNode = MiningNodeData(MiningNodeType.CRYSTAL_SEAM, 40, 40)),
        tile(2, 0, TileType.CHEST).copy(chest = ChestData(ChestTier.WOODEN, 100, 5, containsArtifact = true)),
        tile(3, 0, TileType.TRAP).copy(trap = TrapData(TrapType.SPIKE_PIT, 10.0)),
        tile(4, 0, TileType.NPC_PET).copy(npcPet = NpcPetData(PetCatalog.SOLAR_SPRITE, NpcPetBehavior.RECRUIT, "Take me along")),
        tile(0, 1, TileType.PUZZLE).copy(puzzle = PuzzleData(PuzzleType.RUNE_PILLARS, "Which?", listOf("Sun", "Moon"), 1, 50)),
        tile(1, 1, TileType.COMBAT).copy(enemy = RiftEnemy(name = "Wisp", maxHp = wispHp, currentHp = wispHp, attackPower = 0.0)),
    )
}
