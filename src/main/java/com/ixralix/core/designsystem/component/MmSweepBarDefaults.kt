/*
 * Holds fixed dimension and fraction values as plain read-only constants, with no drawing or logic
 * of its own.
 */
package com.ixralix.core.designsystem.component

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object MmSweepBarDefaults {
  val Thickness: Dp = 24.dp
  val Length: Dp = 220.dp
  val MarkerWidth: Dp = 4.dp

  const val TrailFraction: Float = 0.13f

  val PerfectFraction: Float = 0.34f
}
