/*
 * Draws the character roster screen from a RosterState and sends user actions back as RosterIntent
 * values. RosterScreenRoot collects the ViewModel's state and one-off effects and turns every
 * effect into a message string. RosterScreenContent is stateless: it shows a header, then either a
 * loading spinner or a lazy list of character rows with a create entry at the end. Rename and
 * create both read the one nameDraft held in state, and only the row whose id matches renamingId
 * edits it. Opening appearance is the one action that goes to a plain callback instead of an
 * intent.
 */
package com.ixralix.feature.character.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.ixralix.core.data.model.CharacterSummary
import com.ixralix.core.designsystem.icon.MmIcons
import com.ixralix.core.designsystem.theme.accentCrimson
import com.ixralix.core.designsystem.theme.darkBorder
import com.ixralix.core.designsystem.theme.darkSurface
import com.ixralix.core.designsystem.theme.primaryGold
import com.ixralix.core.designsystem.theme.textMuted
import com.ixralix.core.domain.sidegames.CharacterLocation
import com.ixralix.feature.character.RosterEffect
import com.ixralix.feature.character.RosterIntent
import com.ixralix.feature.character.RosterState
import com.ixralix.feature.character.RosterViewModel

/**
 * Route root: collects the ViewModel's state and one-off effects, then hands
 * plain values to [RosterScreenContent].
 *
 * Messages from the ViewModel's effects go to [onMessage].
 */
@Composable
fun RosterScreenRoot(
    viewModel: RosterViewModel,
    onOpenAppearance: () -> Unit = {},
    onMessage: (String) -> Unit,
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so state
    // emitted while the screen is in the background is not drawn until it returns.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // Keyed on the ViewModel, so collection restarts only when a different ViewModel instance
    // arrives.
    LaunchedEffect(viewModel) {
        // All three effect kinds end up as one string for onMessage; SwitchedTo is the only one
        // formatted here, from the character's name. The collect suspends until composition leaves
        // or the key changes.
        viewModel.effect.collect { effect ->
            when (effect) {
                is RosterEffect.ShowMessage -> onMessage(effect.text)
                is RosterEffect.ShowError -> onMessage(effect.message)
                is RosterEffect.SwitchedTo -> onMessage("Now playing ${effect.name}.")
            }
        }
    }

    // The method reference means every intent from the content tree reaches processIntent
    // unchanged.
    RosterScreenContent(state = state, onIntent = viewModel::processIntent, onOpenAppearance = onOpenAppearance)
}

/**
 * Stateless; user actions go back through [onIntent].
 */
@Composable
fun RosterScreenContent(state: RosterState, onIntent: (RosterIntent) -> Unit, onOpenAppearance: () -> Unit = {}) {
    // The column fills the screen, and 12 dp separates the header from the list or spinner below
    // it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        RosterHeader(state)

        // The header is drawn above the spinner even before the state is ready, so its counts come
        // from whatever the state holds at that moment.
        if (!state.isReady) {
            LoadingRoster()
        } else {
            // weight(1f) gives the list the height the header leaves, so the list scrolls inside
            // that space and does not push the column past the screen.
            LazyColumn(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Keying by id ties each row's composition state, such as text field focus, to the
                // character and not to its position. LazyColumn throws if two characters share an
                // id.
                items(
                    items = state.characters,
                    key = { it.id },
                ) { character ->
                    CharacterRow(
                        character = character,
                        isActive = character.id == state.activeCharacterId,
                        isSwitchingToThis = character.id == state.switchingToId,
                        isBusy = state.isBusy,
                        isRenaming = character.id == state.renamingId,
                        nameDraft = state.nameDraft,
                        onSelect = { onIntent(RosterIntent.SelectCharacter(character.id)) },
                        onStartRename = { onIntent(RosterIntent.StartRename(character.id)) },
                        onDraftChanged = { onIntent(RosterIntent.NameDraftChanged(it)) },
                        onConfirmRename = { onIntent(RosterIntent.ConfirmRename) },
                        onCancel = { onIntent(RosterIntent.CancelNameEntry) },
                        onOpenAppearance = onOpenAppearance,
                    )
                }
                // The create entry is the last item in the list, so it scrolls with the characters
                // and is not pinned to the bottom.
                item {
                    CreateRow(
                        state = state,
                        onStartCreate = { onIntent(RosterIntent.StartCreate) },
                        onDraftChanged = { onIntent(RosterIntent.NameDraftChanged(it)) },
                        onConfirm = { onIntent(RosterIntent.ConfirmCreate) },
                        onCancel = { onIntent(RosterIntent.CancelNameEntry) },
                    )
                }
            }
        }
    }
}

// region Composables

/** Shown until the roster state is ready. */
@Composable
private fun LoadingRoster() {
    // The Box fills the space left under the header and centers the spinner and caption in it.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            CircularProgressIndicator(color = primaryGold)
            Spacer(Modifier.size(12.dp))
            Text(text = "Loading your account…", color = textMuted, fontSize = 13.sp)
        }
    }
}

