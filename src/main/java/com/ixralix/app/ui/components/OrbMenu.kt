package com.ixralix.app.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.sin

import com.ixralix.app.navigation.OverlayDestination
import com.ixralix.core.designsystem.icon.MmIcons
import com.ixralix.core.designsystem.theme.primaryGold
import com.ixralix.core.designsystem.theme.slateDark
import com.ixralix.core.designsystem.theme.slateSurface

private const val MAX_TRAIL = 400
private val ORB_FIELD_SIZE = 320.dp
private val ORB_SIZE = 44.dp

/**
 * Navigation menu built around a glowing toggle orb. Tapping the toggle expands a vertical stack of
 * destination orbs above it. With [snakeMode] on, a long-press drag on the toggle lays the orbs out
 * along the dragged path instead.
 */
@Composable
fun OrbMenu(
    expanded: Boolean,
    orbs: List<OverlayDestination>,
    onToggle: () -> Unit,
    onOrbSelected: (OverlayDestination) -> Unit,
    modifier: Modifier = Modifier,
    snakeMode: Boolean = false,
    fanUpward: Boolean = false,
    fanToRight: Boolean = true,
    icon: ImageVector = MmIcons.Sparkle,
    accentColor: Color = primaryGold,
) {
    // Snake mode: a string of orbs trails the drag from the toggle. The trail is a polyline of
    // recent drag points (head = last). Once the drag ends, the snake stays where it ended
    // (`snakeParked`) until the user taps the toggle again.
    val trail = remember { mutableStateListOf<Offset>() }
    var snakeActive by remember { mutableStateOf(false) }
    var snakeParked by remember { mutableStateOf(false) }
    val snakeShowing = snakeActive || snakeParked
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The stack is hidden while the snake is shown so the destinations are not drawn twice.
        if (expanded && !snakeShowing) {
            // Stack the orbs vertically, mirroring their order so the first destination ends up
            // closest to the toggle.
            Column(
                modifier = Modifier.padding(bottom = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                orbs.asReversed().forEach { destination ->
                    val accent = destination.accent
                    Box(
                        modifier = Modifier
                            .size(ORB_SIZE)
                            .shadow(14.dp, CircleShape, ambientColor = accent, spotColor = accent)
                            .clip(CircleShape)
                            .background(
                                Brush.radialGradient(
                                    listOf(accent.copy(alpha = 0.85f), slateDark, Color(0xFF05070E)),
                                ),
                            )
                            .border(2.dp, accent, CircleShape)
                            .clickable { onOrbSelected(destination) },
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            destination.icon,
                            destination.title,
                            Modifier.size(22.dp),
                            Color.White,
                        )
                    }
                }
            }
        }
        if (snakeShowing) {
            // The orb string is laid out in a box filling the space above the toggle; orbs are
            // placed at fixed distances along the trail's arc length from its head.
            Box(
                modifier = Modifier.weight(1f).fillMaxSize(),
                contentAlignment = Alignment.TopStart,
            ) {
                SnakeOrbs(orbs, trail, Alignment.BottomCenter) { onOrbSelected(it) }
            }
        }
        // While the snake is shown, the toggle is drawn in its expanded look even if the caller's
        // expanded flag is false.
        CornerToggle(
            expanded = expanded || snakeShowing,
            snakeMode = snakeMode,
            onToggle = {
                if (snakeShowing) {
                    // Tapping while a snake is shown only clears it. onToggle is not called, so
                    // the caller's expanded state stays unchanged.
                    trail.clear(); snakeActive = false; snakeParked = false
                } else {
                    onToggle()
                }
            },
            onSnakeStart = {
                trail.clear(); trail.add(it); snakeActive = true; snakeParked = false
            },
            onSnakeDrag = { pos ->
                val last = trail.lastOrNull()
                if (last == null || (pos - last).getDistance() > 1.5f) {
                    trail.add(pos)
                    // The oldest tail point is dropped to keep at most MAX_TRAIL points. This
                    // shortens the drawn length, so orbs far from the head can stop showing.
                    if (trail.size > MAX_TRAIL) trail.removeAt(0)
                }
            },
            // Park (don't vanish): the snake stays where the drag ended until the toggle is tapped
            // again.
            onSnakeEnd = { snakeActive = false; snakeParked = true },
            icon = icon,
            accentColor = accentColor,
        )
    }
}

