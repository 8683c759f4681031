package com.ixralix.core.designsystem.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.unit.dp

/**
 * The viewport equals the default size, so one path unit is one dp at 24dp.
 */
private fun build(
    name: String,
    block: ImageVector.Builder.() -> Unit,
): ImageVector = ImageVector.Builder(
    name = name,
    defaultWidth = 24.dp,
    defaultHeight = 24.dp,
    viewportWidth = 24f,
    viewportHeight = 24f,
).apply(block).build()

private fun ImageVector.Builder.fill(
    evenOdd: Boolean = false,
    block: PathBuilder.() -> Unit,
) {
    // EvenOdd lets overlapping subpaths cut holes, so two nested circles give a ring.
    val pathFillType = if (evenOdd) PathFillType.EvenOdd else PathFillType.NonZero
    addPath(
        pathData = PathBuilder().apply(block).nodes,
        name = "",
        fill = androidx.compose.ui.graphics.SolidColor(Color.Black),
        strokeAlpha = 1f,
        fillAlpha = 1f,
        strokeLineWidth = 0f,
        strokeLineMiter = 4f,
        pathFillType = pathFillType,
    )
}

/**
 * Width is in viewport units, so the default 2 draws 2dp at the default size.
 */
private fun ImageVector.Builder.stroke(
    width: Float = 2f,
    block: PathBuilder.() -> Unit,
) {
    addPath(
        pathData = PathBuilder().apply(block).nodes,
        name = "",
        stroke = androidx.compose.ui.graphics.SolidColor(Color.Black),
        strokeAlpha = 1f,
        fillAlpha = 1f,
        strokeLineWidth = width,
        strokeLineCap = StrokeCap.Round,
        strokeLineJoin = StrokeJoin.Round,
        strokeLineMiter = 4f,
    )
}

/**
 * One arc cannot end where it starts, so this draws two halves: cx=12, cy=12, r=5 moves to (7,12),
 * arcs to (17,12), then back.
 */
private fun PathBuilder.circle(cx: Float, cy: Float, r: Float) {
    moveTo(cx - r, cy)
    arcToRelative(r, r, 0f, isMoreThanHalf = true, isPositiveArc = true, dx1 = r * 2f, dy1 = 0f)
    arcToRelative(r, r, 0f, isMoreThanHalf = true, isPositiveArc = true, dx1 = -r * 2f, dy1 = 0f)
    close()
}
