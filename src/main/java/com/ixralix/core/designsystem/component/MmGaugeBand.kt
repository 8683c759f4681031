package com.ixralix.core.designsystem.component

import androidx.compose.ui.graphics.Color

/** 미니 게임 게이지 위에 표시하는 구간 밴드 */
data class MmGaugeBand(
    val low: Float,
    val high: Float,
    val trackColor: Color,
    val fillColor: Color,
) {
    /**
     * Both ends are inclusive and low/high may come in either order: MmGaugeBand(0.9f, 0.68f, …)
     * contains 0.8f.
     */
    fun contains(value: Float): Boolean =
        value >= minOf(low, high) && value <= maxOf(low, high)
}