/**
 * Orbs of a "snake" formed along the dragged [trail] (index 0 = the tail, last = the head). The
 * i-th orb sits (i + 1) * [SNAKE_SPACING_PX] of arc length behind the head, so the string keeps a
 * constant gap while the head follows a winding path.
 */
@Composable
private fun BoxScope.SnakeOrbs(
    orbs: List<OverlayDestination>,
    trail: List<Offset>,
    anchor: Alignment,
    onOrbClick: (OverlayDestination) -> Unit,
) {
    if (trail.isEmpty()) return
    val density = LocalDensity.current
    // Half the orb size in pixels, used to centre each orb on its trail point.
    val orbHalfPx = with(density) { ORB_SIZE.toPx() } / 2f
    // Each orb is aligned to [anchor] (bottom centre, just above the toggle) and offset so it is
    // centred on its toggle-local trail point.
    orbs.forEachIndexed { i, destination ->
        val arcBack = (i + 1) * SNAKE_SPACING_PX
        // Only this orb is skipped. arcBack grows with i, so once one orb falls past the tail,
        // every later orb does too, and a short drag shows fewer orbs.
        val point = pointAtArcFromHead(trail, arcBack) ?: return@forEachIndexed
        val accent = destination.accent
        Box(
            modifier = Modifier
                .align(anchor)
                .offset(
                    x = with(density) { (point.x - orbHalfPx).toDp() },
                    y = with(density) { (point.y + orbHalfPx).toDp() },
                )
                .size(ORB_SIZE)
                .shadow(12.dp, CircleShape, ambientColor = accent, spotColor = accent)
                .clip(CircleShape)
                .background(
                    Brush.radialGradient(
                        listOf(accent.copy(alpha = 0.85f), slateDark, Color(0xFF05070E)),
                    ),
                )
                .border(2.dp, accent, CircleShape)
                .clickable { onOrbClick(destination) },
            contentAlignment = Alignment.Center,
        ) {
            Icon(destination.icon, destination.title, Modifier.size(22.dp), Color.White)
        }
    }
}

/**
 * The point that is [arc] pixels of polyline-arc-length behind the trail's head (last point),
 * walking backward through segments and interpolating within the one where [arc] lands. Returns
 * null if [arc] exceeds the drawn length.
 */
private fun pointAtArcFromHead(trail: List<Offset>, arc: Float): Offset? {
    // With a single point, that point is returned only when arc is zero or negative. An empty
    // trail gives null.
    if (trail.size < 2) return trail.firstOrNull()?.takeIf { arc <= 0f }
    var remaining = arc
    // Walks from the head toward the tail, using up the arc segment by segment. For the trail
    // (0,0),(0,100),(0,400) and arc 250, the first segment is 300 long, so t = 250/300 and the
    // result is (0,150). For arc 500, 200 is left after that segment, the next segment is only 100
    // long, and the result is null.
    for (i in trail.size - 1 downTo 1) {
        val a = trail[i]       // nearer the head
        val b = trail[i - 1]
        val segLen = (a - b).getDistance()
        // Repeated points would give a zero-length segment and divide by zero below, so they are
        // skipped.
        if (segLen <= 0f) continue
        if (remaining <= segLen) {
            val t = remaining / segLen
            return Offset(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t)
        }
        remaining -= segLen
    }
    return null
}

