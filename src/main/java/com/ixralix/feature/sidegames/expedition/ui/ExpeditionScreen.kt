/*
 * Draws the Infinite Rift side game from an ExpeditionState and routes every button to the view
 * model as an ExpeditionIntent. The root turns ShowMessage and RunEnded effects into text for
 * onMessage, and it forwards each RunFrameClock value as a party combat tick while the phase is
 * IN_COMBAT. The content picks one panel by phase: outfitting for both outfitting phases, then the
 * sacrifice confirmation, descent with branch offers, the settled result, and the dungeon for
 * every other phase. The dungeon panel adds a tappable floor grid and the controls of the current
 * interaction.
 */
package com.ixralix.feature.sidegames.expedition.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ixralix.feature.sidegames.running.ui.RunFrameClock
import com.ixralix.core.designsystem.theme.SideGames
import com.ixralix.core.domain.pets.PetCatalog
import com.ixralix.core.domain.sidegames.roguelike.DungeonFloor
import com.ixralix.core.domain.sidegames.roguelike.TileState
import com.ixralix.feature.sidegames.expedition.ExpeditionEffect
import com.ixralix.feature.sidegames.expedition.ExpeditionIntent
import com.ixralix.feature.sidegames.expedition.ExpeditionPhase
import com.ixralix.feature.sidegames.expedition.ExpeditionState
import com.ixralix.feature.sidegames.expedition.ExpeditionViewModel

/** The Infinite Rift: feed the pile and descend, or send a pet party into the dungeon. */
@Composable
fun ExpeditionScreenRoot(viewModel: ExpeditionViewModel, onMessage: (String) -> Unit) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // RunEnded becomes one line: with died true and depth 7 it reads "Lost on floor 7", and
    // otherwise "Walked out from floor 7".
    LaunchedEffect(viewModel) {
        viewModel.effect.collect { effect ->
            when (effect) {
                is ExpeditionEffect.ShowMessage -> onMessage(effect.message)
                is ExpeditionEffect.RunEnded ->
                    onMessage(if (effect.died) "Lost on floor ${effect.depth}" else "Walked out from floor ${effect.depth}")
            }
        }
    }
    // Party combat advances once per frame while a fight runs.
    RunFrameClock(state.phase == ExpeditionPhase.IN_COMBAT) {
        // The flag passed to RunFrameClock is recomputed on each recomposition, so this call site
        // stops asking for ticks once the phase leaves IN_COMBAT.
        viewModel.processIntent(ExpeditionIntent.TriggerPartyCombatTick(it))
    }
    ExpeditionScreenContent(state, viewModel::processIntent)
}

@Composable
private fun ExpeditionScreenContent(state: ExpeditionState, onIntent: (ExpeditionIntent) -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().background(SideGames.surface)
            .verticalScroll(rememberScrollState()).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text("Infinite Rift · best floor ${state.bestDepth}", color = SideGames.ExpeditionAccent)
        // mutationBlock is optional text shown above every phase panel whenever it is present.
        state.mutationBlock?.let { Text(it, color = SideGames.textDim) }
        // The else branch sends every phase not listed here to Dungeon, which chooses its own
        // controls by phase; any new phase lands there too.
        when (state.phase) {
            ExpeditionPhase.OUTFITTING, ExpeditionPhase.PARTY_OUTFITTING -> Outfitting(state, onIntent)
            ExpeditionPhase.CONFIRMING -> {
                // Lists pendingSacrifice rather than the selection chips; power is truncated, so
                // 41.7 shows as 41.
                Text("Sacrifice ${state.pendingSacrifice.size} items to the rift?", color = SideGames.textLight)
                state.pendingSacrifice.forEach { Text("${it.name} (${it.power.toInt()})", color = SideGames.textDim) }
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Button(onClick = { onIntent(ExpeditionIntent.ConfirmSacrifice) }) { Text("Confirm sacrifice") }
                    OutlinedButton(onClick = { onIntent(ExpeditionIntent.CancelSacrifice) }) { Text("Cancel") }
                }
            }
            ExpeditionPhase.DESCENDING -> Descending(state, onIntent)
            ExpeditionPhase.SETTLED -> Settled(state, onIntent)
            else -> Dungeon(state, onIntent)
        }
    }
}

