/*
 * A composable with an AnimatedVisibilityScope receiver that fills all available space with a
 * radial gradient, clear at the center and darkening to red toward the edges, giving a vignette
 * over the combat scene.
 */
package com.ixralix.feature.combat.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Color values are ARGB hex; the two outer stops have alpha below full, so content underneath
 * stays partly visible.
 */
val combatBackdrop: @Composable (AnimatedVisibilityScope.() -> Unit) = {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.radialGradient(
                    listOf(
                        Color.Transparent,
                        Color(0x66990011),
                        Color(0xAA440008), // Dark red vignette edge
                    )
                )
            )
    )
}
