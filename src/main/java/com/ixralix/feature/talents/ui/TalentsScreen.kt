/*
 * Draws the talent star map as one Compose canvas and layers HUD chips, buttons, an inspect card
 * and a stats modal over it, with the talent-tree slot as an optional full-screen overlay.
 * TalentsScreenRoot collects the view model's state and one-off messages and passes the state to
 * TalentsScreenContent. TalentsScreenContent projects each star from world space through an
 * animated black-hole position, an animated expansion factor, the camera offset and a size-based
 * pixel scale, and reuses that same projection for drawing and tap hit-testing. User actions go
 * back out only as TalentsIntent values through onIntent, so every game change round-trips through
 * the view model before the screen shows it.
 */
package com.ixralix.feature.talents.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ixralix.core.designsystem.audio.GameAudio
import com.ixralix.core.designsystem.theme.accentOrange
import com.ixralix.core.designsystem.theme.accentPink
import com.ixralix.core.designsystem.theme.darkBorder
import com.ixralix.core.designsystem.theme.darkSurface
import com.ixralix.core.designsystem.theme.primaryGold
import com.ixralix.core.designsystem.theme.spaceBlack
import com.ixralix.core.designsystem.theme.starBlue
import com.ixralix.core.designsystem.theme.starGreen
import com.ixralix.core.designsystem.theme.starOrange
import com.ixralix.core.designsystem.theme.starPrismatic
import com.ixralix.core.designsystem.theme.starPurple
import com.ixralix.core.designsystem.theme.starWhite
import com.ixralix.core.designsystem.theme.starYellow
import com.ixralix.core.designsystem.theme.textMuted
import com.ixralix.core.domain.engine.TalentUniverseEngine
import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.StarTier
import com.ixralix.core.domain.model.TalentNode
import com.ixralix.core.domain.model.Vec2
import com.ixralix.feature.talents.TalentsIntent
import com.ixralix.feature.talents.TalentsState
import com.ixralix.feature.talents.TalentsViewModel
import kotlin.math.min
import kotlin.math.sin

/**
 * The map-style Skill tree. The black hole is always drawn at the screen
 * center; the stars of the field are laid out around it.
 *
 * Camera model: the black hole's world position is animated toward its target,
 * and the universe is scaled by the animated expansion around it. Dragging pans
 * the camera, tapping inspects the nearest star.
 */
