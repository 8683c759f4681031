/*
 * Shows the cooking side game from a CookingState and sends every choice back as a CookingIntent.
 * The root collects state and forwards each ShowMessage text to the onMessage callback. It also
 * passes state.isCooking to RunFrameClock and hands each value that clock supplies to the view
 * model as a Tick. The content shows any notice and the last served meal, then either the active
 * pan panel or the pick lists for fish, ingredient and fuel, followed by the start button and the
 * active buffs.
 */
package com.ixralix.feature.sidegames.cooking.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.ixralix.feature.sidegames.running.ui.RunFrameClock
import com.ixralix.core.designsystem.theme.SideGames
import com.ixralix.feature.sidegames.cooking.CookingEffect
import com.ixralix.feature.sidegames.cooking.CookingIntent
import com.ixralix.feature.sidegames.cooking.CookingState
import com.ixralix.feature.sidegames.cooking.CookingViewModel
import com.ixralix.feature.sidegames.cooking.StockRow

/** The kitchen: collects [CookingState], forwards messages and ticks the pan while it is lit. */
@Composable
fun CookingScreenRoot(viewModel: CookingViewModel, onMessage: (String) -> Unit) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Keyed on the view model, so one collector runs per instance; messages leave the screen
    // through onMessage and are not drawn here.
    LaunchedEffect(viewModel) {
        viewModel.effect.collect { effect ->
            when (effect) {
                is CookingEffect.ShowMessage -> onMessage(effect.message)
            }
        }
    }
    // The flag is read from state on each recomposition, so whether this call site asks for ticks
    // follows isCooking.
    RunFrameClock(state.isCooking) { viewModel.processIntent(CookingIntent.Tick(it)) }
    CookingScreenContent(state = state, onIntent = viewModel::processIntent)
}

@Composable
fun CookingScreenContent(state: CookingState, onIntent: (CookingIntent) -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().background(SideGames.surface).verticalScroll(rememberScrollState()).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The best-record suffix is added only when recordLabel is not blank; with a blank label
        // and level 3, the line reads just "Cooking mastery 3".
        Text(
            "Cooking mastery ${state.masteryLevel}" +
                if (state.recordLabel.isBlank()) "" else "  ·  Best: ${state.recordLabel}",
            color = SideGames.textDim, fontSize = 11.sp,
        )
        // The notice and the served meal can both show at once, and each has its own dismiss
        // intent.
        state.notice?.let { notice ->
            Text(notice, color = SideGames.miss, fontSize = 12.sp)
            TextButton(onClick = { onIntent(CookingIntent.DismissNotice) }) { Text("OK") }
        }
        state.served?.let { served ->
            Text("Served: ${served.meal.label}", color = SideGames.cookingAccent, fontWeight = FontWeight.Bold)
            // Names the buffed stat when the buff landed; otherwise it shows a plain miss line.
            Text(
                if (served.buffLanded) "+${served.meal.statId.displayName} buff for your character" else "The buff did not land.",
                color = SideGames.textDim, fontSize = 12.sp,
            )
            if (served.newRecord) Text("NEW RECORD", color = SideGames.perfect, fontSize = 11.sp)
            TextButton(onClick = { onIntent(CookingIntent.DismissMeal) }) { Text("Dismiss") }
        }
        val pan = state.pan
        if (pan != null) {
            CookingPanPanel(
                pan = pan,
                isStoking = state.isStoking,
                cueWindowSeconds = state.cueWindowSeconds,
                lastEvent = state.lastEvent,
                onIntent = onIntent,
            )
            // While a pan exists, return@Column leaves the Column lambda, so the pick lists, the
            // start button and the buff list are not drawn under the panel.
            return@Column
        }
        Heading("FISH")
        if (state.pantry.isEmpty()) Text("The pantry is empty. Go fishing first.", color = SideGames.textDim, fontSize = 12.sp)
        // row.index is the pantry position sent in SelectFish and compared with selectedFishIndex;
        // fish not worth cooking stay tappable but dimmed, and a size of 42.9 shows as 42cm.
        state.pantry.forEach { row ->
            Choice(
                label = "${row.fish.rarity.displayName} ${row.fish.species.displayName}, ${row.fish.sizeCm.toInt()}cm",
                selected = state.selectedFishIndex == row.index,
                dim = !row.worthCooking,
                onClick = { onIntent(CookingIntent.SelectFish(row.index)) },
            )
        }
        Heading("PRODUCE OR HERB")
        state.ingredients.forEach { row ->
            StockChoice(row, state.selectedIngredient == row.resource) { onIntent(CookingIntent.SelectIngredient(row.resource)) }
        }
        Heading("FUEL")
        state.fuels.forEach { row ->
            StockChoice(row, state.selectedFuel == row.resource) { onIntent(CookingIntent.SelectFuel(row.resource)) }
        }
        state.blockedReason?.let { Text(it, color = SideGames.miss, fontSize = 11.sp) }
        // Enabled only when blockedReason is null, the same condition that hides the reason text
        // above it.
        Button(enabled = state.blockedReason == null, onClick = { onIntent(CookingIntent.StartCook) }) { Text("Start cooking") }
        Heading("ACTIVE BUFFS")
        // remainingSeconds gets state.nowEpochMs, so the countdown changes only when that state
        // value changes; toInt truncates, so 12.8 seconds shows as 12s.
        state.liveBuffs().forEach { buff ->
            Text("${buff.statId.displayName} +${buff.ratingBonus.toInt()}, ${buff.remainingSeconds(state.nowEpochMs).toInt()}s", color = SideGames.textDim, fontSize = 11.sp)
        }
        TextButton(onClick = { onIntent(CookingIntent.RefreshBuffs) }) { Text("Refresh buffs") }
    }
}

@Composable
private fun Heading(text: String) {
    Text(text, color = SideGames.textDim, fontSize = 10.sp, fontWeight = FontWeight.Bold)
}

@Composable
private fun StockChoice(row: StockRow, selected: Boolean, onClick: () -> Unit) {
    // With no buffedStat the label ends at the held amount; otherwise " · " and the stat name
    // follow.
    Choice(
        label = "${row.resource.label} (${row.held.format()})" + (row.buffedStat?.let { " · ${it.displayName}" } ?: ""),
        selected = selected,
        dim = false,
        onClick = onClick,
    )
}

@Composable
private fun Choice(label: String, selected: Boolean, dim: Boolean, onClick: () -> Unit) {
    // selected wins over dim, so a picked fish that is not worth cooking still shows in the accent
    // colour.
    val color: Color = when {
        selected -> SideGames.cookingAccent
        dim -> SideGames.textDim
        else -> SideGames.textLight
    }
    // The row spans the full width, and the padding comes after clickable, so the 6dp margin is
    // part of the touch area.
    Text(
        label,
        color = color,
        fontSize = 13.sp,
        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 6.dp),
    )
}
