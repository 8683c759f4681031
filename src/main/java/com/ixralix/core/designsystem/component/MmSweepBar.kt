package com.ixralix.core.designsystem.component

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import com.ixralix.core.designsystem.theme.SideGames
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * A horizontal sweep meter with a moving [markerPosition] and a sweet-spot
 * zone centred on [sweetSpotCentre] with half-width [sweetSpotHalfWidth].
 * A narrower "perfect" core sits inside the zone, and a fading trail follows
 * the marker in the direction given by [sweepDirection].
 *
 * The track geometry is normalized `0f..1f` so callers can think in fractions
 * of the bar rather than pixels; drawn spans are clamped to the track.
 */
@Composable
public fun MmSweepBar(
    markerPosition: Float,
    sweetSpotCentre: Float,
    sweetSpotHalfWidth: Float,
    modifier: Modifier = Modifier,
    sweepDirection: Float = 1f,
    perfectFraction: Float = MmSweepBarDefaults.PerfectFraction,
    onBeat: Boolean = abs(markerPosition - sweetSpotCentre) <= sweetSpotHalfWidth,
    trackColor: Color = SideGames.sweepTrack,
    zoneColor: Color = SideGames.sweepZone,
    perfectColor: Color = SideGames.sweepPerfect,
    markerColor: Color = SideGames.sweepMarker,
    trailColor: Color = SideGames.sweepTrail,
    onBeatColor: Color = SideGames.sweepOnBeat,
    borderColor: Color = SideGames.gaugeBorder,
    borderWidth: Dp = MmGaugeDefaults.BorderWidth,
    cornerRadius: Dp = MmGaugeDefaults.CornerRadius,
    markerWidth: Dp = MmSweepBarDefaults.MarkerWidth,
) {
    val position = markerPosition.coerceIn(0f, 1f)
    val centre = sweetSpotCentre.coerceIn(0f, 1f)
    val halfWidth = sweetSpotHalfWidth.coerceIn(0f, 1f)
    val shape = RoundedCornerShape(cornerRadius)

    // Clipping to the rounded shape keeps the square track and trail out of the corners. Later
    // draws paint over earlier ones, so the border goes last.
    Canvas(
        modifier = modifier
            .defaultMinSize(MmSweepBarDefaults.Length, MmSweepBarDefaults.Thickness)
            .clip(shape),
    ) {
        val width = size.width
        val height = size.height

        // Fills the fractional span [from, to] of the track, clamped to 0..1.
        fun span(from: Float, to: Float, color: Color) {
            val lo = min(from, to).coerceIn(0f, 1f)
            val hi = max(from, to).coerceIn(0f, 1f)
            // Skips empty spans, such as a zero half-width or a span lying entirely past one end.
            if (hi <= lo) return
            drawRect(
                color = color,
                topLeft = Offset(x = width * lo, y = 0f),
                size = Size(width = (hi - lo) * width, height = height),
            )
        }

        // Track.
        drawRect(color = trackColor)

        // Sweet spot — flips colour while the marker is on the beat.
        span(centre - halfWidth, centre + halfWidth, if (onBeat) onBeatColor else zoneColor)

        // Perfect core inside the sweet spot.
        val core = halfWidth * perfectFraction.coerceIn(0f, 1f)
        // Drawn after the zone so the core stays visible on top. With halfWidth 0.1 and
        // perfectFraction 0.4, the core spans centre ± 0.04.
        span(centre - core, centre + core, perfectColor)

        // Trail behind the marker, fading out away from it.
        val markerX = width * position
        // The trail is always 13% of the width, so 26 px on a 200 px bar. It is not clamped to the
        // track; the clip trims anything past the ends.
        val trailPx = width * MmSweepBarDefaults.TrailFraction
        if (trailPx > 0f) {
            // A direction of exactly zero counts as rightward.
            val sweepingRight = sweepDirection >= 0f
            val from = if (sweepingRight) markerX - trailPx else markerX
            val to = if (sweepingRight) markerX else markerX + trailPx
            val brush = Brush.horizontalGradient(
                colors = if (sweepingRight) {
                    listOf(Color.Transparent, trailColor)
                } else {
                    listOf(trailColor, Color.Transparent)
                },
                startX = from,
                endX = to,
            )
            drawRect(
                brush = brush,
                topLeft = Offset(x = from, y = 0f),
                size = Size(width = trailPx, height = height),
            )
        }

        // Marker line. Clamp so a marker sitting exactly at either end still
        // draws fully inside the track.
        val markerPx = markerWidth.toPx()
        // The outer max keeps the upper bound at or above zero when the marker is wider than the
        // track, since coerceIn throws on an empty range. With width 100 and a 4 px marker,
        // markerX 100 gives a left of 96, not 98.
        val markerLeft = (markerX - markerPx / 2f).coerceIn(0f, max(0f, width - markerPx))
        drawRect(
            color = markerColor,
            topLeft = Offset(x = markerLeft, y = 0f),
            size = Size(width = markerPx, height = height),
        )

        // Border.
        val strokePx = borderWidth.toPx()
        if (strokePx > 0f) {
            // A stroke is centred on its path, so insetting by half the width keeps it fully
            // inside.
            val inset = strokePx / 2f
            drawRoundRect(
                color = if (onBeat) onBeatColor else borderColor,
                topLeft = Offset(inset, inset),
                size = Size(width - strokePx, height - strokePx),
                cornerRadius = CornerRadius(cornerRadius.toPx()),
                style = Stroke(width = strokePx),
            )
        }
    }
}
