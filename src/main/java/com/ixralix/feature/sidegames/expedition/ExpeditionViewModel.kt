/*
 * Runs the Expedition side game in two modes: a gear sacrifice followed by a branch-by-branch
 * descent, and a pet-party dungeon crawl over tiles, combats and interactions. Both modes end in
 * settle, which writes crystals, collectibles, gems, mastery XP and the depth record to the
 * repository and then shows the result. A long-lived observer combines the profile slice,
 * hydration and lock-out into a Projection. Every intent handler reads currentState, checks that
 * the phase allows the action, and writes one or more updateState copies, so the phase field is
 * the state machine that orders calls. Messages and the run-ended signal go out as one-shot
 * effects.
 */
package com.ixralix.feature.sidegames.expedition

import androidx.lifecycle.viewModelScope
import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.data.repository.GameRepository
import com.ixralix.core.designsystem.mvi.AndroidBaseViewModel
import com.ixralix.core.domain.math.EquipmentStatEvaluator
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.pets.PetCatalog
import com.ixralix.core.domain.pets.PetId
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.core.domain.sidegames.Resource
import com.ixralix.core.domain.sidegames.SideGameStatBus
import com.ixralix.core.domain.sidegames.roguelike.DungeonGenerator
import com.ixralix.core.domain.sidegames.roguelike.DungeonTile
import com.ixralix.core.domain.sidegames.roguelike.NpcPetBehavior
import com.ixralix.core.domain.sidegames.roguelike.PetParty
import com.ixralix.core.domain.sidegames.roguelike.PetPartyCombatEngine
import com.ixralix.core.domain.sidegames.roguelike.PetPartyCombatState
import com.ixralix.core.domain.sidegames.roguelike.PetPartyMember
import com.ixralix.core.domain.sidegames.roguelike.RiftBoonDef
import com.ixralix.core.domain.sidegames.roguelike.RiftBoonsCatalog
import com.ixralix.core.domain.sidegames.roguelike.RiftEnemy
import com.ixralix.core.domain.sidegames.roguelike.RoguelikeAwards
import com.ixralix.core.domain.sidegames.roguelike.RoguelikeMath
import com.ixralix.core.domain.sidegames.roguelike.RoguelikeRun
import com.ixralix.core.domain.sidegames.roguelike.TileType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlin.random.Random

/**
 * Drives the Expedition side game: gear is sacrificed into the rift, the run
 * descends floor by floor (or explores the pet-party dungeon), and it ends by
 * walking out or dying, which settles the payout.
 */
