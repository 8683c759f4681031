/*
 * Suspends while a float scale dips to 0.92 and returns to 1.0, about 130 ms in all.
 */
package com.ixralix.feature.sidegames.zones.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

suspend fun animateForageBushScale(scaleAnim: Animatable<Float, AnimationVector1D>) {
    scaleAnim.animateTo(0.92f, tween(40))
    // FastOutSlowIn easing slows the return as it nears full size.
    scaleAnim.animateTo(1.0f, tween(90, easing = FastOutSlowInEasing))
}
