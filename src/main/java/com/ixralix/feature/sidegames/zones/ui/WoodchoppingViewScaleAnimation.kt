/*
 * Suspends while a float scale dips to 0.94, then returns to 1; 40 plus 90 gives 130 ms in all.
 */
package com.ixralix.feature.sidegames.zones.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

suspend fun animateWoodchoppingViewScale(scaleAnim: Animatable<Float, AnimationVector1D>) {
    scaleAnim.animateTo(0.94f, tween(40))
    scaleAnim.animateTo(1f, tween(90, easing = FastOutSlowInEasing))
}
