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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp

import com.ixralix.core.designsystem.theme.SideGames

/**
 * One bordered fill bar that builds from empty (value=0) to full (value=1).
 *
 * Caller passes a raw [value] (0..1) plus optional [bands] keyed to specific
 * ranges; [MmGauge] clamps, layers, and highlights for you. Each band's
 * trackColor is drawn across its whole range, the fill is drawn in
 * [fillColor], and the filled part of each band is overdrawn in that band's
 * fillColor.
 */
@Composable
public fun MmGauge(
  value: Float,
  modifier: Modifier = Modifier,
  bands: List<MmGaugeBand> = emptyList(),
  orientation: MmGaugeOrientation = MmGaugeOrientation.Horizontal,
  fillColor: Color = SideGames.gaugeFill,
  /** Fill of the track before any band color — a peek of what's behind the bands. */
  trackColor: Color = SideGames.gaugeTrack,
  borderColor: Color = SideGames.gaugeBorder,
  borderWidth: Dp = MmGaugeDefaults.BorderWidth,
  cornerRadius: Dp = MmGaugeDefaults.CornerRadius,
  /**
   * When on (default), the border takes the fill color of whatever band [value]
   * has filled into. Off, or outside every band, the border stays [borderColor].
   */
  highlightBorderInBand: Boolean = true,
) {
  // Clamped first so bands, fill and border all see 0..1; a value of 1.4 draws as full.
  val fill = value.coerceIn(0f, 1f)
  // Looked up with the clamped fill. Where bands overlap, the first in the list wins.
  val activeBand = bands.bandAt(fill)
  val effectiveBorder = if (highlightBorderInBand && activeBand != null) activeBand.fillColor else borderColor
  val outline = RoundedCornerShape(cornerRadius)
  Canvas(
    modifier = modifier
      .defaultMinSize(
        minWidth = if (orientation == MmGaugeOrientation.Horizontal) MmGaugeDefaults.Length else MmGaugeDefaults.Thickness,
        minHeight = if (orientation == MmGaugeOrientation.Horizontal) MmGaugeDefaults.Thickness else MmGaugeDefaults.Length,
      )
      .clip(outline),
  ) {
    // Order matters because each later layer overdraws the earlier ones, all clipped to the
    // rounded outline.
    drawRect(trackColor)
    // Background: every band's own track color spanning its full range.
    bands.forEach { band -> drawSpan(orientation, band.low, band.high, band.trackColor) }
    // The fill itself, then each band's fill color over the part of it the fill has reached.
    drawSpan(orientation, 0f, fill, fillColor)
    bands.forEach { band ->
      val low = minOf(band.low, band.high)
      // Band fill stops where the fill stops: a 0.6..0.9 band at fill 0.75 paints 0.6..0.75.
      val high = minOf(maxOf(band.low, band.high), fill)
      if (high > low) drawSpan(orientation, low, high, band.fillColor)
    }
    val bw = borderWidth.toPx()
    if (bw > 0f) {
      // A stroke is centered on its path, so a half-width inset keeps the border inside the
      // canvas. At 4px it starts 2px in.
      val inset = bw / 2f
      drawRoundRect(
        color = effectiveBorder,
        topLeft = Offset(inset, inset),
        size = Size(size.width - bw, size.height - bw),
        cornerRadius = CornerRadius(cornerRadius.toPx()),
        style = Stroke(width = bw),
      )
    }
  }
}

private fun DrawScope.drawSpan(orientation: MmGaugeOrientation, low: Float, high: Float, color: Color) {
  // Reversed ranges are swapped, then clamped, so a band given as 0.8..0.5 draws as 0.5..0.8.
  val a = minOf(low, high).coerceIn(0f, 1f)
  val b = maxOf(low, high).coerceIn(0f, 1f)
  if (b <= a) return
  when (orientation) {
    MmGaugeOrientation.Horizontal ->
      drawRect(color, topLeft = Offset(size.width * a, 0f), size = Size(size.width * (b - a), size.height))
    // Canvas y grows downward, so the span is flipped: at height 100, 0.2..0.5 covers y 50..80.
    MmGaugeOrientation.Vertical ->
      drawRect(color, topLeft = Offset(0f, size.height * (1f - b)), size = Size(size.width, size.height * (b - a)))
  }
}

/** The band in [this] whose range [value] falls inside, or null. */
public fun List<MmGaugeBand>.bandAt(value: Float): MmGaugeBand? = firstOrNull { it.contains(value) }
