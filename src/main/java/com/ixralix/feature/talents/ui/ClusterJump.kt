package com.ixralix.feature.talents.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One cluster jump button: its [label], [icon] and [color], and the
 * [targetX]/[targetY] position it jumps to.
 */
data class ClusterJump(
    val label: String,
    val icon: ImageVector,
    val color: Color,
    val targetX: Float,
    val targetY: Float,
)