@Composable
private fun Orb(
    destination: OverlayDestination,
    progress: Float,
    offsetX: Int,
    offsetY: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Nothing is composed once the animation is nearly at zero. Taps are accepted only above 0.9,
    // so an orb in mid-flight cannot be selected. The offset scales with progress: offsetX 100 at
    // progress 0.5 places the orb 50 dp out.
    if (progress <= 0.01f) return
    val accent = destination.accent
    Box(
        modifier = modifier
            .offset(x = (offsetX * progress).dp, y = (offsetY * progress).dp)
            .size(ORB_SIZE)
            .alpha(progress)
            .scale(progress)
            .shadow(14.dp, CircleShape, ambientColor = accent, spotColor = accent)
            .clip(CircleShape)
            .background(
                Brush.radialGradient(
                    colors = listOf(accent.copy(alpha = 0.85f), slateDark, Color(0xFF05070E)),
                ),
            )
            .border(2.dp, accent, CircleShape)
            .clickable(enabled = progress > 0.9f, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(destination.icon, destination.title, Modifier.size(22.dp), Color.White)
    }
}

@Composable
private fun CornerToggle(
    expanded: Boolean,
    snakeMode: Boolean,
    onToggle: () -> Unit,
    onSnakeStart: (Offset) -> Unit,
    onSnakeDrag: (Offset) -> Unit,
    onSnakeEnd: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector = MmIcons.Sparkle,
    accentColor: Color = primaryGold,
) {
    // The icon turns 135 degrees when expanded and springs back to 0 when collapsed.
    val rotation by animateFloatAsState(
        targetValue = if (expanded) 135f else 0f,
        animationSpec = spring(stiffness = 1500f),
        label = "orbToggleRotation",
    )
    // The source is remembered so it survives recomposition. With indication = null below, the
    // toggle shows no press ripple.
    val interaction = remember { MutableInteractionSource() }

    val borderColor = if (expanded) accentColor else accentColor.copy(alpha = 0.6f)

    val baseModifier = modifier
        .size(TOGGLE_SIZE)
        .shadow(12.dp, CircleShape, ambientColor = accentColor, spotColor = accentColor)
        .clip(CircleShape)
        .background(
            // Expanded: accent fading into slate; collapsed: plain slate face.
            if (expanded) Brush.radialGradient(listOf(accentColor, slateDark))
            else Brush.radialGradient(listOf(slateSurface, Color(0xFF090D1A))),
        )
        .border(2.dp, borderColor, CircleShape)
        .clickable(interactionSource = interaction, indication = null, onClick = onToggle)

    Box(
        modifier = baseModifier.then(
            if (snakeMode) {
                Modifier.pointerInput(Unit) {
                    // The drag begins only after a long press, so a plain tap still reaches the
                    // toggle's clickable. A cancelled drag parks the snake just like a finished
                    // one.
                    detectDragGesturesAfterLongPress(
                        onDragStart = { onSnakeStart(it) },
                        onDragEnd = { onSnakeEnd() },
                        onDragCancel = { onSnakeEnd() },
                        onDrag = { change, _ ->
                            change.consume()
                            onSnakeDrag(change.position)
                        },
                    )
                }
            } else Modifier
        ),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = "menu",
            modifier = Modifier
                .size(20.dp)
                .rotate(rotation),
            tint = if (expanded) Color.White else accentColor,
        )
    }
}

/**
 * [ORB_FAN_RADIUS] sets the spread of a radial fan from the toggle corner; [ORB_FAN_STAGGER]
 * pushes every other orb further out so they don't line up on one ray.
 *
 * [SNAKE_SPACING_PX] is the arc-length gap between consecutive orbs in snake mode. If it is
 * smaller than the orb width in pixels, adjacent orbs overlap.
 */
private const val ORB_FAN_RADIUS = 104.0
private const val ORB_FAN_STAGGER = 56.0
private const val ORB_VERTICAL_SPACING = 58
private const val SNAKE_SPACING_PX = 250f

private val TOGGLE_SIZE = 44.dp

private fun radialPlacements(count: Int): List<Pair<Int, Int>> {
    if (count <= 0) return emptyList()
    val startAngle = 6.0
    val endAngle = 84.0
    // Angles spread evenly from 6 to 84 degrees, and a single orb sits at 45. For count 3 the
    // results are (103,10), then (113,113) at radius 160 because odd indices are staggered, then
    // (10,103). toInt truncates toward zero.
    return List(count) { i ->
        val t = if (count == 1) 0.5 else i.toDouble() / (count - 1)
        val angle = Math.toRadians(startAngle + (endAngle - startAngle) * t)
        val extra = if (i % 2 == 1) ORB_FAN_STAGGER else 0.0
        val radius = ORB_FAN_RADIUS + extra
        val dx = (radius * cos(angle)).toInt()
        val dy = (radius * sin(angle)).toInt()
        dx to dy
    }
}

private fun verticalPlacements(count: Int): List<Pair<Int, Int>> {
    // The first orb is one spacing away, not zero, so it clears the toggle. For count 3 this gives
    // 58, 116 and 174. A negative count makes List throw.
    return List(count) { i -> 0 to (i + 1) * ORB_VERTICAL_SPACING }
}