@Composable
private fun Outfitting(state: ExpeditionState, onIntent: (ExpeditionIntent) -> Unit) {
    Text("Feed the pile · power ${state.fedGearPower.toInt()}", color = SideGames.textLight)
    if (state.bag.isEmpty()) Text("Your bag is empty", color = SideGames.textDim)
    // Each bag chip toggles by candidate id and takes its checked look from selectedIds, so two
    // rows sharing an id would toggle and highlight together.
    state.bag.forEach { candidate ->
        FilterChip(
            selected = candidate.id in state.selectedIds,
            onClick = { onIntent(ExpeditionIntent.ToggleFeedItem(candidate.id)) },
            label = { Text("${candidate.item.name} (${candidate.power.toInt()})") },
        )
    }
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // Sends RequestSacrifice instead of sacrificing at once; the confirm and cancel buttons
        // are drawn in the CONFIRMING phase.
        Button(onClick = { onIntent(ExpeditionIntent.RequestSacrifice) }) { Text("Sacrifice") }
        OutlinedButton(onClick = { onIntent(ExpeditionIntent.ClearFeed) }) { Text("Clear pile") }
    }
    Text("Pet party", color = SideGames.textLight)
    Column {
        // Party chips come from PetCatalog.ALL_PETS and toggle by pet id against
        // selectedPartyPetIds.
        PetCatalog.ALL_PETS.forEach { pet ->
            FilterChip(
                selected = pet.id in state.selectedPartyPetIds,
                onClick = { onIntent(ExpeditionIntent.ToggleSelectPartyPet(pet.id)) },
                label = { Text(pet.displayName) },
            )
        }
    }
    // The button is enabled only when state.canBegin is true.
    Button(onClick = { onIntent(ExpeditionIntent.StartPartyDungeonRun) }, enabled = state.canBegin) {
        Text("Start party run")
    }
}

@Composable
private fun Descending(state: ExpeditionState, onIntent: (ExpeditionIntent) -> Unit) {
    // With no run, the floor shows as 0.
    Text("Floor ${state.run?.depth ?: 0}", color = SideGames.textLight)
    state.branchOffers.forEach { offer ->
        Button(onClick = { onIntent(ExpeditionIntent.Descend(offer.branch)) }) {
            // clearChance is read as a fraction: 0.876 becomes 87.6, and toInt truncates it to
            // 87%.
            Text("Descend ${offer.branch.displayName} (${(offer.clearChance * 100).toInt()}%)")
        }
    }
    // Both outcome previews are optional, and each line is drawn only when its value is present.
    state.ifRetreat?.let { Text("Retreat now: ${it.crystals.format()} crystals, ${it.relics} relics", color = SideGames.hit) }
    state.ifDied?.let { Text("If lost: ${it.crystals.format()} crystals, ${it.relics} relics", color = SideGames.miss) }
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        OutlinedButton(onClick = { onIntent(ExpeditionIntent.Retreat) }) { Text("Retreat") }
        OutlinedButton(onClick = { onIntent(ExpeditionIntent.BankOnLeaving) }) { Text("Bank and leave") }
    }
    // Lists past floors; a lost floor gets a " · lost" suffix, and survived floors get none.
    state.floors.forEach { floor ->
        Text(
            "Floor ${floor.depth} · ${floor.branchName}" + if (floor.survived) "" else " · lost",
            color = SideGames.textDim,
        )
    }
}

@Composable
private fun Settled(state: ExpeditionState, onIntent: (ExpeditionIntent) -> Unit) {
    // With no result only the Dismiss button shows; a new depth record adds " · new record" after
    // the outcome text.
    state.result?.let { result ->
        Text(
            (if (result.died) "Lost on floor ${result.depth}" else "Walked out from floor ${result.depth}") +
                if (result.isNewDepthRecord) " · new record" else "",
            color = if (result.died) SideGames.miss else SideGames.hit,
        )
        Text("${result.crystals.format()} crystals · mastery +${result.masteryLevelsGained}", color = SideGames.textLight)
        (result.relicNames + result.shrineNames).forEach { Text(it, color = SideGames.textDim) }
    }
    Button(onClick = { onIntent(ExpeditionIntent.DismissResult) }) { Text("Dismiss") }
}

