/*
 * Shakes a float offset through 8, -8, 4 and back to 0, each 30 ms step starting after the last
 * ends.
 */
package com.ixralix.feature.sidegames.zones.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

suspend fun shakeMiningView(shakeOffset: Animatable<Float, AnimationVector1D>) {
    shakeOffset.animateTo(8f, tween(30))
    shakeOffset.animateTo(-8f, tween(30))
    shakeOffset.animateTo(4f, tween(30))
    shakeOffset.animateTo(0f, tween(30))
}