@Composable
fun TalentsScreenRoot(
    viewModel: TalentsViewModel,
    modifier: Modifier = Modifier,
    talentTree: @Composable () -> Unit = {},
) {
    // Lifecycle-aware collection stops gathering updates while the screen is below STARTED, and
    // the last collected state keeps rendering.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Holds the latest text passed to the collector lambda below; nothing in this file clears it,
    // so a message stays on screen until another one replaces it.
    var message by remember { mutableStateOf<String?>(null) }
    // Only this composable holds the overlay flag, not the view model, so it resets to the star
    // map whenever this composable leaves composition.
    var showTree by remember { mutableStateOf(false) }
    LaunchedEffect(viewModel) {
        // The collection is keyed on the view model, so it restarts only if a different view model
        // instance is passed in.
        viewModel.effect.collect(TalentsEffectCollector { message = it })
    }
    Box(modifier = modifier.fillMaxSize()) {
        // Box children draw in declaration order, so the tree overlay, the message and the toggle
        // label all sit above the map. The overlay's empty tap detector consumes taps, so they
        // never reach the star canvas underneath.
        TalentsScreenContent(state = state, onIntent = viewModel::processIntent)
        // The talent tree and stances open over the star map.
        if (showTree) Box(
            Modifier.fillMaxSize().background(spaceBlack)
                .pointerInput(Unit) { detectTapGestures { } }
                .padding(top = 96.dp),
        ) { talentTree() }
        // Declared after the overlay, so a message stays visible even while the talent tree is
        // open.
        message?.let {
            Text(it, color = primaryGold, modifier = Modifier.align(Alignment.TopCenter).padding(top = 40.dp))
        }
        // The label names the view a tap switches to, not the view currently shown.
        Text(
            text = if (showTree) "STAR MAP" else "TALENT TREE",
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(top = 68.dp, start = 12.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(darkSurface)
                .border(1.dp, darkBorder, RoundedCornerShape(6.dp))
                .clickable { showTree = !showTree }
                .padding(horizontal = 8.dp, vertical = 5.dp),
            color = textMuted,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

@Composable
fun TalentsScreenContent(
    state: TalentsState,
    onIntent: (TalentsIntent) -> Unit,
    modifier: Modifier = Modifier,
) {
    val field = state.field
    // Captured here because the tap handler and the draw block run outside composition and still
    // need dp-to-px conversion.
    val density = LocalDensity.current

    // Animated black-hole position.
    val targetBh = field?.let { TalentUniverseEngine.blackHoleCoord(it, state.talentState) } ?: Vec2.ORIGIN
    // The Animatables are seeded once with the first target and are never recreated. Later target
    // changes only animate them, which lets the camera glide over 650 ms instead of jumping.
    val bhX = remember { Animatable(targetBh.x.toFloat()) }
    val bhY = remember { Animatable(targetBh.y.toFloat()) }
    val expansion = remember { Animatable(state.talentState.expansion.toFloat()) }
    // Keyed on the whole target vector, so this x animation restarts whenever either coordinate
    // changes. The y effect below restarts only when y itself changes.
    LaunchedEffect(targetBh) {
        bhX.animateTo(targetBh.x.toFloat(), tween(650))
    }
    LaunchedEffect(targetBh.y) {
        bhY.animateTo(targetBh.y.toFloat(), tween(650))
    }
    // Expansion animates on the same 650 ms tween as the position, so zoom and pan arrive
    // together.
    LaunchedEffect(state.talentState.expansion) {
        expansion.animateTo(state.talentState.expansion.toFloat(), tween(650))
    }

    // Continuous twinkle clock (nanos → seconds).
    var timeSeconds by remember { mutableFloatStateOf(0f) }
    // Runs for as long as this composable stays composed and is cancelled when it leaves. Every
    // frame writes timeSeconds, which invalidates the canvas and keeps the twinkle animating even
    // when the state does not change.
    LaunchedEffect(Unit) {
        val start = System.nanoTime()
        while (true) {
            withFrameNanos { timeSeconds = (it - start) / 1e9f }
        }
    }

    // Starts at 1×1 rather than zero, so scalePx is never zero before the first draw, and the drag
    // handler's division by scalePx stays finite.
    var canvasSize by remember { mutableStateOf(Offset(1f, 1f)) }
    // The shorter canvas side spans 572 world units. For example, a 1080×2400 px canvas gives 1080
    // / 572 ≈ 1.89 px per unit.
    val scalePx = min(canvasSize.x, canvasSize.y) / 572f

    // Screen position of a node under the current camera.
    fun screenPos(node: TalentNode): Offset {
        // The expansion scales offsets around the black hole, and the camera offset is added after
        // that scaling, so panning is not magnified by expansion. For example, base (100, 50),
        // black hole (80, 50), expansion 1.5 and camera (0, 0) give sx = 30 and sy = 0.
        val sx = (node.baseCoord.x - bhX.value) * expansion.value + state.cameraOffset.x
        val sy = (node.baseCoord.y - bhY.value) * expansion.value + state.cameraOffset.y
        // Continuing the example with scalePx 2 on a 1000×2000 canvas, the star lands at (500 +
        // 60, 1000 + 0) = (560, 1000).
        return Offset(
            x = canvasSize.x / 2f + (sx * scalePx).toFloat(),
            y = canvasSize.y / 2f + (sy * scalePx).toFloat(),
        )
    }

    Box(modifier = modifier.fillMaxSize().background(spaceBlack)) {
        // ── The single FOV canvas ──────────────────────────────────────────
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                // Drag pans the camera.
                .pointerInput(scalePx) {
                    // Pixel deltas are divided only by scalePx, because the camera offset is added
                    // after expansion in screenPos. As a result, the stars move exactly with the
                    // finger at any zoom.
                    detectDragGestures { change, dragAmount ->
                        change.consume()
                        onIntent(
                            TalentsIntent.PanCamera(
                                (dragAmount.x / scalePx).toDouble(),
                                (dragAmount.y / scalePx).toDouble(),
                            ),
                        )
                    }
                }
                // Tap → nearest tappable star within a fat-finger radius, where the camera now puts it.
                .pointerInput(field, scalePx, state.cameraOffset, state.talentState.acquiredNodeIds) {
                    // Keys restart the detector when the field, scale, camera or acquired set
                    // change, so the lambda never tests stale captured values. The black-hole
                    // position and expansion are read live from the Animatables at tap time.
                    detectTapGestures { tap ->
                        val f = field ?: return@detectTapGestures
                        // At density 3, the 26 dp hit radius is 78 px.
                        val hitRadiusPx = with(density) { 26.dp.toPx() }
                        // Acquired stars are skipped because they are not drawn. A null node list,
                        // or no candidate within the radius, makes the tap do nothing.
                        f.nodes
                            ?.filter { it.id !in state.talentState.acquiredNodeIds }
                            ?.minByOrNull { (screenPos(it) - tap).getDistance() }
                            ?.takeIf { (screenPos(it) - tap).getDistance() < hitRadiusPx }
                            ?.let { onIntent(TalentsIntent.InspectNode(it.id)) }
                    }
                },
        ) {
            // Writing state during draw updates the size that screenPos and scalePx read on the
            // next frame. Until then the canvas draws with the 1×1 placeholder scale.
            canvasSize = Offset(size.width, size.height)
            val center = Offset(size.width / 2f, size.height / 2f)

            // Event-horizon ring at the CENTER — the UI's FOV edge.
            val horizonRadius = 220f * scalePx
            // The horizon radius scales with scalePx, so it is always 220 world units on screen.
            // Stars more than 40 px outside the canvas are culled, so their halos can still bleed
            // in from just off the edge.
            field?.nodes?.forEach { node ->
                if (node.id in state.talentState.acquiredNodeIds) return@forEach // consumed stars are gone
                val p = screenPos(node)
                val margin = 40f
                if (p.x < -margin || p.y < -margin || p.x > size.width + margin ||
                    p.y > size.height + margin
                ) return@forEach // off-screen — not drawn
                // Tier sets the color, and the tier's dp radius times the density gives the core
                // radius in px.
                val base = node.tier.composeColor()
                val baseRadius = node.tier.starRadiusDp() * density.density
                // Twinkle: each star on its own phase.
                val twinkle = 0.75f + 0.25f * sin(timeSeconds * 2.2f + node.id.hashCode() % 7)
                // Gentle fade past the horizon (no fade inside it).
                val distFromCenter = (p - center).getDistance()
                // Beyond the horizon, alpha falls linearly and is floored at 0.18. For example,
                // with a horizon of 440 px, a star 640 px from center gets 1 − 200 / 968 ≈ 0.79.
                val fade = if (distFromCenter <= horizonRadius) 1f else {
                    (1f - (distFromCenter - horizonRadius) / (horizonRadius * 2.2f)).coerceIn(0.18f, 1f)
                }
                // The twinkle term ranges over 0.5–1.0. Its hash-based phase offset can be
                // anywhere from −6 to 6, because Kotlin % keeps the sign of a negative hash.
                val alpha = twinkle * fade
                // Reachable stars get a brighter halo (0.35 versus 0.15 of alpha), which is the
                // only visual cue for reach on the map itself.
                val reachable = node.id in state.reachableIds
                // Soft glow halo + solid core.
                drawCircle(base.copy(alpha = alpha * if (reachable) 0.35f else 0.15f), radius = baseRadius * 2.6f, center = p)
                // The core is drawn after the halo, so the halo's 2.6× circle sits behind it.
                drawCircle(base.copy(alpha = alpha), radius = baseRadius, center = p)
                // The inspect ring is stroked at 3.4× the core radius. For a PRISMATIC star at
                // density 3, that is 8 × 3 × 3.4 ≈ 82 px.
                if (node.id == state.inspectedNodeId) {
                    drawCircle(
                        color = Color.White.copy(alpha = 0.9f),
                        radius = baseRadius * 3.4f,
                        center = p,
                        style = Stroke(width = 2f * density.density),
                    )
                }
            }

            // The horizon ring itself — the FOV boundary, as a gold outline.
            drawCircle(
                color = primaryGold.copy(alpha = 0.35f),
                radius = horizonRadius,
                center = center,
                style = Stroke(width = 1.5f * density.density),
            )

            // The black hole: accretion glow + event horizon, ALWAYS centered.
            drawCircle(accentOrange.copy(alpha = 0.30f), radius = density.density * 15f, center = center)
            // The black hole is drawn after the stars and the ring, at the fixed canvas center, so
            // it covers any star that projects onto the middle of the screen.
            drawCircle(accentOrange.copy(alpha = 0.85f), radius = density.density * 9f, center = center)
            drawCircle(Color.Black, radius = density.density * 7f, center = center)
        }

        // ── Top HUD ────────────────────────────────────────────────────────
        Row(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(start = 64.dp, top = 10.dp, end = 64.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The HUD reads state directly, so the figures change immediately, while the map
            // catches up over the 650 ms animations.
            HudChip("STARS ${state.talentState.pointsSpent}")
            // The expansion is formatted to two decimals with the default locale, so 1.5 shows as
            // "1.50x".
            HudChip("EXPANSION ${"%.2f".format(state.talentState.expansion)}x")
            // The count comes from the state's reachable set, including nodes that are off-screen
            // or culled.
            HudChip("IN REACH ${state.reachableIds.size}")
        }
        // RECENTER pinned top-right.
        Text(
            text = "RECENTER",
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 68.dp, end = 12.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(darkSurface)
                .border(1.dp, darkBorder, RoundedCornerShape(6.dp))
                .clickable {
                    // The click sound plays before the intent is sent, whether or not the camera
                    // actually moves.
                    GameAudio.playClick()
                    onIntent(TalentsIntent.RecenterCamera)
                }
                .padding(horizontal = 8.dp, vertical = 5.dp),
            color = textMuted,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
        )
        // Universe TRACKER toggle.
        Text(
            text = "TRACKER",
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 98.dp, end = 12.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(darkSurface)
                .border(1.dp, starPrismatic, RoundedCornerShape(6.dp))
                .clickable {
                    GameAudio.playClick()
                    // The same intent opens and closes the modal. Its ✕ button sends it again.
                    onIntent(TalentsIntent.ToggleTracker)
                }
                .padding(horizontal = 8.dp, vertical = 5.dp),
            color = starPrismatic,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
        )

        // Horizon warning + BIG BANG gate: shown when stranded at the horizon
        // with no star inspected; the Big Bang button appears when allowed.
        if (state.atHorizon && state.inspectedNodeId == null) {
            // Hidden while a star is inspected, so this panel and the bottom inspect card never
            // appear together.
            Column(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 120.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = "⭑ STRANDED — the universe has outrun your reach.",
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(darkSurface)
                        .border(1.dp, starPrismatic, RoundedCornerShape(8.dp))
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    color = starPrismatic,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.height(8.dp))
                // The view model decides eligibility. Without it, only the hint text shows and no
                // Big Bang intent can be sent from here.
                if (state.canBigBang) {
                    Text(
                        text = "✸  GENERATE BIG BANG  ·  spend 1 skill point",
                        modifier = Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .background(Brush.horizontalGradient(listOf(Color(0xFF7C3AED), accentPink)))
                            .clickable {
                                GameAudio.playClick()
                                // This button is the only place in the file that sends the Big
                                // Bang intent.
                                onIntent(TalentsIntent.GenerateBigBang)
                            }
                            .padding(horizontal = 16.dp, vertical = 10.dp),
                        color = Color.White,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Black,
                    )
                } else {
                    Text(
                        text = "Clear more stages to power a Big Bang.",
                        color = textMuted,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }

        // ── Inspect card at the bottom ─────────────────────────────────────
        val inspected = state.inspectedNodeId?.let { field?.node(it) }
        // The card appears only when the inspected id resolves to a node in the current field. A
        // null field, or an id missing from it, hides the card.
        if (inspected != null) {
            val reachable = inspected.id in state.reachableIds
            // zIndex 2 keeps the card above the stranded panel, and the tracker modal's zIndex 3
            // keeps the modal above the card.
            InspectCard(
                node = inspected,
                reachable = reachable,
                onConfirm = {
                    GameAudio.playClick()
                    onIntent(TalentsIntent.ConfirmSelect(inspected.id))
                },
                onDismiss = { onIntent(TalentsIntent.DismissInspect) },
                modifier = Modifier.align(Alignment.BottomCenter).zIndex(2f),
            )
        }

        // Universe TRACKER modal — the universe's accumulated stat grants.
        if (state.showTracker) {
            // The modal only displays values from state. Closing it sends the same toggle intent
            // as the TRACKER button.
            UniverseTrackerModal(
                grants = state.universeGrants,
                universeCount = state.universeCount,
                pointsSpent = state.talentState.pointsSpent,
                onDismiss = { onIntent(TalentsIntent.ToggleTracker) },
                modifier = Modifier.align(Alignment.Center).zIndex(3f),
            )
        }
    }
}

/**
 * Lists the accumulated stat grants with nonzero totals, largest first, in a scroll area capped at
 * 320 dp, or a hint when there are none. The header ✕ calls onDismiss.
 */
@Composable
private fun UniverseTrackerModal(
    grants: Map<GameStatId, Double>,
    universeCount: Int,
    pointsSpent: Int,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxWidth(0.86f)
            .clip(RoundedCornerShape(12.dp))
            .background(darkSurface)
            .border(1.5.dp, starPrismatic, RoundedCornerShape(12.dp))
            .padding(14.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("UNIVERSE STATS", color = starPrismatic, fontSize = 13.sp, fontWeight = FontWeight.Black)
            Text(
                text = "✕",
                color = textMuted,
                fontSize = 16.sp,
                modifier = Modifier.clip(RoundedCornerShape(4.dp)).clickable { onDismiss() }.padding(4.dp),
            )
        }
        Text(
            text = "${universeCount} universe(s)  ·  $pointsSpent stars taken",
            color = textMuted,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(8.dp))
        // Zero totals are dropped and the rest are sorted descending. For example, {A: 50, B: 0,
        // C: 1200} becomes rows C then A.
        val rows = grants.entries.filter { it.value != 0.0 }.sortedByDescending { it.value }
        // Also shown when every grant is exactly 0.0, not only when the map is empty.
        if (rows.isEmpty()) {
            Text("No stars taken yet — pick some to build your cosmos.", color = textMuted, fontSize = 11.sp)
        } else {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 320.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(3.dp),
            ) {
                rows.forEach { (stat, total) ->
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                        Text(stat.displayName, color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                        // The total is rounded to a whole number with default-locale grouping, so
                        // 1234.6 shows as "+1,235" in an English locale.
                        Text(
                            "+" + String.format("%,.0f", total),
                            color = starPrismatic,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Black,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Styled to match the RECENTER and TALENT TREE labels, but without a click handler.
 */
@Composable
private fun HudChip(text: String) {
    Text(
        text = text,
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .background(darkSurface)
            .border(1.dp, darkBorder, RoundedCornerShape(6.dp))
            .padding(horizontal = 8.dp, vertical = 5.dp),
        color = textMuted,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
    )
}

/**
 * Shows a node's tier, its stat grants or effect id, and a consume button that is enabled only
 * when the node is reachable. The card border takes the tier color.
 */
@Composable
private fun InspectCard(
    node: TalentNode,
    reachable: Boolean,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(12.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(darkSurface)
            .border(1.dp, node.tier.composeColor(), RoundedCornerShape(10.dp))
            .padding(14.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(modifier = Modifier.size(12.dp).clip(CircleShape).background(node.tier.composeColor()))
                Spacer(Modifier.size(8.dp))
                Text(
                    node.tier.displayName.uppercase(),
                    color = node.tier.composeColor(),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            Text(
                text = "✕",
                color = textMuted,
                fontSize = 14.sp,
                modifier = Modifier.clickable { onDismiss() }.padding(4.dp),
            )
        }
        Spacer(Modifier.height(6.dp))
        if (node.statGrant.isNotEmpty()) {
            // value.toInt() truncates toward zero, so a grant of 2.9 shows as "+2", unlike the
            // tracker's rounding.
            node.statGrant.forEach { (stat, value) ->
                Text("+${value.toInt()} ${stat.displayName}", color = Color.White, fontSize = 12.sp)
            }
        } else {
            // Nodes with no stat grant fall back to their effect id, or to "?" when the id is
            // null.
            Text(
                "Effect: ${node.effectId ?: "?"} (content coming — placeholder star)",
                color = textMuted,
                fontSize = 11.sp,
            )
        }
        Spacer(Modifier.height(10.dp))
        // The button is disabled when the node is unreachable, and its color and label change too,
        // so confirm can only fire for a reachable star.
        Button(
            onClick = onConfirm,
            modifier = Modifier.fillMaxWidth(),
            enabled = reachable,
            colors = ButtonDefaults.buttonColors(
                containerColor = if (reachable) primaryGold else darkBorder,
            ),
        ) {
            Text(
                if (reachable) "CONSUME STAR" else "BEYOND YOUR SPHERE OF INFLUENCE",
                color = if (reachable) Color.Black else textMuted,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/**
 * The when expression covers every StarTier constant, so adding a tier fails compilation until a
 * color is mapped here.
 */
private fun StarTier.composeColor(): Color = when (this) {
    StarTier.WHITE -> starWhite
    StarTier.YELLOW -> starYellow
    StarTier.GREEN -> starGreen
    StarTier.BLUE -> starBlue
    StarTier.PURPLE -> starPurple
    StarTier.ORANGE -> starOrange
    StarTier.PRISMATIC -> starPrismatic
}

/**
 * These are dp values, which the draw loop multiplies by the density. For example, ORANGE at
 * density 2.5 gives a 16.25 px core and a 42.25 px halo.
 */
private fun StarTier.starRadiusDp(): Float = when (this) {
    StarTier.WHITE -> 3f
    StarTier.YELLOW -> 4f
    StarTier.GREEN -> 4.5f
    StarTier.BLUE -> 5f
    StarTier.PURPLE -> 5.5f
    StarTier.ORANGE -> 6.5f
    StarTier.PRISMATIC -> 8f
}
