package com.ixralix.core.designsystem.component

/** Which way a [MmGauge]'s fill builds. */
public enum class MmGaugeOrientation {
  /** Fills left to right, low at the left. */
  Horizontal,

  /** Fills bottom to top, low at the bottom. */
  Vertical,
}
