/*
 * Builds the character-creator screen in Jetpack Compose. CharacterScreenRoot collects the view
 * model's state and forwards its one-shot effects to onMessage. CharacterScreenContent loads the
 * LPC manifest off the main thread and shows a placeholder until the manifest arrives. It then
 * stacks the animated preview, the preview controls, the save bar, the category tabs, and the part
 * and colour pickers for the active tab. No control changes state itself: each one sends a
 * CharacterIntent through onIntent and redraws from the next CharacterState.
 */
package com.ixralix.feature.character.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ixralix.core.graphics.lpc.LpcAnimatedCharacter
import com.ixralix.core.graphics.lpc.LpcAssets
import com.ixralix.core.graphics.lpc.LpcFacing
import com.ixralix.core.graphics.lpc.LpcManifest
import com.ixralix.core.graphics.lpc.rememberLpcAssets
import com.ixralix.core.designsystem.theme.darkSurface
import com.ixralix.core.designsystem.theme.primaryGold
import com.ixralix.feature.character.CharacterEffect
import com.ixralix.feature.character.CharacterIntent
import com.ixralix.feature.character.CharacterPreviewAnimation
import com.ixralix.feature.character.CharacterPreviewFacing
import com.ixralix.feature.character.CharacterState
import com.ixralix.feature.character.CharacterViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Screen colours; Panel and Accent come from the shared theme.
private val Ink = Color(0xFFE8E8F0)
private val InkDim = Color(0xFF8A8AA0)
private val Panel = darkSurface
private val PanelDeep = Color(0xFF12121A)
private val Accent = primaryGold
private val AccentSoft = Color(0xFF3A3A4A)

@Composable
fun CharacterScreenRoot(viewModel: CharacterViewModel, onMessage: (String) -> Unit) {
  // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so the
  // screen recomposes only while it is visible.
  val state by viewModel.uiState.collectAsStateWithLifecycle()
  // Keyed on viewModel, so the effect collector restarts only when a different view model is
  // passed. Effects are handled here as events rather than as part of the rendered state.
  LaunchedEffect(viewModel) {
    viewModel.effect.collect { effect ->
      when (effect) {
        is CharacterEffect.ShowToast -> onMessage(effect.message)
      }
    }
  }
  // The method reference sends every intent from the content tree straight to the view model.
  CharacterScreenContent(state = state, onIntent = viewModel::processIntent)
}

@Composable
fun CharacterScreenContent(
  state: CharacterState,
  onIntent: (CharacterIntent) -> Unit,
  assets: LpcAssets = rememberLpcAssets(),
) {
  // manifest stays null until assets.manifest() returns on Dispatchers.Default. A new assets
  // instance restarts the load, and null selects the loading placeholder below.
  val manifest by produceState<LpcManifest?>(initialValue = null, assets) {
    value = withContext(Dispatchers.Default) { assets.manifest() }
  }

  Column(
    modifier = Modifier
      .fillMaxSize()
      .background(PanelDeep)
      .verticalScroll(rememberScrollState())
      .padding(14.dp),
  ) {
    val charName = state.characterName
    Text(
      text = if (charName.isBlank()) "CHARACTER CREATOR" else "CHARACTER CREATOR · ${charName.uppercase()}",
      color = Accent,
      size = 13.sp,
      weight = FontWeight.Black,
      spacing = 1.6.sp,
    )
    Spacer(Modifier.height(10.dp))

    // The delegated manifest is copied into a local val so the null check smart-casts m for the
    // branch below.
    val m = manifest
    if (m == null) {
      Box(
        modifier = Modifier
          .fillMaxWidth()
          .height(260.dp),
        contentAlignment = Alignment.Center,
      ) {
        Text("Loading parts…", InkDim, 12.sp)
      }
    } else {
      // The preview box uses the same 260.dp height as the loading placeholder, so the content
      // below keeps its position once the manifest arrives.
      Preview(state, onIntent = onIntent)
      Spacer(Modifier.height(12.dp))
      PreviewControls(state, onIntent)
      Spacer(Modifier.height(14.dp))
      SaveBar(state, onIntent)
      Spacer(Modifier.height(14.dp))

      // Tabs = the categories actually present in this sheet, in sheet layer order.
      val categories = m.layerOrder.filter { (m.category(it)?.items?.size ?: 0) > 0 }
      // Core slots float to the front; tabs the chosen head doesn't allow are dropped.
      val headId = state.draft.part("heads")
      val coreFirst = listOf("bodies", "heads", "hair", "tops", "legs", "shoes")
      // Example: if categories is [hair, bodies, hats], the core filter gives [bodies, hair], so
      // ordered is [bodies, hair, hair, bodies, hats]. distinct keeps first occurrences and yields
      // [bodies, hair, hats].
      val ordered = coreFirst.filter { it in categories } + categories
      val tabs = ordered.distinct().filter { m.categoryAllowed(it, headId) }
      // A stored category is used only while it is still a tab, for example until a head change
      // disallows it. Otherwise the first tab is used. With no tabs, active is null and neither
      // picker is shown.
      val active = state.activeCategory?.takeIf { it in tabs } ?: tabs.firstOrNull()

      CategoryTabs(tabs, active, onIntent)
      Spacer(Modifier.height(12.dp))
      if (active != null) {
        PartPicker(m, active, state, onIntent)
        Spacer(Modifier.height(12.dp))
        ColorPicker(m, active, state, onIntent)
      }
    }
  }
}

