/*
 * Suspends while a float scale dips to 0.92 over 50 ms, then eases back to 1 over 100 ms, 150 ms
 * in all.
 */
package com.ixralix.feature.sidegames.zones.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

suspend fun animateMiningViewScale(scaleAnim: Animatable<Float, AnimationVector1D>) {
    scaleAnim.animateTo(0.92f, tween(50))
    scaleAnim.animateTo(1f, tween(100, easing = FastOutSlowInEasing))
}
