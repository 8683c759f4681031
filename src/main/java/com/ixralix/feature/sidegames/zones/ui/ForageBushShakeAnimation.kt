/*
 * Shakes a float offset in four sequential 30 ms steps, 120 ms in all, with a shrinking swing.
 */
package com.ixralix.feature.sidegames.zones.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

suspend fun shakeForageBush(shakeOffset: Animatable<Float, AnimationVector1D>) {
    shakeOffset.animateTo(targetValue = 8f,  animationSpec = tween(30))
    shakeOffset.animateTo(targetValue = -8f, animationSpec = tween(30))
    shakeOffset.animateTo(targetValue = 4f,  animationSpec = tween(30))
    // Ending at 0 returns the offset to its resting position.
    shakeOffset.animateTo(targetValue = 0f,  animationSpec = tween(30))
}