@Composable
private fun RosterHeader(state: RosterState) {
    // For example, with 3 characters and unlockedSlots of 2 the header reads "3 of 3 characters
    // unlocked"; with unlockedSlots of 5 it reads "3 of 5".
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        // Unlocked slots never show fewer than the characters already held.
        Text(
            text = "${state.characters.size} of ${state.unlockedSlots.coerceAtLeast(state.characters.size)} characters unlocked",
            color = textMuted,
            fontSize = 13.sp,
        )
        // Only one of the two lines is ever shown: the crimson read-only notice while locked,
        // otherwise the shared-currency note.
        if (state.isLocked) {
            Text(
                text = "Playing on another device — the roster is read-only here.",
                color = accentCrimson,
                fontSize = 12.sp,
            )
        } else {
            Text(
                text = "Gold, shards and crystals are shared across every character.",
                color = textMuted,
                fontSize = 12.sp,
            )
        }
    }
}

/**
 * One card per character. isActive sets the border, accent color and trailing dot. isRenaming
 * swaps the name block for a text field and swaps the actions to Save and Cancel. isBusy turns off
 * switching and the row actions, and isSwitchingToThis shows a spinner.
 */
@Composable
private fun CharacterRow(
    character: CharacterSummary,
    isActive: Boolean,
    isSwitchingToThis: Boolean,
    isBusy: Boolean,
    isRenaming: Boolean,
    nameDraft: String,
    onSelect: () -> Unit,
    onStartRename: () -> Unit,
    onDraftChanged: (String) -> Unit,
    onConfirmRename: () -> Unit,
    onCancel: () -> Unit,
    onOpenAppearance: () -> Unit,
) {
    // The same accent colors the border and the icon, so the active card is marked in gold and the
    // others use the border color.
    val accent: Color = if (isActive) primaryGold else darkBorder
    // clickable comes before padding, so the whole card including its padding is the tap target
    // for SelectCharacter. Tapping does nothing on the active card, while busy, or while renaming.
    Column(modifier = Modifier .fillMaxWidth() .background(darkSurface, RoundedCornerShape(12.dp)) .border(
                                width = if (isActive) 2.dp else 1.dp,
                                color = accent,
                                shape = RoundedCornerShape(12.dp),
                            ) .clickable(
                                enabled = !isActive && !isBusy && !isRenaming,
                                onClick = onSelect,
                            ) .padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {

        // The middle content takes weight(1f), so the trailing spinner or dot keeps its own width
        // at the right edge.
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            Icon(
                                imageVector = MmIcons.Person,
                                contentDescription = null,
                                modifier = Modifier.size(22.dp),
                                tint = accent,
                            )
            Spacer(Modifier.width(10.dp))

            // While renaming, the field shows the shared nameDraft, not character.name, so it
            // starts with whatever text the state placed in the draft.
            if (isRenaming) {
                NameField(
                                    value = nameDraft,
                                    placeholder = "Character name",
                                    onValueChange = onDraftChanged,
                                    onConfirm = onConfirmRename,
                                    modifier = Modifier.weight(1f),
                                )
            } else {
                Column(
                                    modifier = Modifier.weight(1f),
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.Start,
                                ) {
                    // A long name is cut to one line with an ellipsis and turns gold on the active
                    // character.
                    Text(
                                        text = character.name,
                                        color = if (isActive) primaryGold else Color.White,
                                        fontSize = 16.sp,
                                        fontWeight = FontWeight.SemiBold,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                    )
                    Text(
                                        text = "Level ${character.level} · Stage ${character.lifetimeMaxStage}",
                                        color = textMuted,
                                        fontSize = 12.sp,
                                    )
                    // The color follows location.holdsArena: muted when it is true, gold
                    // otherwise. The wording from locationLabel changes with isActive, for example
                    // "Working" or "Deployed" for a zone.
                    Text(
                                        text = locationLabel(character.location, isActive),
                                        color = if (character.location.holdsArena) textMuted else primaryGold,
                                        fontSize = 12.sp,
                                    )
                }
            }
            // Spinner while switching to this character; a dot marks the active one.
            if (isSwitchingToThis) {
                // If a row is both switching and active, the spinner wins and no dot is drawn.
                CircularProgressIndicator(
                                    modifier = Modifier.size(18.dp),
                                    color = primaryGold,
                                    strokeWidth = 2.dp,
                                )
            } else if (isActive) {
                Box(
                                    modifier = Modifier
                                        .size(8.dp)
                                        .background(primaryGold, CircleShape),
                                )
            }
        }

        // Row actions. Rename is disabled while busy. Tapping the row body is the way to switch.
        if (!isRenaming) {
            // When the row is active, Appearance sits next to Rename.
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
                RowAction(label = "Rename", enabled = !isBusy, onClick = onStartRename)
                // Appearance is offered only on the active character.
                if (isActive) {
                    RowAction(label = "Appearance", enabled = !isBusy, onClick = onOpenAppearance)
                }
            }
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
                // Save and Cancel stay enabled even while isBusy is true, and Save sends
                // ConfirmRename whatever the draft contains.
                RowAction(label = "Save", enabled = true, onClick = onConfirmRename)
                RowAction(label = "Cancel", enabled = true, onClick = onCancel, tint = textMuted)
            }
        }
    }
}

