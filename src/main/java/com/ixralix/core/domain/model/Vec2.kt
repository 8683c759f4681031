package com.ixralix.core.domain.model

import kotlin.math.hypot

/** A point on the talent field, in world units. */
data class Vec2(val x: Double, val y: Double) {
    fun distanceTo(other: Vec2): Double = hypot(x - other.x, y - other.y)

    companion object {
        val ORIGIN = Vec2(0.0, 0.0)
    }
}
