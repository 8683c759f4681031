/*
 * Shakes a float offset through 10, -10, 5 and 0 in sequential 30 ms steps, 120 ms in all.
 */
package com.ixralix.feature.sidegames.zones.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

suspend fun shakeWoodchoppingView(shakeOffset: Animatable<Float, AnimationVector1D>) {
    shakeOffset.animateTo(10f, tween(30))
    shakeOffset.animateTo(-10f, tween(30))
    shakeOffset.animateTo(5f, tween(30))
    // Settling at 0 leaves no leftover offset.
    shakeOffset.animateTo(0f, tween(30))
}