/**
 * The "new character" entry at the foot of the list, or a note on why no new
 * character can be made.
 */
@Composable
private fun CreateRow(
    state: RosterState,
    onStartCreate: () -> Unit,
    onDraftChanged: (String) -> Unit,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
) {
    // Full is checked before locked everywhere below, so a roster that is both full and
    // stage-locked shows "Roster full" and the cap message.
    val full = state.isRosterFull
    val locked = state.isStageLocked
    val blocked = full || locked
    // The entry opens the create field only when canCreate is true and creation is not already
    // open. Tapping it while the field is showing does not send StartCreate again.
    Column(modifier = Modifier .fillMaxWidth() .background(darkSurface.copy(alpha = 0.6f), RoundedCornerShape(12.dp)) .border(1.dp, darkBorder, RoundedCornerShape(12.dp)) .clickable(
                                enabled = state.canCreate && !state.isCreating,
                                onClick = onStartCreate,
                            ) .padding(14.dp), horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.spacedBy(8.dp)) {

        // The create field reads the same nameDraft as the rename field, so both entries edit one
        // shared draft.
        if (state.isCreating) {
            NameField(
                                value = state.nameDraft,
                                placeholder = "New character name",
                                onValueChange = onDraftChanged,
                                onConfirm = onConfirm,
                                modifier = Modifier.fillMaxWidth(),
                            )
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
                // Create is enabled only once the state offers a usableDraft. A non-null value is
                // the signal that the draft can be submitted.
                RowAction(
                                    label = "Create",
                                    enabled = state.usableDraft != null,
                                    onClick = onConfirm,
                                )
                RowAction(label = "Cancel", enabled = true, onClick = onCancel, tint = textMuted)
            }
        } else {
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                // When creation is blocked, the icon and title drop to the muted color, and the
                // entry's clickable stays off unless canCreate allows it.
                Icon(
                                    imageVector = MmIcons.Sparkle,
                                    contentDescription = null,
                                    modifier = Modifier.size(20.dp),
                                    tint = if (blocked) textMuted else primaryGold,
                                )
                Spacer(Modifier.width(10.dp))
                Text(
                                    text = if (full) {
                                        "Roster full"
                                    } else if (locked) {
                                        "Next character locked"
                                    } else {
                                        "New character"
                                    },
                                    color = if (blocked) textMuted else primaryGold,
                                    fontSize = 15.sp,
                                    fontWeight = FontWeight.SemiBold,
                                )
            }
            Text(
                text = if (full) {
                    "You have all ${state.characterCap}. Rename one to repurpose it."
                } else if (locked) {
                    // For example, with nextUnlockStage 50 and accountMaxStage 32 this reads
                    // "Unlocks at stage 50. Your furthest is 32."; with no next stage the generic
                    // arena hint is shown.
                    state.nextUnlockStage?.let { stage ->
                        "Unlocks at stage $stage. Your furthest is ${state.accountMaxStage}."
                    } ?: "Push further into the arena to unlock it."
                } else {
                    "Starts at level 1 and shares your account's currency."
                },
                color = textMuted,
                fontSize = 12.sp,
            )
        }
    }
}

/** Where a character is and what it is doing, in one line. */
private fun locationLabel(location: CharacterLocation, isActive: Boolean): String = when (location) {
    is CharacterLocation.Arena -> "In the arena"
    is CharacterLocation.Zone ->
        if (isActive) "Working ${location.zone.displayName}" else "Deployed · ${location.zone.displayName}"
    is CharacterLocation.SideGame ->
        if (isActive) "Playing ${location.activity.displayName}" else "Idle · ${location.activity.displayName}"
}

/**
 * The field is controlled: it shows only value, and each keystroke goes to onValueChange. Typed
 * text appears only after the state sends the new draft back. The Done key calls onConfirm
 * directly.
 */
@Composable
private fun NameField(
    value: String,
    placeholder: String,
    onValueChange: (String) -> Unit,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The transparent containers let the card's dark background show through, and the indicator
    // turns gold while focused.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        placeholder = { Text(text = placeholder, color = textMuted, fontSize = 14.sp) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = { onConfirm() }),
        colors = TextFieldDefaults.colors(
            focusedTextColor = Color.White,
            unfocusedTextColor = Color.White,
            focusedContainerColor = Color.Transparent,
            unfocusedContainerColor = Color.Transparent,
            cursorColor = primaryGold,
            focusedIndicatorColor = primaryGold,
            unfocusedIndicatorColor = darkBorder,
        ),
    )
}

/**
 * Text-button row action. Disabled actions render muted.
 */
@Composable
private fun RowAction(label: String, enabled: Boolean, onClick: () -> Unit, tint: Color = primaryGold) {
    // Only the text's own bounds are tappable. A disabled action ignores its tint and is drawn
    // muted.
    Text(
        modifier = Modifier.clickable(enabled = enabled) { onClick() },
        text = label,
        color = if (enabled) tint else textMuted,
        fontSize = 13.sp,
        fontWeight = FontWeight.Medium,
    )
}