/** Large animated preview of the current draft. */
@Composable
private fun Preview(state: CharacterState, onIntent: (CharacterIntent) -> Unit) {
  Box(
    modifier = Modifier
      .fillMaxWidth()
      .height(260.dp)
      .background(Panel, RoundedCornerShape(12.dp))
      .border(2.dp, Accent.copy(alpha = 0.55f), RoundedCornerShape(12.dp)),
    contentAlignment = Alignment.Center,
  ) {
    // LpcFacing.entries.first throws NoSuchElementException if no LpcFacing has the row of the
    // selected preview facing.
    LpcAnimatedCharacter(
      parts = state.draft.parts,
      colors = state.draft.colors,
      modifier = Modifier.fillMaxWidth().height(230.dp),
      animation = state.previewAnimation.animation,
      facing = LpcFacing.entries.first { it.row == state.previewFacing.row },
      playing = state.isAnimating,
    )
  }
}

@Composable
private fun PreviewControls(state: CharacterState, onIntent: (CharacterIntent) -> Unit) {
  LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
    items(CharacterPreviewAnimation.entries) { anim ->
      Chip(anim.displayName, selected = state.previewAnimation == anim, onClick = { onIntent(CharacterIntent.SelectAnimation(anim)) })
    }
  }
  Spacer(Modifier.height(6.dp))
  LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
    items(CharacterPreviewFacing.entries) { facing ->
      Chip(facing.displayName, selected = state.previewFacing == facing, onClick = { onIntent(CharacterIntent.SelectFacing(facing)) })
    }
    // The play/pause chip is never shown as selected. Its label reflects isAnimating, and each tap
    // sends ToggleAnimation.
    item {
      Chip(
        label = if (state.isAnimating) "Pause" else "Play",
        selected = false,
        onClick = { onIntent(CharacterIntent.ToggleAnimation) },
      )
    }
  }
}

@Composable
private fun SaveBar(state: CharacterState, onIntent: (CharacterIntent) -> Unit) {
  Row(
    modifier = Modifier.fillMaxWidth(),
    horizontalArrangement = Arrangement.spacedBy(8.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // With no unsaved changes, the save chip reads "Saved" and is disabled, and the Revert chip is
    // not shown.
    val saveLabel = if (state.hasUnsavedChanges) "Save changes" else "Saved"
    Chip(
      label = saveLabel,
      selected = state.hasUnsavedChanges,
      enabled = state.hasUnsavedChanges,
      onClick = remember(onIntent) { { onIntent(CharacterIntent.Save) } },
    )
    if (state.hasUnsavedChanges) {
      Chip(label = "Revert", selected = false, onClick = remember(onIntent) { { onIntent(CharacterIntent.Revert) } })
    }
  }
}

@Composable
private fun CategoryTabs(categories: List<String>, active: String?, onIntent: (CharacterIntent) -> Unit) {
  LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
    items(categories) { category ->
      Chip(
        category.replaceFirstChar { it.uppercase() },
        selected = category == active,
        onClick = { onIntent(CharacterIntent.SelectCategory(category)) },
      )
    }
  }
}

