package com.ixralix.core.designsystem.component

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Shared sizing defaults for [MmGauge]s. [Thickness] and [Length] are used as
 * the gauge's minimum size, so a gauge without explicit size constraints
 * still gets a real extent instead of collapsing.
 */
public object MmGaugeDefaults {
  /** Cross-axis thickness: the height of a horizontal gauge, width of a vertical one. */
  public val Thickness: Dp = 16.dp

  /** Nominal along-axis length, used as the minimum size along the fill axis. */
  public val Length: Dp = 120.dp

  /**
   * Defaults for MmGauge's borderWidth and cornerRadius. The border is stroked inside the gauge's
   * bounds.
   */
  public val BorderWidth: Dp = 2.dp
  public val CornerRadius: Dp = 4.dp
}