class ExpeditionViewModel(
    private val gameRepository: GameRepository,
    private val isLockedOut: Flow<Boolean> = flowOf(false),
    private val randomSupplier: () -> Double = { Random.nextDouble() },
) : AndroidBaseViewModel<ExpeditionState, ExpeditionIntent, ExpeditionEffect>(ExpeditionState()) {

    // Built once for the class from the relic and shrine pools; associate keeps the last pair for
    // a repeated id, so a shrine name replaces a relic name that shares its id.
    private companion object {
        /** Relic and shrine collectible names by id. */
        val COLLECTIBLE_NAMES: Map<String, String> =
            (RoguelikeAwards.RELIC_POOL + RoguelikeAwards.SHRINE_POOL).associate { it.id to it.name }
    }

    // Observation starts at construction, so the projection is kept current for the whole life of
    // the view model, before any intent arrives.
    init {
        observeAccount()
    }

    // === ACCOUNT OBSERVATION ===

    private fun observeAccount() {
        // The combined flow is collected in viewModelScope, so it stops when the view model is
        // cleared.
        viewModelScope.launch {
            // distinctUntilChanged is applied twice: once so only real changes to the watched
            // profile fields reach the projection step, and once more so the collector gets no
            // repeat of an equal projection caused by a hydration or lock-out emission.
            combine(
                ObserveAccountSliceFlow(gameRepository.gameState, this@ExpeditionViewModel).distinctUntilChanged(),
                gameRepository.isHydrated,
                isLockedOut,
                ObserveAccountProjectLambda(this@ExpeditionViewModel)::invoke,
            ).distinctUntilChanged().collect(ObserveAccountCollector(this@ExpeditionViewModel))
        }
    }

    // Copies just the fields the observer needs, so unrelated profile changes compare equal under
    // distinctUntilChanged. bestDepth is the Roguelike high score cut to an Int, and 0 when there
    // is no score yet; a stored 12.0 gives 12.
    internal fun slice(profile: PlayerProfileState): ProfileSlice {
        val rogueHigh = profile.activityHighScores[ActivityId.ROGUELIKE]
        return ProfileSlice(
            inventoryItems = profile.inventoryItems,
            playerMaxStage = profile.playerMaxStage,
            bestDepth = rogueHigh?.score?.toInt() ?: 0,
            activeCharacterId = profile.activeCharacterId,
            activeSideGame = profile.activeSideGame,
        )
    }

    // Scores every inventory item with EquipmentStatEvaluator.itemPower against the player's max
    // stage, giving the bag of feed candidates. Hydration, lock-out and the identity fields pass
    // through unchanged.
    internal fun project(slice: ProfileSlice, isHydrated: Boolean, isLocked: Boolean): Projection {
        val candidates = slice.inventoryItems.map { item ->
            FeedCandidate(
                item,
                EquipmentStatEvaluator.itemPower(item, slice.playerMaxStage),
            )
        }
        return Projection(
            isHydrated = isHydrated,
            isLocked = isLocked,
            bag = candidates,
            bestDepth = slice.bestDepth,
            activeCharacterId = slice.activeCharacterId,
            activeSideGame = slice.activeSideGame,
        )
    }

    // === INTENTS ===

    override fun processIntent(intent: ExpeditionIntent) {
        // The dispatch has no checks of its own; each handler decides for itself whether the
        // current phase permits the action.
        when (intent) {
            is ExpeditionIntent.ToggleFeedItem -> toggleFeedItem(intent.itemId)
            is ExpeditionIntent.ClearFeed -> clearFeed()
            is ExpeditionIntent.RequestSacrifice -> requestSacrifice()
            is ExpeditionIntent.CancelSacrifice -> cancelSacrifice()
            is ExpeditionIntent.ConfirmSacrifice -> confirmSacrifice()
            is ExpeditionIntent.Descend -> descend(intent.branch)
            is ExpeditionIntent.Retreat -> retreat()
            is ExpeditionIntent.DismissResult -> dismissResult()
            is ExpeditionIntent.BankOnLeaving -> bankOnLeaving()
            is ExpeditionIntent.ToggleSelectPartyPet -> toggleSelectPartyPet(intent.petId)
            is ExpeditionIntent.AssignBoonToPartyPet -> assignBoonToPartyPet(intent.petId, intent.boon)
            is ExpeditionIntent.StartPartyDungeonRun -> startPartyDungeonRun()
            is ExpeditionIntent.MovePartyToTile -> movePartyToTile(intent.x, intent.y)
            is ExpeditionIntent.InteractWithTile -> interactWithTile(intent.x, intent.y)
            is ExpeditionIntent.MineActiveNode -> mineActiveNode()
            is ExpeditionIntent.OpenActiveChest -> openActiveChest()
            is ExpeditionIntent.DisarmActiveTrap -> disarmActiveTrap()
            is ExpeditionIntent.RespondToNpc -> respondToNpc(intent.choiceIndex)
            is ExpeditionIntent.SolveActivePuzzle -> solveActivePuzzle(intent.optionIndex)
            is ExpeditionIntent.TriggerPartyCombatTick -> triggerPartyCombatTick(intent.deltaSec)
            is ExpeditionIntent.CastPetActiveSkill -> castPetActiveSkill(intent.petId)
            is ExpeditionIntent.DraftBoonForPet -> draftBoonForPet(intent.boon, intent.petId)
            is ExpeditionIntent.CloseInteractions -> closeInteractions()
        }
    }

    // === UNDERGROUND DUNGEON PARTY LOGIC ===

    private fun toggleSelectPartyPet(petId: PetId) {
        // Party selection is allowed on either outfitting screen and ignored during a run.
        val phase = currentState.phase
        if (phase != ExpeditionPhase.PARTY_OUTFITTING && phase != ExpeditionPhase.OUTFITTING) return
        // Removing is refused when it would leave the set empty, and adding is refused at four
        // pets. With {A}, toggling A leaves {A}; with four pets chosen, toggling a fifth changes
        // nothing.
        updateState { state ->
            val current = state.selectedPartyPetIds
            val newSet = if (current.contains(petId)) {
                if (current.size > 1) current - petId else current // Ensure at least 1 pet is active
            } else {
                if (current.size < 4) current + petId else current // Cap selection at 4
            }
            state.copy(selectedPartyPetIds = newSet)
        }
    }

    // Has no phase check, so a boon can be equipped in any phase; equipBoonOnPet on the party
    // decides how the boon is applied.
    private fun assignBoonToPartyPet(petId: PetId, boon: RiftBoonDef) {
        updateState { state ->
            val newParty = state.party.equipBoonOnPet(petId, boon)
            state.copy(party = newParty)
        }
    }

    // Starts a dungeon run by building the party from the chosen pets, generating floor 1 from the
    // character's power, and opening a RoguelikeRun that carries the power of any gear already
    // fed.
    private fun startPartyDungeonRun() {
        val state = currentState
        if (state.phase != ExpeditionPhase.PARTY_OUTFITTING && state.phase != ExpeditionPhase.OUTFITTING) return

        // 1. Collect selected pets
        val selectedIds = if (state.selectedPartyPetIds.isNotEmpty()) {
            // With no pets chosen, the party falls back to a single CYBER_PUP.
            state.selectedPartyPetIds
        } else {
            listOf(PetId.CYBER_PUP) // Fallback
        }

        // 2. Build active party members
        val profile = gameRepository.current
        val stats = gameRepository.activityStats(state = profile)
        val charPower = RoguelikeMath.characterPower(stats)

        val members = selectedIds.map { id ->
            val def = PetCatalog.getById(id)
            // Each member is built at the player's current level.
            PetPartyMember.fromDefinition(def, profile.playerStats.level)
        }
        val party = PetParty(members)

        // 3. Generate starting Floor 1
        val floor1 = DungeonGenerator.generateFloor(1, charPower)

        // 4. Initialize Rift Run as Start state
        val run = RoguelikeRun.beginWithParty(party, stats, state.fedGearPower)

        // Combat and the active tile are cleared so nothing from an earlier run carries into the
        // new floor.
        updateState {
            it.copy(
                runStats = stats,
                runCharacterId = profile.activeCharacterId,
                run = run,
                party = party,
                dungeonFloor = floor1,
                activePartyCombat = null,
                activeTile = null,
                phase = ExpeditionPhase.DUNGEON_EXPLORING,
            )
        }
    }

    // Moves only while exploring and only to a position present in the floor's tile map, so a tap
    // outside the grid or during combat does nothing.
    private fun movePartyToTile(x: Int, y: Int) {
        val state = currentState
        val currentFloor = state.dungeonFloor ?: return
        if (state.phase != ExpeditionPhase.DUNGEON_EXPLORING) return

        val pos = Pair(x, y)
        if (!currentFloor.tiles.containsKey(pos)) return

        // The tile is read from the floor after the move, so any change moveTo makes to it is what
        // gets stored and checked.
        val newFloor = currentFloor.moveTo(pos)
        val tile = newFloor.tiles[pos] ?: return

        // The move is stored before the encounter check, so the phase that triggerEncounterForTile
        // sets is written on top of the new position.
        updateState { it.copy(dungeonFloor = newFloor, activeTile = tile) }

        // Only interactive tiles open an encounter; on other tiles the party just stands there,
        // still exploring.
        if (tile.isInteractive()) {
            triggerEncounterForTile(tile)
        }
    }

    // Unlike a move, this has no phase check and no interactivity check: any existing tile becomes
    // active and goes straight to the encounter switch.
    private fun interactWithTile(x: Int, y: Int) {
        val state = currentState
        val currentFloor = state.dungeonFloor ?: return
        val tile = currentFloor.tiles[Pair(x, y)] ?: return
        updateState { it.copy(activeTile = tile) }
        triggerEncounterForTile(tile)
    }

    // Maps the tile type to the next phase. Each content type opens its phase only while the
    // content is unspent (enemy alive, chest closed, node not depleted, trap armed, NPC not met,
    // puzzle unsolved); spent content leaves the phase unchanged.
    private fun triggerEncounterForTile(tile: DungeonTile) {
        val state = currentState
        when (tile.type) {
            TileType.COMBAT,
            TileType.ELITE_COMBAT,
            TileType.BOSS_GATE -> {
                // A tile whose enemy is null or dead opens no combat, and a won fight sets the
                // enemy to null, so a cleared room stays cleared.
                val enemy = tile.enemy
                if (enemy != null && !enemy.isDead) {
                    // Combat starts from the party as it is now, carrying over HP lost in earlier
                    // fights.
                    val combatState = PetPartyCombatState(
                        party = state.party,
                        enemy = enemy,
                    )
                    updateState {
                        it.copy(phase = ExpeditionPhase.IN_COMBAT, activePartyCombat = combatState, activeTile = tile)
                    }
                }
            }
            TileType.CHEST -> {
                val chest = tile.chest
                if (chest != null && !chest.isOpened) {
                    updateState { it.copy(phase = ExpeditionPhase.INTERACTING_CHEST, activeTile = tile) }
                }
            }
            TileType.MINING_NODE -> {
                val node = tile.miningNode
                if (node != null && !node.isDepleted) {
                    updateState { it.copy(phase = ExpeditionPhase.INTERACTING_MINING, activeTile = tile) }
                }
            }
            TileType.TRAP -> {
                val trap = tile.trap
                if (trap != null && !trap.isDisarmed && !trap.isTriggered) {
                    updateState { it.copy(phase = ExpeditionPhase.INTERACTING_TRAP, activeTile = tile) }
                }
            }
            TileType.NPC_PET -> {
                val npc = tile.npcPet
                if (npc != null && !npc.isInteracted) {
                    updateState { it.copy(phase = ExpeditionPhase.INTERACTING_NPC, activeTile = tile) }
                }
            }
            TileType.PUZZLE -> {
                val puzzle = tile.puzzle
                if (puzzle != null && !puzzle.isSolved) {
                    updateState { it.copy(phase = ExpeditionPhase.INTERACTING_PUZZLE, activeTile = tile) }
                }
            }
            TileType.MERCHANT -> {
                // A merchant opens its phase every time, with no spent check.
                updateState { it.copy(phase = ExpeditionPhase.MERCHANT, activeTile = tile) }
            }
            TileType.REST_SPRING -> {
                // Heal every party member by 40% of max HP
                val healedMembers = state.party.members.map { m ->
                    val hpHeal = m.maxHp * 0.4
                    // Each member heals 40% of max HP, capped at max, and is revived. With maxHp
                    // 200 and currentHp 150, the heal is 80 and 230 is capped to 200; a fainted
                    // member at 0 comes back with 80.
                    m.copy(currentHp = (m.currentHp + hpHeal).coerceAtMost(m.maxHp), isFainted = false)
                }
                val updatedParty = state.party.copy(members = healedMembers)
                message("Aether Spring restored +40% HP to the entire party!")
                updateState { it.copy(party = updatedParty, phase = ExpeditionPhase.DUNGEON_EXPLORING) }
            }
            TileType.ENTRY,
            TileType.CORRIDOR -> {
                // Entry and corridor tiles only bring the phase back to exploring.
                updateState { it.copy(phase = ExpeditionPhase.DUNGEON_EXPLORING) }
            }
        }
    }

    // Mining needs an active tile with a node, a floor and a run; if any is missing, nothing
    // happens.
    private fun mineActiveNode() {
        val state = currentState
        val tile = state.activeTile ?: return
        val node = tile.miningNode ?: return
        val floor = state.dungeonFloor ?: return
        val currentRun = state.run ?: return

        // All crystals left in the node are collected at once; the node is zeroed and depleted so
        // it cannot open again.
        val earned = node.crystalsRemaining
        val newRun = currentRun.copy(minedCrystals = currentRun.minedCrystals + earned)

        // Mark node as depleted
        val updatedNode = node.copy(crystalsRemaining = 0L, isDepleted = true)
        val updatedTile = tile.copy(miningNode = updatedNode)
        // The floor and the active tile both get the updated tile, so the board and the open panel
        // agree.
        val updatedFloor = floor.updateTile(Pair(tile.x, tile.y)) { updatedTile }

        message("Mined +$earned Astral Crystals from ${node.type.displayName}!")
        updateState {
            it.copy(
                run = newRun,
                dungeonFloor = updatedFloor,
                activeTile = updatedTile,
                phase = ExpeditionPhase.DUNGEON_EXPLORING,
            )
        }
    }

    // Runs only for an unopened chest, so opening it twice cannot pay twice.
    private fun openActiveChest() {
        val state = currentState
        val tile = state.activeTile ?: return
        val chest = tile.chest?.takeIf { !it.isOpened } ?: return
        val floor = state.dungeonFloor ?: return
        val currentRun = state.run ?: return

        val crystalsReward = chest.crystalsReward
        val emberedReward = chest.voidEmbers

        // Crystals and embers are credited before the artifact check, so both kinds of chest pay
        // their rewards.
        var newRun = currentRun.copy(
            minedCrystals = currentRun.minedCrystals + crystalsReward,
            voidEmbers = currentRun.voidEmbers + emberedReward,
        )

        val updatedChest = chest.copy(isOpened = true)
        val updatedTile = tile.copy(chest = updatedChest)
        val updatedFloor = floor.updateTile(Pair(tile.x, tile.y)) { updatedTile }

        // An artifact chest opens a draft of three distinct boons in random order instead of a
        // message; shuffled uses Kotlin's default Random, not randomSupplier.
        if (chest.containsArtifact) {
            val draftOpts = RiftBoonsCatalog.ALL_BOONS.shuffled().take(3)
            // The draft suggests the first member that can take a boon; the target is null when
            // none can.
            val targetId = state.party.members.firstOrNull { m -> m.canEquipBoon }?.pet?.id
            updateState {
                it.copy(
                    run = newRun,
                    dungeonFloor = updatedFloor,
                    activeTile = updatedTile,
                    phase = ExpeditionPhase.BOON_DRAFT,
                    activeBoonDrafts = draftOpts,
                    draftTargetPetId = targetId,
                )
            }
        } else {
            message("Opened ${chest.tier.displayName}! (+$crystalsReward Crystals, +$emberedReward Embers)")
            updateState {
                it.copy(
                    run = newRun,
                    dungeonFloor = updatedFloor,
                    activeTile = updatedTile,
                    phase = ExpeditionPhase.DUNGEON_EXPLORING,
                )
            }
        }
    }

    // Disarming always succeeds and needs no run; the trap is marked disarmed, which keeps the
    // trap case from reopening.
    private fun disarmActiveTrap() {
        val state = currentState
        val tile = state.activeTile ?: return
        val trap = tile.trap ?: return
        val floor = state.dungeonFloor ?: return

        val updatedTrap = trap.copy(isDisarmed = true)
        val updatedTile = tile.copy(trap = updatedTrap)
        val updatedFloor = floor.updateTile(Pair(tile.x, tile.y)) { updatedTile }

        message("Successfully disarmed ${trap.type.displayName}!")
        updateState {
            it.copy(
                dungeonFloor = updatedFloor,
                activeTile = updatedTile,
                phase = ExpeditionPhase.DUNGEON_EXPLORING,
            )
        }
    }

    // The NPC is marked interacted before the behavior switch, so every branch, the ambush
    // included, stores it as met and it cannot be answered twice. choiceIndex is not read here.
    private fun respondToNpc(choiceIndex: Int) {
        val state = currentState
        val tile = state.activeTile ?: return
        val npc = tile.npcPet?.takeIf { !it.isInteracted } ?: return
        val floor = state.dungeonFloor ?: return
        val currentRun = state.run ?: return

        val updatedNpc = npc.copy(isInteracted = true)
        val updatedTile = tile.copy(npcPet = updatedNpc)
        val updatedFloor = floor.updateTile(Pair(tile.x, tile.y)) { updatedTile }

        when (npc.behavior) {
            NpcPetBehavior.RECRUIT -> {
                // A recruit joins only while the party has fewer than four members; with four, it
                // gives a flat 100 crystals instead.
                if (state.party.size < 4) {
                    val member = PetPartyMember.fromDefinition(npc.pet)
                    val updatedParty = state.party.withMember(member)
                    message("${npc.pet.displayName} joined your Expedition party!")
                    updateState {
                        it.copy(
                            party = updatedParty,
                            dungeonFloor = updatedFloor,
                            activeTile = updatedTile,
                            phase = ExpeditionPhase.DUNGEON_EXPLORING,
                        )
                    }
                } else {
                    message("${npc.pet.displayName} cheered on your full party (+100 Crystals)!")
                    val updatedRun = currentRun.copy(minedCrystals = currentRun.minedCrystals + 100)
                    updateState {
                        it.copy(
                            run = updatedRun,
                            dungeonFloor = updatedFloor,
                            activeTile = updatedTile,
                            phase = ExpeditionPhase.DUNGEON_EXPLORING,
                        )
                    }
                }
            }

            NpcPetBehavior.WOUNDED_RESCUE -> {
                val reward = npc.crystalBounty
                // A rescue pays the NPC's bounty and adds one to the rescued-pets count of the
                // run.
                val updatedRun = currentRun.copy(minedCrystals = currentRun.minedCrystals + reward, rescuedPetsCount = currentRun.rescuedPetsCount + 1)
                message("Rescued ${npc.pet.displayName}! Received +$reward Crystals reward!")
                updateState {
                    it.copy(
                        run = updatedRun,
                        dungeonFloor = updatedFloor,
                        activeTile = updatedTile,
                        phase = ExpeditionPhase.DUNGEON_EXPLORING,
                    )
                }
            }

            NpcPetBehavior.QUEST_GIVER -> {
                // A quest giver only shows its dialogue and is marked met; run state is not
                // touched.
                message("Accepted Quest: ${npc.dialogue}")
                updateState {
                    it.copy(
                        dungeonFloor = updatedFloor,
                        activeTile = updatedTile,
                        phase = ExpeditionPhase.DUNGEON_EXPLORING,
                    )
                }
            }

            NpcPetBehavior.ROGUE_AMBUSH -> {
                // The ambusher fights as an enemy built from its pet with 1.5× base HP and 1.2×
                // base attack. A pet with 100 HP and 20 attack becomes a 150 HP, 24 attack foe
                // with the same armor.
                val enemy = RiftEnemy(
                    name = "Rogue ${npc.pet.displayName}",
                    spriteName = npc.pet.spriteResourceName,
                    maxHp = npc.pet.baseMaxHp * 1.5,
                    currentHp = npc.pet.baseMaxHp * 1.5,
                    attackPower = npc.pet.baseAttackPower * 1.2,
                    armor = npc.pet.baseArmor,
                )
                val combatState = PetPartyCombatState(
                    party = state.party,
                    enemy = enemy,
                )
                updateState {
                    it.copy(
                        dungeonFloor = updatedFloor,
                        activeTile = updatedTile,
                        phase = ExpeditionPhase.IN_COMBAT,
                        activePartyCombat = combatState,
                    )
                }
            }
        }
    }

    // One attempt only: the puzzle is marked solved whether or not the answer matches, so a wrong
    // pick loses the reward for good.
    private fun solveActivePuzzle(optionIndex: Int) {
        val state = currentState
        val tile = state.activeTile ?: return
        val puzzle = tile.puzzle?.takeIf { !it.isSolved } ?: return
        val floor = state.dungeonFloor ?: return
        val currentRun = state.run ?: return

        // The chosen option is right only when its index equals solutionIndex.
        val success = optionIndex == puzzle.solutionIndex
        val updatedPuzzle = puzzle.copy(isSolved = true)
        val updatedTile = tile.copy(puzzle = updatedPuzzle)
        val updatedFloor = floor.updateTile(Pair(tile.x, tile.y)) { updatedTile }

        if (success) {
            val reward = puzzle.crystalReward
            val updatedRun = currentRun.copy(minedCrystals = currentRun.minedCrystals + reward)
            message("Puzzle Solved! Ancient mechanisms grant +$reward Crystals!")
            updateState {
                it.copy(
                    run = updatedRun,
                    dungeonFloor = updatedFloor,
                    activeTile = updatedTile,
                    phase = ExpeditionPhase.DUNGEON_EXPLORING,
                )
            }
        } else {
            message("Incorrect alignment. The ancient runes dissipated.")
            updateState { it.copy(dungeonFloor = updatedFloor, activeTile = updatedTile, phase = ExpeditionPhase.DUNGEON_EXPLORING) }
        }
    }

    // Advances combat by deltaSec through PetPartyCombatEngine.tick, then sorts the result into
    // victory, defeat or ongoing. Ticks outside IN_COMBAT are ignored.
    private fun triggerPartyCombatTick(deltaSec: Double) {
        val state = currentState
        val combat = state.activePartyCombat ?: return
        if (state.phase != ExpeditionPhase.IN_COMBAT) return

        val updatedCombat = PetPartyCombatEngine.tick(combat, deltaSec)

        val currentRun = state.run ?: return
        if (updatedCombat.isVictory) {
            val isBossRoom = combat.enemy.isBoss
            // Rewards grow with depth: a boss gives 80 embers and 300 crystals per floor, any
            // other foe 15 embers and 50 per floor. At depth 3, a boss pays 900 crystals and a
            // normal foe 150.
            val earnedEmbers = if (isBossRoom) 80 else 15
            val earnedCrystals = (if (isBossRoom) 300L else 50L) * currentRun.depth

            var newRun = currentRun.copy(
                voidEmbers = currentRun.voidEmbers + earnedEmbers,
                minedCrystals = currentRun.minedCrystals + earnedCrystals,
                aberrationsDefeated = currentRun.aberrationsDefeated + 1,
                bossesDefeated = if (isBossRoom) currentRun.bossesDefeated + 1 else currentRun.bossesDefeated,
            )

            val currentFloor = state.dungeonFloor
            val clearedFloor = if (currentFloor != null && state.activeTile != null) {
                // The enemy is removed from the active tile, so going back there finds nothing to
                // fight.
                currentFloor.updateTile(Pair(state.activeTile!!.x, state.activeTile!!.y)) { it.copy(enemy = null) }
            } else {
                currentFloor
            }

            // A boss win goes to a newly generated floor one deeper, built with the run's stored
            // character power, then opens a boon draft. The cleared-floor copy is not used on this
            // path.
            if (isBossRoom) {
                val nextDepth = currentRun.depth + 1
                val nextFloor = DungeonGenerator.generateFloor(nextDepth, currentRun.characterPower)
                val draftOpts = RiftBoonsCatalog.ALL_BOONS.shuffled().take(3)
                val targetId = updatedCombat.party.members.firstOrNull { m -> m.canEquipBoon }?.pet?.id

                // The draft target is taken from the party as it left combat, so fainted or
                // changed members are judged by their state after the fight.
                message("BOSS DEFEATED! Descending to Floor $nextDepth...")
                updateState {
                    it.copy(
                        run = newRun.copy(depth = nextDepth),
                        dungeonFloor = nextFloor,
                        activePartyCombat = null,
                        party = updatedCombat.party,
                        phase = ExpeditionPhase.BOON_DRAFT,
                        activeBoonDrafts = draftOpts,
                        draftTargetPetId = targetId,
                    )
                }
            } else {
                // A normal win saves the party's post-fight HP and the cleared floor, then returns
                // to exploring.
                updateState {
                    it.copy(
                        run = newRun,
                        dungeonFloor = clearedFloor,
                        party = updatedCombat.party,
                        activePartyCombat = null,
                        phase = ExpeditionPhase.DUNGEON_EXPLORING,
                    )
                }
            }
        } else if (updatedCombat.isDefeat) {
            // A wiped party ends the run as died and finished and settles it at once.
            val defeatedRun = currentRun.copy(died = true, finished = true)
            settle(defeatedRun)
        } else {
            // While combat goes on, both the combat state and the party are stored, so HP shown
            // outside the combat view stays in step.
            updateState { it.copy(party = updatedCombat.party, activePartyCombat = updatedCombat) }
        }
    }

    // Has no phase check; it needs only an active combat, and the engine decides whether the skill
    // can fire.
    private fun castPetActiveSkill(petId: PetId) {
        val state = currentState
        val combat = state.activePartyCombat ?: return
        val updated = PetPartyCombatEngine.castPetSkill(combat, petId)
        updateState { it.copy(party = updated.party, activePartyCombat = updated) }
    }

    // Equips the drafted boon on the chosen pet, which may differ from the suggested target, then
    // clears the draft and goes back to exploring.
    private fun draftBoonForPet(boon: RiftBoonDef, petId: PetId) {
        val state = currentState
        val updatedParty = state.party.equipBoonOnPet(petId, boon)
        val petName = PetCatalog.getById(petId).displayName
        message("Equipped [${boon.name}] on $petName!")
        updateState {
            it.copy(
                party = updatedParty,
                phase = ExpeditionPhase.DUNGEON_EXPLORING,
                activeBoonDrafts = emptyList(),
                draftTargetPetId = null,
            )
        }
    }

    // Closes any panel or draft back to exploring and drops the active tile; draftTargetPetId is
    // left as it is.
    private fun closeInteractions() {
        updateState {
            it.copy(
                phase = ExpeditionPhase.DUNGEON_EXPLORING,
                activeTile = null,
                activeBoonDrafts = emptyList(),
            )
        }
    }

    // === FEED PILE ===

    private fun toggleFeedItem(itemId: String) {
        if (currentState.phase != ExpeditionPhase.OUTFITTING) return
        updateState { state ->
            if (state.bag.none { it.id == itemId }) return@updateState state
            state.copy(
                selectedIds = if (itemId in state.selectedIds) {
                    state.selectedIds - itemId
                } else {
                    state.selectedIds + itemId
                },
            )
        }
    }

    // Empties the pile only on the outfitting screen.
    private fun clearFeed() {
        if (currentState.phase != ExpeditionPhase.OUTFITTING) return
        updateState { it.copy(selectedIds = emptySet()) }
    }

    // A mutationBlock reason is shown as a message and keeps the player on outfitting; otherwise
    // the selected items are frozen into pendingSacrifice for the confirm dialog.
    private fun requestSacrifice() {
        val state = currentState
        if (state.phase != ExpeditionPhase.OUTFITTING) return
        state.mutationBlock?.let { message(it); return }
        updateState {
            it.copy(
                phase = ExpeditionPhase.CONFIRMING,
                pendingSacrifice = it.selectedItems.map(FeedCandidate::asConsumed),
            )
        }
    }

    // Returns to outfitting without touching the selection, so the pile stays as it was.
    private fun cancelSacrifice() {
        if (currentState.phase != ExpeditionPhase.CONFIRMING) return
        updateState {
            it.copy(phase = ExpeditionPhase.OUTFITTING, pendingSacrifice = emptyList())
        }
    }

    // Checks run in order before anything is consumed: mutation block, items missing from the live
    // inventory, then locked items. Each failure goes back to outfitting with a message, so the
    // repository changes only when all checks pass.
    private fun confirmSacrifice() {
        val state = currentState
        if (state.phase != ExpeditionPhase.CONFIRMING) return
        state.mutationBlock?.let {
            updateState {
                it.copy(
                    phase = ExpeditionPhase.OUTFITTING,
                    pendingSacrifice = emptyList(),
                )
            }
            message(it)
            return
        }
        // Revalidate the selection against the live profile.
        val selected = state.selectedIds
        val profile = gameRepository.current
        val liveIds = profile.inventoryItems.asSequence().map { it.id }.toSet()
        // Missing ids are removed from the selection so a retry sends only what still exists.
        // Choosing {a, b, c} when b has left the bag leaves {a, c} and reports 1 missing.
        val missing = selected.filterNot { it in liveIds }
        if (missing.isNotEmpty()) {
            updateState {
                it.copy(
                    phase = ExpeditionPhase.OUTFITTING,
                    selectedIds = selected - missing.toSet(),
                    pendingSacrifice = emptyList(),
                )
            }
            message(
                "${missing.size} of the items you chose are no longer in your bag, so nothing was sent. Check the pile and try again.",
            )
            return
        }
        // A single locked item in the pile refuses the whole sacrifice.
        val locked = profile.inventoryItems.filter { it.id in selected && it.isLocked }
        // Unlike missing items, locked items stay in the selection; the player has to unlock them
        // or remove them by hand.
        if (locked.isNotEmpty()) {
            updateState {
                it.copy(
                    phase = ExpeditionPhase.OUTFITTING,
                    pendingSacrifice = emptyList(),
                )
            }
            message(
                if (locked.size == 1) {
                    "${locked.first().name} is locked, so nothing was sent. Unlock it first, or take it out of the pile."
                } else {
                    "${locked.size} of the items you chose are locked, so nothing was sent. Unlock them first, or take them out of the pile."
                },
            )
            return
        }
        // The pile and fed power come from the items the repository actually removed, not from the
        // selection; each item's power is recomputed at the max stage the profile had before
        // consuming.
        val removed = gameRepository.consumeItems(selected)
        val pile = removed.map { FeedCandidate(it, EquipmentStatEvaluator.itemPower(it, profile.playerMaxStage)).asConsumed() }
        val fedPower = pile.sumOf { it.power }
        // The profile is read again after consuming, so the run stats reflect the inventory
        // without the fed gear.
        val freshProfile = gameRepository.current
        val runStats = gameRepository.activityStats(state = freshProfile)
        val run = RoguelikeRun.begin(runStats, fedPower)
        // The descent opens with the first branch offers and two previews: what walking out now
        // would pay, and what dying now would pay.
        updateState {
            it.copy(
                phase = ExpeditionPhase.DESCENDING,
                selectedIds = emptySet(),
                pendingSacrifice = emptyList(),
                runStats = runStats,
                runCharacterId = freshProfile.activeCharacterId,
                run = run,
                fedItems = pile,
                branchOffers = offersFor(run, runStats),
                ifRetreat = stakesOf(run.retreat()),
                ifDied = stakesOf(
                    // The same run, ended by death.
                    run.copy(finished = true, died = true),
                ),
                floors = emptyList(),
                result = null,
            )
        }
    }

    // === THE RUN ===

    private fun descend(branch: RoguelikeRun.Branch) {
        // Needs a run with stored stats, not yet finished, in the descending phase.
        val state = currentState
        val run = state.run ?: return
        val stats = state.runStats ?: return
        if (run.finished || state.phase != ExpeditionPhase.DESCENDING) return

        // randomSupplier drives the floor roll, so a fixed supplier makes the descent repeatable.
        val advance = run.descend(branch, stats, randomSupplier)
        val newRun = advance.state
        // On death the entry records the floor that was attempted: from depth 4, a fatal step is
        // logged as depth 5, not survived.
        val alive = advance.event != RoguelikeRun.Event.DIED
        // Relic and shrine finds are noticed as a rise in their counts, and a gem as the first
        // resource whose count went up.
        val entry = FloorEntry(
            depth = if (alive) newRun.depth else run.depth + 1,
            branchName = branch.displayName,
            survived = alive,
            foundRelic = newRun.relics > run.relics,
            foundShrine = newRun.shrines > run.shrines,
            foundGem = gemGainedBetween(run.gems, newRun.gems),
        )
        // A finished run clears the offers and both previews; otherwise they are recomputed for
        // the new depth.
        updateState {
            it.copy(
                run = newRun,
                branchOffers = if (newRun.finished) emptyList() else offersFor(newRun, stats),
                ifRetreat = if (newRun.finished) null else stakesOf(newRun.retreat()),
                ifDied = if (newRun.finished) {
                    null
                } else {
                    stakesOf(newRun.copy(finished = true, died = true))
                },
                floors = it.floors + entry,
            )
        }
        // Settling comes after the floor entry is saved, so the log includes the floor that ended
        // the run.
        if (newRun.finished) settle(newRun)
    }

    // Walking out banks the run through retreat() and settles it at once.
    private fun retreat() {
        val state = currentState
        val run = state.run ?: return
        if (run.finished || state.phase != ExpeditionPhase.DESCENDING) return
        settle(run.retreat())
    }

    /**
     * Ends the run when the observer sees that the Expedition was left: the
     * active side game is no longer ROGUELIKE, or the active character is no
     * longer the one the run started under. A pending sacrifice just closes
     * back to the bag; a descending run retreats and settles, crediting the
     * depth record only when the character is unchanged.
     */
    internal fun settleIfTheExpeditionWasLeft(projection: Projection) {
        // The run still counts as current when the side game is ROGUELIKE and either no run
        // character is set or the active character matches it.
        val state = currentState
        val stillHere = projection.activeSideGame == ActivityId.ROGUELIKE &&
            (state.runCharacterId == null || projection.activeCharacterId == state.runCharacterId)
        if (stillHere) return
        if (state.phase == ExpeditionPhase.CONFIRMING) {
            cancelSacrifice()
            return
        }
        val run = state.run ?: return
        if (run.finished || state.phase != ExpeditionPhase.DESCENDING) return
        // When the character changed, the run still pays out, but it cannot set a depth record.
        settle(run.retreat(), creditDepthRecord = projection.activeCharacterId == state.runCharacterId)
    }

    /**
     * Leaving the screen: a pending sacrifice closes back to the bag, and a
     * descending run retreats and settles.
     */
    private fun bankOnLeaving() {
        // Matches the observer's leave handling, except the depth record is always credited.
        val state = currentState
        if (state.phase == ExpeditionPhase.CONFIRMING) {
            cancelSacrifice()
            return
        }
        val run = state.run ?: return
        if (run.finished || state.phase != ExpeditionPhase.DESCENDING) return
        settle(run.retreat())
    }

    /**
     * Pays out a finished run: crystals, collectibles, gems and mastery XP,
     * plus the depth record when [creditDepthRecord] is set. Does nothing for a
     * run that cannot settle.
     */
    private fun settle(finished: RoguelikeRun, creditDepthRecord: Boolean = true) {
        // Marks the run SETTLED and clears the offers first, so repeated end triggers find the run
        // finished and return early.
        val payout = finished.settle() ?: return
        updateState {
            it.copy(
                phase = ExpeditionPhase.SETTLED,
                run = finished,
                branchOffers = emptyList(),
                ifRetreat = null,
                ifDied = null,
            )
        }

        // Relic and shrine collectibles are rolled against what the account already owns.
        val account = gameRepository.current
        // Collectibles are awarded with a seed from the run, so the same finished run rolls the
        // same awards against what is already owned.
        val owned = RoguelikeAwards.ownedIds(account.collectibles, account.shinyCollectibles)
        val award = RoguelikeAwards.award(payout, owned, RoguelikeAwards.seedFor(finished))
        // The award's crystals are added to the base payout; this total is what the balance,
        // lifetime totals, currency statistics and the result screen all show.
        val payoutCrystals = payout.crystals + award.crystals
        val grantedCollectibles = award.grantedCollectibleIds
        gameRepository.updateProfile { profile ->
            var newCollectibles = profile.collectibles
            // Each granted id adds one to its collectible count, starting from 0 when the id is
            // new; an id granted twice adds two.
            grantedCollectibles.forEach { id ->
                newCollectibles = newCollectibles + (id to ((newCollectibles[id] ?: 0L) + 1L))
            }
            val newCrystalBalance = profile.crystalBalance + payoutCrystals
            val newUltimateStats = profile.characterStatistics.recordCurrencyEarned(
                astralCrystals = payoutCrystals,
            )
            profile.copy(
                ascensionState = profile.ascensionState.copy(
                    totalCrystalsEarned = profile.ascensionState.totalCrystalsEarned + payoutCrystals,
                ),
                crystalBalance = newCrystalBalance,
                characterStatistics = newUltimateStats,
                collectibles = newCollectibles,
            )
        }
        if (payout.gems.isNotEmpty()) {
            // Gem counts are converted to Double for creditGems, and the call is skipped when no
            // gems were won.
            gameRepository.creditGems(payout.gems.mapValues { it.value.toDouble() })
        }
        val masteryGain = gameRepository.awardMasteryXp(ActivityId.ROGUELIKE, payout.masteryXp)
        // The depth record is only credited when asked; its label notes how the run ended.
        val depthRecordSet = creditDepthRecord && gameRepository.recordActivityScore(
            ActivityId.ROGUELIKE,
            payout.depth.toDouble(),
            "Floor ${payout.depth}" + if (payout.died) ", lost" else ", walked out",
        )

        // The result is built after all repository writes, so masteryLevelsGained and
        // isNewDepthRecord reflect what was actually credited; consumed comes from the fed items
        // still in state.
        updateState {
            it.copy(
                result = ExpeditionResult(
                    depth = payout.depth,
                    died = payout.died,
                    depthRarity = RoguelikeMath.depthRarity(payout.depth),
                    crystals = payoutCrystals,
                    relicNames = award.relicCollectibleIds.map(::collectibleName),
                    shrineNames = award.shrineCollectibleIds.map(::collectibleName),
                    relicsConverted = award.relicsConverted,
                    shrinesConverted = award.shrinesConverted,
                    gems = payout.gems,
                    consumed = it.fedItems,
                    masteryLevelsGained = masteryGain.levelsGained,
                    isNewDepthRecord = depthRecordSet,
                ),
            )
        }
        // The run-ended effect is emitted in its own coroutine after the result is stored.
        viewModelScope.launch {
            emitEffect(ExpeditionEffect.RunEnded(payout.died, payout.depth))
        }
    }

    /** Closes the result and returns to the outfitting table. */
    private fun dismissResult() {
        // Returns to outfitting only from SETTLED, clearing the run, its stats, character, log and
        // result.
        if (currentState.phase != ExpeditionPhase.SETTLED) return
        updateState {
            it.copy(
                phase = ExpeditionPhase.OUTFITTING,
                runStats = null,
                runCharacterId = null,
                run = null,
                fedItems = emptyList(),
                floors = emptyList(),
                result = null,
            )
        }
    }

    // Gives one offer per branch in Branch.BOTH, with 0.0 odds for any branch that branchOdds does
    // not return.
    private fun offersFor(
        run: RoguelikeRun,
        stats: SideGameStatBus.ActivityStats,
    ): List<BranchOffer> {
        val odds = run.branchOdds(stats)
        return RoguelikeRun.Branch.BOTH.map { BranchOffer(it, odds[it] ?: 0.0) }
    }

    /** What settling [finished] would pay — `null` when it cannot settle. */
    private fun stakesOf(finished: RoguelikeRun): RunStakes? {
        // Builds a preview from settle() without writing anything, so the preview and the real
        // payout come from the same calculation.
        val payout = finished.settle() ?: return null
        return RunStakes(
            crystals = payout.crystals,
            relics = payout.relics,
            shrines = payout.shrines,
            gems = payout.gems,
        )
    }

    /** The first resource whose count rose between [before] and [after], if any. */
    private fun gemGainedBetween(before: Map<Resource, Int>, after: Map<Resource, Int>): Resource? =
        after.entries.firstOrNull { (resource, count) -> count > (before[resource] ?: 0) }?.key

    /** Collectible id → display name; unknown ids fall back to the id itself. */
    private fun collectibleName(id: String): String = COLLECTIBLE_NAMES[id] ?: id

    // Each message is emitted in its own coroutine, so callers do not wait for delivery.
    private fun message(text: String) {
        viewModelScope.launch { emitEffect(ExpeditionEffect.ShowMessage(text)) }
    }

    /** The profile fields the observer watches. */
    internal data class ProfileSlice(
        val inventoryItems: List<EquipmentItem>,
        val playerMaxStage: Int,
        val bestDepth: Int,
        val activeCharacterId: String,
        val activeSideGame: ActivityId?,
    )

    /** What the observer derives from the slice, hydration and lock-out. */
    internal data class Projection(
        val isHydrated: Boolean,
        val isLocked: Boolean,
        val bag: List<FeedCandidate>,
        val bestDepth: Int,
        val activeCharacterId: String,
        val activeSideGame: ActivityId?,
    )
}