@Composable
private fun PartPicker(
  manifest: LpcManifest,
  category: String,
  state: CharacterState,
  onIntent: (CharacterIntent) -> Unit,
) {
  // Variant keys are sorted alphabetically. A category missing from the manifest gives an empty
  // list, leaving at most the None chip.
  val items = manifest.category(category)?.items?.keys?.sorted().orEmpty()
  val selected = state.draft.part(category)
  // bodies and heads get no None chip, so they can only switch between variants. Other categories
  // can be cleared with SelectPart(category, null), which also marks None as selected.
  val noneable = category != "bodies" && category != "heads"
  Text("PART", Ink, 11.sp, FontWeight.Bold)
  Spacer(Modifier.height(4.dp))
  LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
    if (noneable) {
      item { Chip("None", selected = selected == null, onClick = { onIntent(CharacterIntent.SelectPart(category, null)) }) }
    }
    items(items) { variant ->
      Chip(
        label = variant.replace('_', ' ').replaceFirstChar { it.uppercase() },
        selected = variant == selected,
        onClick = { onIntent(CharacterIntent.SelectPart(category, variant)) },
      )
    }
  }
}

@Composable
private fun ColorPicker(
  manifest: LpcManifest,
  category: String,
  state: CharacterState,
  onIntent: (CharacterIntent) -> Unit,
) {
  // The whole colour section is skipped when the category has no material, when the material has
  // no palette, or when the palette is empty.
  val material = manifest.category(category)?.material ?: return
  // Ramps are ordered by name so the swatch order is stable across recompositions.
  val ramps = manifest.palettes[material]?.entries?.sortedBy { it.key } ?: return
  if (ramps.isEmpty()) return
  val current = state.draft.color(category)
  Text("COLOUR", Ink, 11.sp, FontWeight.Bold)
  Spacer(Modifier.height(4.dp))
  LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
    items(ramps) { (name, ramp) ->
      // First ramp entry is a hex colour used as the swatch.
      val sample = ramp.firstOrNull()?.removePrefix("#")?.toLongOrNull(16) ?: return@items
      // Only the low 24 bits are used, and alpha defaults to opaque. Example: "#FF8000" parses to
      // 0xFF8000, giving red 1.0, green 128/255 ≈ 0.502 and blue 0. A ramp that is empty or has an
      // unparseable first entry draws nothing, through return@items.
      val swatch = Color(
        red = ((sample shr 16) and 0xFFL) / 255f,
        green = ((sample shr 8) and 0xFFL) / 255f,
        blue = (sample and 0xFFL) / 255f,
      )
      // The whole column, swatch and label together, is the tap target, and it sends the ramp name
      // as the chosen colour.
      Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier.clickable { onIntent(CharacterIntent.SelectColor(category, name)) },
      ) {
        // The current colour gets a 2.dp accent ring. Every other swatch gets a 1.dp muted ring.
        Box(
          modifier = Modifier
            .size(30.dp)
            .clip(CircleShape)
            .background(swatch)
            .border(
              width = if (name == current) 2.dp else 1.dp,
              color = if (name == current) Accent else AccentSoft,
              shape = CircleShape,
            ),
        )
        Text(name, InkDim, 9.sp)
      }
    }
  }
}

@Composable
private fun Chip(
  label: String,
  selected: Boolean,
  onClick: () -> Unit,
  enabled: Boolean = true,
) {
  // selected controls only the styling. enabled controls only whether the chip takes clicks, and
  // it dims the label.
  val bg = if (selected) Accent.copy(alpha = 0.22f) else Panel
  val border = if (selected) Accent else AccentSoft
  Box(
    modifier = Modifier
      .clip(RoundedCornerShape(8.dp))
      .background(bg)
      .border(1.dp, border, RoundedCornerShape(8.dp))
      .clickable(enabled = enabled) { onClick() }
      .padding(horizontal = 10.dp, vertical = 6.dp),
  ) {
    Text(
      text = label,
      color = if (!enabled) InkDim else if (selected) Accent else Ink,
      size = 11.sp,
      weight = if (selected) FontWeight.Bold else FontWeight.Normal,
    )
  }
}

/**
 * The file-private Text helper gathers the screen's text styling in one place. Unqualified Text
 * calls in this file resolve to it, so it reaches the Material 3 version by its fully qualified
 * name, which avoids calling itself.
 */
@Composable
private fun Text(
  text: String,
  color: Color,
  size: TextUnit,
  weight: FontWeight = FontWeight.Normal,
  spacing: TextUnit = 0.sp,
  modifier: Modifier = Modifier,
) {
  androidx.compose.material3.Text(
    text = text,
    modifier = modifier,
    color = color,
    fontSize = size,
    fontWeight = weight,
    letterSpacing = spacing,
  )
}