@Composable
private fun Dungeon(state: ExpeditionState, onIntent: (ExpeditionIntent) -> Unit) {
    // run may be null, so each counter falls back to 0 instead of hiding the header.
    val run = state.run
    Text(
        "Floor ${run?.depth ?: 0} · ${run?.minedCrystals ?: 0} crystals · ${run?.voidEmbers ?: 0} embers",
        color = SideGames.textLight,
    )
    state.party.members.forEach { member ->
        Text("${member.pet.displayName} ${member.currentHp.toInt()}/${member.maxHp.toInt()}", color = SideGames.textDim)
    }
    // The map is drawn only when a floor is loaded.
    state.dungeonFloor?.let { DungeonMap(it, onIntent) }
    // activeTile feeds the NPC and puzzle panels; if it is null, or has no npc or puzzle, those
    // phases draw nothing from the when below.
    val tile = state.activeTile
    when (state.phase) {
        // One cast button per member of the combat party, each enabled only while that member's
        // skill is ready; with no active combat, this phase shows no controls here.
        ExpeditionPhase.IN_COMBAT -> state.activePartyCombat?.let { combat ->
            Text("${combat.enemy.name} ${combat.enemy.currentHp.toInt()}/${combat.enemy.maxHp.toInt()}", color = SideGames.miss)
            combat.party.members.forEach { member ->
                Button(onClick = { onIntent(ExpeditionIntent.CastPetActiveSkill(member.pet.id)) }, enabled = member.isSkillReady) {
                    Text("Cast ${member.pet.activeSkill.displayName}")
                }
            }
        }
        ExpeditionPhase.INTERACTING_MINING -> Button(onClick = { onIntent(ExpeditionIntent.MineActiveNode) }) { Text("Mine") }
        ExpeditionPhase.INTERACTING_CHEST -> Button(onClick = { onIntent(ExpeditionIntent.OpenActiveChest) }) { Text("Open chest") }
        ExpeditionPhase.INTERACTING_TRAP -> Button(onClick = { onIntent(ExpeditionIntent.DisarmActiveTrap) }) { Text("Disarm trap") }
        ExpeditionPhase.INTERACTING_NPC -> tile?.npcPet?.let { npc ->
            Text(npc.dialogue, color = SideGames.textLight)
            // This single button sends the NPC response with index 0.
            Button(onClick = { onIntent(ExpeditionIntent.RespondToNpc(0)) }) { Text("Respond") }
        }
        ExpeditionPhase.INTERACTING_PUZZLE -> tile?.puzzle?.let { puzzle ->
            Text(puzzle.prompt, color = SideGames.textLight)
            // The option index is its position in puzzle.options, so the first option sends
            // SolveActivePuzzle(0).
            puzzle.options.forEachIndexed { index, option ->
                Button(onClick = { onIntent(ExpeditionIntent.SolveActivePuzzle(index)) }) { Text(option) }
            }
        }
        // Each offered boon gets a Draft button when draftTargetPetId is set, plus one Give button
        // per party member, so a party of three shows three Give buttons under every boon.
        ExpeditionPhase.BOON_DRAFT -> state.activeBoonDrafts.forEach { boon ->
            Text("${boon.name}: ${boon.description}", color = SideGames.textLight)
            state.draftTargetPetId?.let { target ->
                Button(onClick = { onIntent(ExpeditionIntent.DraftBoonForPet(boon, target)) }) { Text("Draft ${boon.name}") }
            }
            Column {
                state.party.members.forEach { member ->
                    OutlinedButton(onClick = { onIntent(ExpeditionIntent.AssignBoonToPartyPet(member.pet.id, boon)) }) {
                        Text("Give to ${member.pet.displayName}")
                    }
                }
            }
        }
        else -> Unit
    }
    // Close is offered only outside free exploration and combat, so the interaction and draft
    // panels can be left from here.
    if (state.phase != ExpeditionPhase.DUNGEON_EXPLORING && state.phase != ExpeditionPhase.IN_COMBAT) {
        OutlinedButton(onClick = { onIntent(ExpeditionIntent.CloseInteractions) }) { Text("Close") }
    }
}

/** The floor as a grid; tap a tile to move there, or interact with the tile the party stands on. */
@Composable
private fun DungeonMap(floor: DungeonFloor, onIntent: (ExpeditionIntent) -> Unit) {
    // Rows run over y and columns over x, and tiles are looked up by an (x, y) pair; a pair with
    // no tile draws a plain square.
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        for (y in 0 until floor.height) {
            Row(horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                for (x in 0 until floor.width) {
                    val tile = floor.tiles[x to y]
                    // The party's square gets the bright colour even when no tile is stored at
                    // that position.
                    val here = floor.currentPos == (x to y)
                    // Semantics and the click handler are added only for existing tiles, so empty
                    // squares are neither announced nor tappable.
                    Box(
                        modifier = Modifier.size(28.dp)
                            .background(if (here) SideGames.borderBright else if (tile == null) SideGames.surface else SideGames.innerSurface)
                            .then(
                                if (tile == null) Modifier else Modifier
                                    .semantics { contentDescription = "Tile $x,$y" }
                                    .clickable { onIntent(ExpeditionIntent.MovePartyToTile(x, y)) },
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        if (tile != null) {
                            // Hidden tiles show "?"; revealed ones show the first character of
                            // their type's iconKey, or nothing when it is empty.
                            Text(if (tile.state == TileState.HIDDEN) "?" else tile.type.iconKey.take(1), color = SideGames.textLight)
                        }
                    }
                }
            }
        }
    }
    // Interact targets currentPos, taken apart from its pair; with no tile there, the label ends
    // in empty parentheses.
    val (x, y) = floor.currentPos
    OutlinedButton(onClick = { onIntent(ExpeditionIntent.InteractWithTile(x, y)) }) {
        Text("Interact here (${floor.currentTile?.type?.displayName ?: ""})")
    }
}
