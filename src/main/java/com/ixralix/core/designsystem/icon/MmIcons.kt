/*
 * Builds a fixed set of 24-unit vector icons as ImageVector values and maps game enums onto them.
 * Each icon property calls build, whose block adds one or more paths through fill (solid interior)
 * or stroke (round-capped outline), and those path blocks often use circle for round parts. Paths
 * are painted solid black and stack in the order they are added, all in one colour, so overlapping
 * layers simply merge. All icons live as vals in one object, so the first access to any member of
 * MmIcons builds every icon once, and later calls hand back those same instances. The lookup
 * functions at the end are plain when expressions that return those shared values.
 */
package com.ixralix.core.designsystem.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.unit.dp
import com.ixralix.core.domain.model.EquipmentSlot
import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.StatSource
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.core.domain.sidegames.ResourceGroup
import com.ixralix.core.domain.sidegames.ResourceZone

/**
 * Default size and viewport are both 24, so at default size one path unit is one dp, and every
 * icon body below draws in the 0..24 square. The block runs on the builder before build(), so
 * every fill or stroke call made inside it becomes a path of the finished vector, in call order.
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

/**
 * Adds one filled, unstroked path to the icon being built; evenOdd picks how overlapping subpaths
 * inside this single path are filled.
 */
private fun ImageVector.Builder.fill(
    evenOdd: Boolean = false,
    block: PathBuilder.() -> Unit,
) {
    // With EvenOdd, a subpath lying inside another one is cut out as a hole, since a point inside
    // both is crossed an even number of times. With NonZero, the subpaths drawn by circle stay
    // filled where they overlap, because circle winds every circle the same way. Example: Coin
    // fills the ring between radius 4.2 and 9 only because it passes true here.
    val pathFillType = if (evenOdd) PathFillType.EvenOdd else PathFillType.NonZero
    // No stroke paint is given and the stroke width is 0, so only the interior is painted. The
    // path name is left empty.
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
 * Adds one outline-only path, with a default width of 2 viewport units. Half the width falls on
 * each side of the line, so a width-2 stroke on a radius-9 circle covers radius 8 to 10.
 */
private fun ImageVector.Builder.stroke(
    width: Float = 2f,
    block: PathBuilder.() -> Unit,
) {
    // No fill paint is passed, so closed shapes drawn here (for example Depot's crate rectangle)
    // show only their outline.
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
 * Traces a full circle as two half-circle arcs, because a single arc whose start and end points
 * match draws nothing. Example: circle(12f, 12f, 9f) moves to (3, 12), arcs to (21, 12), then arcs
 * back to (3, 12) and closes. Both arcs pass isPositiveArc = true, so every circle drawn by this
 * helper winds the same way.
 */
private fun PathBuilder.circle(cx: Float, cy: Float, r: Float) {
    moveTo(cx - r, cy)
    arcToRelative(r, r, 0f, isMoreThanHalf = true, isPositiveArc = true, dx1 = r * 2f, dy1 = 0f)
    arcToRelative(r, r, 0f, isMoreThanHalf = true, isPositiveArc = true, dx1 = -r * 2f, dy1 = 0f)
    close()
}

/**
 * Min-maxxed's icon set — filled/stroked vector icons, no emoji.
 *
 * [forGlyph] maps emoji glyphs still referenced by data onto icons from
 * this set, falling back to a neutral mark, so no emoji ever paints.
 */
object MmIcons {

    // ── Skills & stats ──
    val Sword: ImageVector = build("Sword") {
        // Blade from the tip at (12, 2) down to y 13.5, crossguard 8..16, grip 11..13 down to y
        // 20, then a pommel disc at (12, 21) with radius 1.4. The pommel spans y 19.6..22.4, so it
        // overlaps the grip end, and NonZero fill merges the two.
        fill {
            moveTo(12f, 2f); lineTo(13.6f, 5f); lineTo(13.6f, 13.5f); lineTo(10.4f, 13.5f); lineTo(10.4f, 5f); close()
            moveTo(8f, 13.5f); lineTo(16f, 13.5f); lineTo(16f, 15.5f); lineTo(8f, 15.5f); close()
            moveTo(11f, 15.5f); lineTo(13f, 15.5f); lineTo(13f, 20f); lineTo(11f, 20f); close()
            circle(12f, 21f, 1.4f)
        }
    }

    /**
     * Flat top from x 4 to 20; the two side curves meet in a point at (12, 22).
     */
    val Shield: ImageVector = build("Shield") {
        fill {
            moveTo(12f, 2f); lineTo(20f, 5f); lineTo(20f, 11f)
            curveTo(20f, 16.5f, 16.5f, 20.5f, 12f, 22f)
            curveTo(7.5f, 20.5f, 4f, 16.5f, 4f, 11f)
            lineTo(4f, 5f); close()
        }
    }

    /**
     * Starts at the bottom point (12, 21); the two lobes meet at the notch (12, 6.2) and each
     * curve mirrors the other about x = 12.
     */
    val Heart: ImageVector = build("Heart") {
        fill {
            moveTo(12f, 21f)
            curveTo(4f, 15f, 3f, 10.2f, 3f, 7.6f)
            curveTo(3f, 5.1f, 5f, 3.2f, 7.4f, 3.2f)
            curveTo(9.3f, 3.2f, 11f, 4.6f, 12f, 6.2f)
            curveTo(13f, 4.6f, 14.7f, 3.2f, 16.6f, 3.2f)
            curveTo(19f, 3.2f, 21f, 5.1f, 21f, 7.6f)
            curveTo(21f, 10.2f, 20f, 15f, 12f, 21f)
            close()
        }
    }

    /**
     * A single closed zig-zag polygon with no holes, so the fill rule makes no difference.
     */
    val Bolt: ImageVector = build("Bolt") {
        fill {
            moveTo(13f, 2f); lineTo(4.5f, 13f); lineTo(10.5f, 13f)
            lineTo(9f, 22f); lineTo(19.5f, 9f); lineTo(13f, 9f); close()
        }
    }

    /**
     * Two stroked rings and a filled centre dot. The outer ring (radius 9, width 2) reaches radius
     * 10, so it spans x 2..22 and stays inside the 24-unit viewport.
     */
    val Target: ImageVector = build("Target") {
        stroke(2f) { circle(12f, 12f, 9f) }
        stroke(2f) { circle(12f, 12f, 4.6f) }
        fill { circle(12f, 12f, 1.7f) }
    }

    /**
     * Same three-part build as Sword, but with a narrower blade (11.1..12.9) and no pommel.
     */
    val Dagger: ImageVector = build("Dagger") {
        fill {
            moveTo(12f, 2f); lineTo(12.9f, 4f); lineTo(12.9f, 15f); lineTo(11.1f, 15f); lineTo(11.1f, 4f); close()
            moveTo(9f, 15f); lineTo(15f, 15f); lineTo(15f, 16.6f); lineTo(9f, 16.6f); close()
            moveTo(11.2f, 16.6f); lineTo(12.8f, 16.6f); lineTo(12.8f, 21f); lineTo(11.2f, 21f); close()
        }
    }

    /**
     * One polygon: an arrowhead at the top-right corner (20, 4) and a diagonal shaft running down
     * to about (8, 16).
     */
    val Arrow: ImageVector = build("Arrow") {
        fill {
            moveTo(20f, 4f); lineTo(20f, 10.2f); lineTo(17.6f, 7.8f); lineTo(9f, 16.4f)
            lineTo(7.6f, 15f); lineTo(16.2f, 6.4f); lineTo(13.8f, 4f); close()
        }
    }

    /**
     * Each line ends in a radius-2.4 arc, and isMoreThanHalf = true makes it a large curl rather
     * than a quarter turn. The last two positional arguments are the relative end point. Example:
     * the top curl starts at (14, 8) and ends at (11.6, 5.6).
     */
    val Wind: ImageVector = build("Wind") {
        stroke(2f) {
            moveTo(3f, 8f); lineTo(14f, 8f); arcToRelative(2.4f, 2.4f, 0f, isMoreThanHalf = true, isPositiveArc = false, -2.4f, -2.4f)
            moveTo(3f, 12f); lineTo(17f, 12f); arcToRelative(2.4f, 2.4f, 0f, isMoreThanHalf = true, isPositiveArc = true, -2.4f, 2.4f)
            moveTo(3f, 16f); lineTo(11.5f, 16f); arcToRelative(2f, 2f, 0f, isMoreThanHalf = true, isPositiveArc = false, -2f, 2f)
        }
    }

    /**
     * The first curve's first control point equals the start point, which keeps the tip at (12, 3)
     * sharp.
     */
    val Blood: ImageVector = build("Blood") {
        fill {
            moveTo(12f, 3f); curveTo(12f, 3f, 5.5f, 11f, 5.5f, 15.5f); curveTo(5.5f, 19.1f, 8.4f, 21.5f, 12f, 21.5f)
            curveTo(15.6f, 21.5f, 18.5f, 19.1f, 18.5f, 15.5f); curveTo(18.5f, 11f, 12f, 3f, 12f, 3f); close()
        }
    }

    /**
     * A 12-vertex plus whose arms are 4 units wide (10..14), reaching 3 units from each edge of
     * the viewport.
     */
    val Cross: ImageVector = build("Cross") {
        fill {
            moveTo(10f, 3f); lineTo(14f, 3f); lineTo(14f, 10f); lineTo(21f, 10f); lineTo(21f, 14f); lineTo(14f, 14f)
            lineTo(14f, 21f); lineTo(10f, 21f); lineTo(10f, 14f); lineTo(3f, 14f); lineTo(3f, 10f); lineTo(10f, 10f); close()
        }
    }

    /**
     * Outline and mortar lines only. The vertical joints sit at x 9 and 15 in the upper row and at
     * x 6, 12 and 18 in the lower row, which staggers the courses.
     */
    val Brick: ImageVector = build("Brick") {
        stroke(1.8f) {
            moveTo(3f, 6f); lineTo(21f, 6f); moveTo(3f, 12f); lineTo(21f, 12f); moveTo(3f, 18f); lineTo(21f, 18f)
            moveTo(3f, 6f); lineTo(3f, 18f); moveTo(21f, 6f); lineTo(21f, 18f)
            moveTo(9f, 6f); lineTo(9f, 12f); moveTo(15f, 6f); lineTo(15f, 12f)
            moveTo(6f, 12f); lineTo(6f, 18f); moveTo(12f, 12f); lineTo(12f, 18f); moveTo(18f, 12f); lineTo(18f, 18f)
        }
    }

    /**
     * A four-pointed star: the tips sit on the viewport midlines and the inner vertices sit 1.2
     * units off each axis.
     */
    val Thorn: ImageVector = build("Thorn") {
        fill {
            moveTo(12f, 2f); lineTo(13.2f, 10.8f); lineTo(22f, 12f); lineTo(13.2f, 13.2f); lineTo(12f, 22f)
            lineTo(10.8f, 13.2f); lineTo(2f, 12f); lineTo(10.8f, 10.8f); close()
        }
    }

    // ── Rewards ──
    val Coin: ImageVector = build("Coin") {
        // Concentric circles of radius 9 and 4.2 under even-odd, so the centre stays empty and
        // only the band between them is painted.
        fill(true) {
            circle(12f, 12f, 9f)
            circle(12f, 12f, 4.2f)
        }
    }

    /**
     * Three bars that share a bottom at y 20 and rise to y 13, 8 and 4.
     */
    val BarChart: ImageVector = build("BarChart") {
        fill {
            moveTo(4f, 13f); lineTo(8f, 13f); lineTo(8f, 20f); lineTo(4f, 20f); close()
            moveTo(10f, 8f); lineTo(14f, 8f); lineTo(14f, 20f); lineTo(10f, 20f); close()
            moveTo(16f, 4f); lineTo(20f, 4f); lineTo(20f, 20f); lineTo(16f, 20f); close()
        }
    }

    /**
     * A rhombus 16 units wide and 20 units tall.
     */
    val Shard: ImageVector = build("Shard") {
        fill { moveTo(12f, 2f); lineTo(20f, 10f); lineTo(12f, 22f); lineTo(4f, 10f); close() }
    }

    /**
     * Lid, box and ribbon rectangles, then two triangular bow loops that both start at (12, 9) on
     * top of the lid.
     */
    val Gift: ImageVector = build("Gift") {
        fill {
            moveTo(4f, 9f); lineTo(20f, 9f); lineTo(20f, 12f); lineTo(4f, 12f); close()
            moveTo(5f, 12f); lineTo(19f, 12f); lineTo(19f, 21f); lineTo(5f, 21f); close()
            moveTo(11f, 9f); lineTo(13f, 9f); lineTo(13f, 21f); lineTo(11f, 21f); close()
            moveTo(12f, 9f); lineTo(8f, 5f); lineTo(8f, 9f); close()
            moveTo(12f, 9f); lineTo(16f, 5f); lineTo(16f, 9f); close()
        }
    }

    /**
     * A ten-vertex star that alternates outer points and inner corners, starting at the top point
     * (12, 2).
     */
    val Star: ImageVector = build("Star") {
        fill {
            moveTo(12f, 2f); lineTo(14.7f, 8.6f); lineTo(21.8f, 9.2f); lineTo(16.4f, 13.9f)
            lineTo(18.1f, 20.9f); lineTo(12f, 17.2f); lineTo(5.9f, 20.9f); lineTo(7.6f, 13.9f)
            lineTo(2.2f, 9.2f); lineTo(9.3f, 8.6f); close()
        }
    }

    val Moon: ImageVector = build("Moon") {
        // The clip to the first circle keeps only its part outside the second: one crescent.
        group(clipPathData = PathBuilder().apply { circle(11f, 12f, 9f) }.nodes) {
            // The second circle (radius 8 at 15.5, 9) reaches x 23.5 and y 1, beyond the first
            // circle. Even-odd alone would also paint that outer part; the clip above removes it.
            fill(true) {
                circle(11f, 12f, 9f)
                circle(15.5f, 9f, 8f)
            }
        }
    }

    // ── World shop & customisation ──
    val Sparkle: ImageVector = build("Sparkle") {
        fill {
            // Four quadratic curves whose control points lie near the centre, so each edge bows
            // inward and the shape pinches into a four-pointed sparkle.
            moveTo(12f, 2f); quadTo(13f, 10f, 22f, 12f); quadTo(13f, 14f, 12f, 22f); quadTo(11f, 14f, 2f, 12f)
            quadTo(11f, 10f, 12f, 2f); close()
        }
    }

    val Crystal: ImageVector = build("Crystal") {
        // One pentagon: a flat top from x 7 to 17, widening to x 3..21 at y 9, down to a point at
        // (12, 22).
        fill { moveTo(7f, 4f); lineTo(17f, 4f); lineTo(21f, 9f); lineTo(12f, 22f); lineTo(3f, 9f); close() }
    }

    val Orb: ImageVector = build("Orb") {
        // A plain disc with radius 9.
        fill { circle(12f, 12f, 9f) }
    }

    // ── Inventory ──
    val ArrowUp: ImageVector = build("ArrowUp") {
        // Head spans x 4..20 down to y 11; shaft spans x 9..15 from y 11 to 21.
        fill { moveTo(12f, 3f); lineTo(20f, 11f); lineTo(15f, 11f); lineTo(15f, 21f); lineTo(9f, 21f); lineTo(9f, 11f); lineTo(4f, 11f); close() }
    }
    val Backpack: ImageVector = build("Backpack") {
        // Under even-odd, the pocket rectangle (9..15 by 13.5..18.5) lies inside the body and is
        // cut out as a hole.
        fill(true) {
            moveTo(6f, 8f); curveTo(6f, 4.5f, 8.5f, 3f, 12f, 3f); curveTo(15.5f, 3f, 18f, 4.5f, 18f, 8f)
            lineTo(18f, 21f); lineTo(6f, 21f); close()
            moveTo(9f, 13.5f); lineTo(15f, 13.5f); lineTo(15f, 18.5f); lineTo(9f, 18.5f); close()
        }
        // The handle is a separate thin stroke above the body, arching from (10, 3.5) to (14, 3.5)
        // with its control points at y 1.8.
        stroke(1.6f) { moveTo(10f, 3.5f); curveTo(10f, 1.8f, 14f, 1.8f, 14f, 3.5f) }
    }
    val Galaxy: ImageVector = build("Galaxy") {
        // A thin ring around a filled four-pointed star whose tips lie 4.5 units from the centre.
        stroke(1.5f) { circle(12f, 12f, 8.5f) }
        fill {
            moveTo(12f, 7.5f); lineTo(13f, 11f); lineTo(16.5f, 12f); lineTo(13f, 13f)
            lineTo(12f, 16.5f); lineTo(11f, 13f); lineTo(7.5f, 12f); lineTo(11f, 11f); close()
        }
    }
    val Tree: ImageVector = build("Tree") {
        // The canopy disc reaches y 14.5, below the trunk's top at y 13, so under NonZero the
        // trunk and canopy merge into one shape.
        fill {
            moveTo(11f, 13f); lineTo(13f, 13f); lineTo(13f, 21f); lineTo(11f, 21f); close()
            circle(12f, 8.5f, 6f)
        }
    }
    val Museum: ImageVector = build("Museum") {
        // Pediment triangle, beam, three columns and a base, stacked top to bottom; each part's
        // top edge meets the previous part's bottom edge.
        fill {
            moveTo(12f, 3f); lineTo(21f, 8f); lineTo(3f, 8f); close()
            moveTo(3f, 9f); lineTo(21f, 9f); lineTo(21f, 10.6f); lineTo(3f, 10.6f); close()
            moveTo(5f, 10.6f); lineTo(7f, 10.6f); lineTo(7f, 18.5f); lineTo(5f, 18.5f); close()
            moveTo(11f, 10.6f); lineTo(13f, 10.6f); lineTo(13f, 18.5f); lineTo(11f, 18.5f); close()
            moveTo(17f, 10.6f); lineTo(19f, 10.6f); lineTo(19f, 18.5f); lineTo(17f, 18.5f); close()
            moveTo(3f, 18.5f); lineTo(21f, 18.5f); lineTo(21f, 20.5f); lineTo(3f, 20.5f); close()
        }
    }
    val Amulet: ImageVector = build("Amulet") {
        // The chain is a stroked curve from (7, 4) to (17, 4) whose lowest point is near y 8.5;
        // the pendant diamond starts below it at y 10.
        stroke(1.6f) { moveTo(7f, 4f); curveTo(9f, 10f, 15f, 10f, 17f, 4f) }
        fill { moveTo(12f, 10f); lineTo(15f, 14f); lineTo(12f, 20f); lineTo(9f, 14f); close() }
    }
    val Layers: ImageVector = build("Layers") {
        fill {
            // A top diamond plus a chevron band below it that follows the lower edges of the
            // diamond, offset by 4 units.
            moveTo(12f, 3f); lineTo(21f, 8f); lineTo(12f, 13f); lineTo(3f, 8f); close()
            moveTo(3f, 12f); lineTo(12f, 17f); lineTo(21f, 12f); lineTo(19f, 11f); lineTo(12f, 15f); lineTo(5f, 11f); close()
        }
    }
    val MoneyBag: ImageVector = build("MoneyBag") {
        fill {
            // A neck trapezoid on top of a rounded sack; both share the edge at y 9, so they read
            // as one bag.
            moveTo(8f, 9f); lineTo(16f, 9f); lineTo(14.5f, 6f); lineTo(9.5f, 6f); close()
            moveTo(7f, 9f); curveTo(5f, 12f, 4f, 15f, 4f, 17f); curveTo(4f, 20f, 7f, 22f, 12f, 22f)
            curveTo(17f, 22f, 20f, 20f, 20f, 17f); curveTo(20f, 15f, 19f, 12f, 17f, 9f); close()
        }
    }

    // ── Rest: chrome, gear, settings ──
    val Hammer: ImageVector = build("Hammer") {
        fill {
            // Head rectangle, a rounded cap closed by a single curve on its right side, and a
            // handle that narrows from 3 units at the head to 1.8 at the bottom.
            moveTo(4.5f, 3.6f); lineTo(14f, 3.6f); lineTo(14f, 9.4f); lineTo(4.5f, 9.4f); close()
            moveTo(14f, 4.4f); curveTo(18.4f, 4.4f, 18.4f, 8.6f, 14f, 8.6f); close()
            moveTo(9f, 9.4f); lineTo(12f, 9.4f); lineTo(11.4f, 21f); lineTo(9.6f, 21f); close()
        }
    }
    val Key: ImageVector = build("Key") {
        // The bow is a ring (radius 4 with a radius 1.7 hole) under even-odd. Its outer edge
        // reaches y 10.5, which is exactly where the shaft starts.
        fill(true) {
            circle(12f, 6.5f, 4f)
            circle(12f, 6.5f, 1.7f)
        }
        // Shaft and teeth go in a separate NonZero path, so the bow's even-odd rule does not cut
        // them where they touch.
        fill {
            moveTo(11f, 10.5f); lineTo(13f, 10.5f); lineTo(13f, 20.5f); lineTo(11f, 20.5f); close()
            moveTo(13f, 15f); lineTo(16f, 15f); lineTo(16f, 16.8f); lineTo(13f, 16.8f); close()
            moveTo(13f, 18.5f); lineTo(15.2f, 18.5f); lineTo(15.2f, 20.3f); lineTo(13f, 20.3f); close()
        }
    }
    val Person: ImageVector = build("Person") {
        fill {
            // A head disc with radius 4, and a shoulder arc from (4, 21) to (20, 21) that peaks at
            // y 13.
            circle(12f, 7f, 4f)
            moveTo(4f, 21f); curveTo(4f, 16f, 7.5f, 13f, 12f, 13f); curveTo(16.5f, 13f, 20f, 16f, 20f, 21f); close()
        }
    }
    val Gear: ImageVector = build("Gear") {
        // A 16-vertex outline that alternates tooth tips and valleys, with an even-odd hole of
        // radius 2.8 at the centre.
        fill(true) {
            moveTo(21.5f, 12f); lineTo(18f, 14.5f); lineTo(18.7f, 18.7f); lineTo(14.5f, 18f)
            lineTo(12f, 21.5f); lineTo(9.5f, 18f); lineTo(5.3f, 18.7f); lineTo(6f, 14.5f)
            lineTo(2.5f, 12f); lineTo(6f, 9.5f); lineTo(5.3f, 5.3f); lineTo(9.5f, 6f)
            lineTo(12f, 2.5f); lineTo(14.5f, 6f); lineTo(18.7f, 5.3f); lineTo(18f, 9.5f); close()
            circle(12f, 12f, 2.8f)
        }
    }

    // ── Chrome system ──

    val Close: ImageVector = build("Close") {
        // Chrome icons are stroke-only with width 2.4. Round caps extend each end by half the
        // width, so these lines from 6 to 18 render from about 4.8 to 19.2.
        stroke(2.4f) { moveTo(6f, 6f); lineTo(18f, 18f); moveTo(18f, 6f); lineTo(6f, 18f) }
    }
    val Check: ImageVector = build("Check") {
        // A single polyline: a short leg down to (9, 17) and a long leg up to (20, 6).
        stroke(2.4f) { moveTo(4f, 12f); lineTo(9f, 17f); lineTo(20f, 6f) }
    }
    /**
     * This chevron and ChevronRight are mirror images about x = 12, each with its apex 7 units
     * from its open ends.
     */
    val ChevronLeft: ImageVector = build("ChevronLeft") {
        stroke(2.4f) { moveTo(15f, 5f); lineTo(8f, 12f); lineTo(15f, 19f) }
    }
    val ChevronRight: ImageVector = build("ChevronRight") {
        stroke(2.4f) { moveTo(9f, 5f); lineTo(16f, 12f); lineTo(9f, 19f) }
    }
    val Plus: ImageVector = build("Plus") {
        // Two 14-unit strokes that cross at the centre.
        stroke(2.4f) { moveTo(12f, 5f); lineTo(12f, 19f); moveTo(5f, 12f); lineTo(19f, 12f) }
    }

    // ── World locations ──
    val Users: ImageVector = build("Users") {
        // Two head discs with two shoulder shapes beneath them, all in one NonZero path; the
        // smaller figure sits to the right of and behind the larger one.
        fill {
            circle(9f, 8f, 3.2f); circle(16f, 9f, 2.6f)
            moveTo(3f, 20f); curveTo(3f, 16f, 6f, 14f, 9f, 14f); curveTo(12f, 14f, 15f, 16f, 15f, 20f); close()
            moveTo(15f, 17f); curveTo(16f, 15.5f, 18f, 15f, 20f, 17f); curveTo(21f, 18f, 21f, 20f, 21f, 20f); lineTo(15.5f, 20f); close()
        }
    }
    val Store: ImageVector = build("Store") {
        fill {
            // The awning band, then a scalloped valance whose dips reach y 12 on the wall's top
            // edge.
            moveTo(4f, 4f); lineTo(20f, 4f); lineTo(21f, 9f); lineTo(3f, 9f); close()
            moveTo(3f, 9f); lineTo(5f, 12f); lineTo(7f, 9f); lineTo(9f, 12f); lineTo(11f, 9f); lineTo(13f, 12f); lineTo(15f, 9f)
            lineTo(17f, 12f); lineTo(19f, 9f); lineTo(21f, 12f); lineTo(21f, 9f); close()
        }
        // The door lies inside the wall in this even-odd layer, so it is cut out of the wall.
        fill(true) {
            // The door's bottom edge lies on the wall's bottom edge at y 20, so the cut-out opens
            // to the bottom of the icon.
            moveTo(4f, 12f); lineTo(20f, 12f); lineTo(20f, 20f); lineTo(4f, 20f); close()
            moveTo(9f, 14f); lineTo(15f, 14f); lineTo(15f, 20f); lineTo(9f, 20f); close()
        }
    }

    // ── Run-states ──
    val Lock: ImageVector = build("Lock") {
        // The body is a filled rectangle. Both shackle legs end at y 11, on the body's top edge.
        fill { moveTo(5f, 11f); lineTo(19f, 11f); lineTo(19f, 21f); lineTo(5f, 21f); close() }
        stroke(2f) {
            moveTo(7.5f, 11f); lineTo(7.5f, 8f); curveTo(7.5f, 5.5f, 9.5f, 4f, 12f, 4f)
            curveTo(14.5f, 4f, 16.5f, 5.5f, 16.5f, 8f); lineTo(16.5f, 11f)
        }
    }
    val Unlock: ImageVector = build("Unlock") {
        fill { moveTo(5f, 11f); lineTo(19f, 11f); lineTo(19f, 21f); lineTo(5f, 21f); close() }
        // The same body and arch as Lock, but the right leg stops at y 8 instead of reaching the
        // body, so the shackle reads as open.
        stroke(2f) { moveTo(7.5f, 11f); lineTo(7.5f, 8f); curveTo(7.5f, 5.5f, 9.5f, 4f, 12f, 4f); curveTo(14.5f, 4f, 16.5f, 5.5f, 16.5f, 8f) }
    }
    val Fire: ImageVector = build("Fire") {
        fill {
            // A flame outline made of five curves from the tip at (12, 2); the dip at (9.5,
            // 8)..(11.5, 10) forms the inner tongue.
            moveTo(12f, 2f)
            curveTo(15f, 6.5f, 16.5f, 9f, 16.5f, 13f); curveTo(16.5f, 17.5f, 14.5f, 21f, 12f, 21f)
            curveTo(9.5f, 21f, 7.5f, 17.5f, 7.5f, 14f); curveTo(7.5f, 11.5f, 9f, 10.5f, 9.5f, 8f)
            curveTo(10.5f, 9.5f, 11f, 10f, 11.5f, 10f); curveTo(11.5f, 7f, 12f, 4f, 12f, 2f); close()
        }
    }
    val Crown: ImageVector = build("Crown") {
        fill {
            // Three crown points at x 3, 12 and 21 with dips at y 13, and a base from x 5 to 19 at
            // y 19.
            moveTo(3f, 8f); lineTo(7f, 13f); lineTo(12f, 5.5f); lineTo(17f, 13f); lineTo(21f, 8f)
            lineTo(19f, 19f); lineTo(5f, 19f); close()
        }
    }
    val Trophy: ImageVector = build("Trophy") {
        fill {
            // Cup, stem and base stacked top to bottom; the cup's bottom at y 14 meets the stem's
            // top.
            moveTo(7f, 4f); lineTo(17f, 4f); lineTo(17f, 8f); curveTo(17f, 12f, 14.5f, 14f, 12f, 14f)
            curveTo(9.5f, 14f, 7f, 12f, 7f, 8f); close()
            moveTo(11f, 14f); lineTo(13f, 14f); lineTo(13f, 18f); lineTo(11f, 18f); close()
            moveTo(7.5f, 18f); lineTo(16.5f, 18f); lineTo(16.5f, 20.5f); lineTo(7.5f, 20.5f); close()
        }
    }

    // ── Gear-slot family (for non-emoji slot icons) ──
    val Shirt: ImageVector = build("Shirt") {
        fill {
            // Sleeves, body and a collar curve, closed from (15, 4) back to (9, 4) through control
            // points at y 6 so the neckline dips.
            moveTo(9f, 4f); lineTo(4f, 7f); lineTo(6f, 10.5f); lineTo(8f, 9f); lineTo(8f, 20f); lineTo(16f, 20f)
            lineTo(16f, 9f); lineTo(18f, 10.5f); lineTo(20f, 7f); lineTo(15f, 4f); curveTo(15f, 6f, 9f, 6f, 9f, 4f); close()
        }
    }
    val Boot: ImageVector = build("Boot") {
        fill {
            // The shaft runs x 7..11 from y 3 down; the toe reaches out to x 18, and the sole sits
            // at y 20.
            moveTo(7f, 3f); lineTo(11f, 3f); lineTo(11f, 13f); lineTo(18f, 16f); lineTo(18f, 20f); lineTo(5f, 20f)
            lineTo(5f, 12f); curveTo(6.5f, 11.5f, 7f, 10f, 7f, 8f); close()
        }
    }
    val Ring: ImageVector = build("Ring") {
        // A ring (outer radius 6, hole radius 3.2) centred at (12, 15) under even-odd. Its top
        // edge at y 9 leaves a 1.5-unit gap below the stone triangle, which ends at y 7.5.
        fill(true) {
            circle(12f, 15f, 6f)
            circle(12f, 15f, 3.2f)
        }
        fill { moveTo(9.5f, 7.5f); lineTo(12f, 3f); lineTo(14.5f, 7.5f); close() }
    }
    val Refresh: ImageVector = build("Refresh") {
        fill {
            // Uses relative and reflective curves; a reflective curve mirrors the previous control
            // point to keep the arc smooth. The arrowhead runs lineTo (13, 11), right 7 to (20,
            // 11), up to (20, 4), then by (-2.35, 2.35) back to the start (17.65, 6.35).
            moveTo(17.65f, 6.35f)
            curveTo(16.2f, 4.9f, 14.21f, 4f, 12f, 4f)
            curveToRelative(-4.42f, 0f, -7.99f, 3.58f, -7.99f, 8f)
            reflectiveCurveToRelative(3.57f, 8f, 7.99f, 8f)
            curveToRelative(3.73f, 0f, 6.84f, -2.55f, 7.73f, -6f)
            horizontalLineToRelative(-2.08f)
            curveToRelative(-0.82f, 2.33f, -3.04f, 4f, -5.65f, 4f)
            curveToRelative(-3.31f, 0f, -6f, -2.69f, -6f, -6f)
            reflectiveCurveToRelative(2.69f, -6f, 6f, -6f)
            curveToRelative(1.66f, 0f, 3.14f, 0.69f, 4.22f, 1.78f)
            lineTo(13f, 11f)
            horizontalLineToRelative(7f)
            verticalLineTo(4f)
            lineToRelative(-2.35f, 2.35f)
            close()
        }
    }
    val Info: ImageVector = build("Info") {
        fill(true) {
            // The dot circle and the bar both lie inside the radius-9.5 disc, so even-odd cuts
            // them out and the letter shows as background.
            circle(12f, 12f, 9.5f)
            circle(12f, 7.6f, 1.3f)
            moveTo(10.7f, 10.5f); lineTo(13.3f, 10.5f); lineTo(13.3f, 17f); lineTo(10.7f, 17f); close()
        }
    }

    // ── Side-games hub ──
    val Fish: ImageVector = build("Fish") {
        // Single-eye profile fish facing right; tail and fin are a second layer.
        fill(true) {
            // A lens-shaped body from (7, 12) to (21, 12); the eye circle lies inside it, so
            // even-odd cuts it as a hole.
            moveTo(7f, 12f)
            curveTo(10f, 6f, 17f, 5.5f, 21f, 12f)
            curveTo(17f, 18.5f, 10f, 18f, 7f, 12f)
            close()
            circle(17.4f, 10.6f, 1f)
        }
        // The tail overlaps the body between x 7 and 7.4; because it is a separate NonZero layer,
        // that overlap stays filled instead of becoming a hole.
        fill {
            moveTo(7.4f, 12f); lineTo(2.4f, 7.4f); lineTo(4.3f, 12f); lineTo(2.4f, 16.6f); close()
            moveTo(11.6f, 6.6f); lineTo(13.4f, 3.4f); lineTo(15.8f, 7.4f); close()
        }
    }
    val FishingRod: ImageVector = build("FishingRod") {
        // Three strokes of different widths: a 2.2 rod along the diagonal, a thicker 3.4 grip over
        // its butt end, and a thin 1.3 line from the rod tip ending at (19.4, 15.4), where the
        // bobber disc's top edge sits (17.2 - 1.8).
        stroke(2.2f) { moveTo(3.2f, 20.8f); lineTo(18.6f, 5.2f) }
        stroke(3.4f) { moveTo(3.4f, 20.6f); lineTo(6.6f, 17.4f) }
        stroke(1.3f) { moveTo(18.6f, 5.2f); curveTo(20.6f, 9f, 20.4f, 13f, 19.4f, 15.4f) }
        fill { circle(19.2f, 17.2f, 1.8f) }
    }
    val Hook: ImageVector = build("Hook") {
        fill(true) {
            // The eye is a ring under even-odd. Its outer edge reaches y 5.9, so the shank stroke
            // starting at y 5.4 overlaps it slightly.
            circle(12f, 3.6f, 2.3f)
            circle(12f, 3.6f, 0.9f)
        }
        stroke(2f) {
            moveTo(12f, 5.4f)
            lineTo(12f, 13f)
            curveTo(12f, 18.6f, 5.4f, 18.6f, 5.4f, 13.4f)
        }
        fill { moveTo(5.4f, 13.6f); lineTo(8.8f, 9.2f); lineTo(7.4f, 14.4f); close() }
    }
    val Droplet: ImageVector = build("Droplet") {
        fill(true) {
            // The highlight circle at (9.4, 15.6) with radius 1.9 lies inside the drop, so
            // even-odd cuts it out as a hole.
            moveTo(12f, 2.5f); curveTo(12f, 2.5f, 5f, 10.5f, 5f, 15.2f)
            curveTo(5f, 18.9f, 8.1f, 21.5f, 12f, 21.5f)
            curveTo(15.9f, 21.5f, 19f, 18.9f, 19f, 15.2f)
            curveTo(19f, 10.5f, 12f, 2.5f, 12f, 2.5f); close()
            circle(9.4f, 15.6f, 1.9f)
        }
    }
    val Runner: ImageVector = build("Runner") {
        // A head disc with radius 2.6; the body, arms and two bent legs are separate stroked
        // polylines that share the hip point (11.6, 13.4).
        fill { circle(14.6f, 4.6f, 2.6f) }
        stroke(2.2f) {
            moveTo(15.4f, 8.2f); lineTo(11.6f, 13.4f)
            moveTo(14.6f, 10f); lineTo(19.4f, 11.6f)
            moveTo(13.6f, 9.4f); lineTo(8.4f, 8.2f)
            moveTo(11.6f, 13.4f); lineTo(13.8f, 17f); lineTo(11.2f, 20.6f)
            moveTo(11.6f, 13.4f); lineTo(6.6f, 15.4f); lineTo(4.4f, 20.2f)
        }
    }
    val BootPrint: ImageVector = build("BootPrint") {
        fill {
            // Two separate subpaths: a large sole print on top and a smaller heel print below,
            // with a gap between y 14.4 and 16.2.
            moveTo(8.6f, 2.6f); curveTo(13.4f, 2.6f, 16.2f, 5.4f, 16.2f, 9.4f)
            curveTo(16.2f, 12.6f, 13.8f, 14.4f, 11.4f, 14.4f); curveTo(8.6f, 14.4f, 6.6f, 12.2f, 6.6f, 8.4f)
            curveTo(6.6f, 5.2f, 7.2f, 3.4f, 8.6f, 2.6f); close()
            moveTo(11.6f, 16.2f); curveTo(14.6f, 16.2f, 16f, 18f, 16f, 19.8f); curveTo(16f, 21.4f, 14.6f, 22.4f, 12.6f, 22.4f)
            curveTo(10.4f, 22.4f, 9f, 21.2f, 9f, 19.4f); curveTo(9f, 17.6f, 10f, 16.2f, 11.6f, 16.2f); close()
        }
    }
    val Compass: ImageVector = build("Compass") {
        // A thin ring, a needle rhombus along the diagonal from (16.6, 7.4) to (7.4, 16.6), and a
        // small pivot disc at the centre.
        stroke(1.8f) { circle(12f, 12f, 9f) }
        fill {
            moveTo(16.6f, 7.4f); lineTo(13.3f, 13.3f); lineTo(7.4f, 16.6f); lineTo(10.7f, 10.7f); close()
        }
        fill { circle(12f, 12f, 1.1f) }
    }
    val Anvil: ImageVector = build("Anvil") {
        fill {
            // Horn top, a tapered waist and a base block, stacked with shared edges at y 11.4 and
            // 16.6.
            moveTo(3f, 7.2f); lineTo(15f, 7.2f); lineTo(21.6f, 9.4f); lineTo(15f, 11.4f); lineTo(3f, 11.4f); close()
            moveTo(7.2f, 11.4f); lineTo(12.8f, 11.4f); lineTo(11.6f, 16.6f); lineTo(8.4f, 16.6f); close()
            moveTo(4.4f, 16.6f); lineTo(15.6f, 16.6f); lineTo(15.6f, 20.2f); lineTo(4.4f, 20.2f); close()
        }
    }
    val Pan: ImageVector = build("Pan") {
        fill {
            // The bowl is a half-round from x 3 to 16 below y 11; the handle is a slanted
            // quadrilateral rising to the right from the bowl's rim.
            moveTo(3f, 11f); lineTo(16f, 11f)
            curveTo(16f, 17.6f, 12.6f, 20.2f, 9.5f, 20.2f); curveTo(6.4f, 20.2f, 3f, 17.6f, 3f, 11f); close()
            moveTo(15.4f, 11.4f); lineTo(21.6f, 8.6f); lineTo(22.4f, 10.4f); lineTo(16.2f, 13.2f); close()
        }
    }
    val Pot: ImageVector = build("Pot") {
        fill {
            // Lid rim, knob and body, where the body tapers from 14 units at the top to 11.2 at
            // the bottom.
            moveTo(4f, 7.6f); lineTo(20f, 7.6f); lineTo(20f, 9.6f); lineTo(4f, 9.6f); close()
            moveTo(11f, 5.2f); lineTo(13f, 5.2f); lineTo(13f, 7.6f); lineTo(11f, 7.6f); close()
            moveTo(5f, 10.4f); lineTo(19f, 10.4f); lineTo(17.6f, 20.4f); lineTo(6.4f, 20.4f); close()
        }
        // Two short side handles drawn as strokes at y 12.6, sticking out 2.4 units past each side
        // of the body.
        stroke(1.8f) { moveTo(5.2f, 12.6f); lineTo(2.8f, 12.6f); moveTo(18.8f, 12.6f); lineTo(21.2f, 12.6f) }
    }
    val Pickaxe: ImageVector = build("Pickaxe") {
        fill {
            // The handle is a filled bar 2 units wide. The curved head is a stroke drawn over it,
            // and the two tip triangles are added last.
            moveTo(11f, 7.6f); lineTo(13f, 7.6f); lineTo(13f, 21.4f); lineTo(11f, 21.4f); close()
        }
        stroke(2.2f) { moveTo(3.4f, 10.4f); curveTo(6.4f, 5.6f, 17.6f, 5.6f, 20.6f, 10.4f) }
        fill {
            moveTo(1.6f, 12.6f); lineTo(4.6f, 9.2f); lineTo(4.6f, 12.4f); close()
            moveTo(22.4f, 12.6f); lineTo(19.4f, 9.2f); lineTo(19.4f, 12.4f); close()
        }
    }
    val Axe: ImageVector = build("Axe") {
        // The handle is a thin diagonal quadrilateral from the bottom-left corner up to about (14,
        // 9).
        fill { moveTo(4.6f, 21.4f); lineTo(2.8f, 19.6f); lineTo(13.2f, 8.4f); lineTo(15f, 10.2f); close() }
        fill {
            moveTo(12.2f, 7.4f); lineTo(16.4f, 3f); curveTo(21.8f, 5.6f, 22.4f, 11.4f, 18.6f, 14.6f)
            lineTo(15.2f, 10.6f); close()
        }
    }
    val Sprout: ImageVector = build("Sprout") {
        // A stroked stem with two filled leaves, each made of two curves meeting at its tip.
        stroke(2f) { moveTo(12f, 21.4f); lineTo(12f, 11f) }
        fill {
            moveTo(11.4f, 12.4f); curveTo(6.5f, 12.8f, 3.6f, 10.2f, 3.4f, 6.6f); curveTo(8.4f, 6.2f, 11.2f, 8.8f, 11.4f, 12.4f); close()
            moveTo(12.6f, 11.6f); curveTo(12.8f, 7.6f, 15.8f, 4.6f, 20.8f, 4.4f); curveTo(20.6f, 8.6f, 17.6f, 11.4f, 12.6f, 11.6f); close()
        }
    }
    val Depot: ImageVector = build("Depot") {
        // Crate outline with cross-braced middle panel.
        stroke(1.9f) {
            // Because this is a stroke, the closed rectangle shows only its outline. The two
            // diagonals run between y 9 and 16, crossing in the middle panel between those two
            // bars.
            moveTo(3.2f, 5.4f); lineTo(20.8f, 5.4f); lineTo(20.8f, 19.6f); lineTo(3.2f, 19.6f); close()
            moveTo(3.2f, 9f); lineTo(20.8f, 9f)
            moveTo(3.2f, 16f); lineTo(20.8f, 16f)
            moveTo(3.2f, 16f); lineTo(20.8f, 9f)
            moveTo(3.2f, 9f); lineTo(20.8f, 16f)
        }
    }
    val Chevron: ImageVector = build("Chevron") {
        // Doubled chevron pointing up.
        fill {
            // Both chevrons have the same shape; the second is shifted 9.2 units down (3.2 to
            // 12.4), and each arm is 3.4 units wide at its base.
            moveTo(12f, 3.2f); lineTo(21f, 11.4f); lineTo(17.6f, 11.4f); lineTo(12f, 6.3f); lineTo(6.4f, 11.4f); lineTo(3f, 11.4f); close()
            moveTo(12f, 12.4f); lineTo(21f, 20.6f); lineTo(17.6f, 20.6f); lineTo(12f, 15.5f); lineTo(6.4f, 20.6f); lineTo(3f, 20.6f); close()
        }
    }

    // ── Resource & food items ──
    val OreChunk: ImageVector = build("OreChunk") {
        // The three flecks are circles inside the lump outline, so even-odd cuts them out as
        // holes.
        fill(true) {
            moveTo(6.4f, 8.2f); lineTo(12.6f, 4.4f); lineTo(19.4f, 8f)
            lineTo(20.4f, 15.4f); lineTo(13.6f, 20.2f); lineTo(5.2f, 17.2f); lineTo(3.4f, 11.6f)
            close()
            circle(9.6f, 10.6f, 1.5f)
            circle(15.4f, 13.6f, 1.9f)
            circle(10.2f, 16f, 1.2f)
        }
    }
    val CoalLump: ImageVector = build("CoalLump") {
        fill {
            // Two separate lumps: a large one and a smaller one at the lower right that overlaps
            // it near (15.4..19.2, 15.6..17.6).
            moveTo(4.2f, 12.4f); lineTo(8.4f, 6.2f); lineTo(15.2f, 5f); lineTo(20.4f, 9.4f)
            lineTo(19.2f, 15.6f); lineTo(12.8f, 18.6f); lineTo(6.2f, 17.2f); close()
            moveTo(15.4f, 17.6f); lineTo(18.4f, 15.6f); lineTo(21.6f, 18f); lineTo(19.4f, 21.4f); lineTo(15.8f, 20.8f); close()
        }
    }
    val Log: ImageVector = build("Log") {
        fill(true) {
            // The inner ellipse (x 5.2..8.8) lies inside the log's left cap (which starts at x
            // 4.4), so even-odd cuts it out as the cut end.
            moveTo(7f, 6.2f); lineTo(19f, 6.2f); curveTo(20.6f, 6.2f, 21.6f, 8.8f, 21.6f, 12f)
            curveTo(21.6f, 15.2f, 20.6f, 17.8f, 19f, 17.8f); lineTo(7f, 17.8f); curveTo(5.4f, 17.8f, 4.4f, 15.2f, 4.4f, 12f)
            curveTo(4.4f, 8.8f, 5.4f, 6.2f, 7f, 6.2f); close()
            moveTo(7f, 8.4f); curveTo(8f, 8.4f, 8.8f, 10f, 8.8f, 12f); curveTo(8.8f, 14f, 8f, 15.6f, 7f, 15.6f)
            curveTo(6f, 15.6f, 5.2f, 14f, 5.2f, 12f); curveTo(5.2f, 10f, 6f, 8.4f, 7f, 8.4f); close()
        }
    }
    val Produce: ImageVector = build("Produce") {
        // A fruit disc with radius 6.6, topped by a stem from y 4.6 to 8.8 and a leaf curving out
        // to the right.
        fill { circle(12f, 14.6f, 6.6f) }
        fill {
            moveTo(11.2f, 4.6f); lineTo(12.8f, 4.6f); lineTo(12.8f, 8.8f); lineTo(11.2f, 8.8f); close()
            moveTo(12.8f, 5.6f); curveTo(15.6f, 3.4f, 18.6f, 3.8f, 19.8f, 4.8f); curveTo(18.4f, 7.4f, 15.2f, 8f, 12.8f, 7f); close()
        }
    }
    val WheatSheaf: ImageVector = build("WheatSheaf") {
        // A 1.8-wide stalk, then five grains: one at the top and two pairs, each mirrored about x
        // = 12.
        stroke(1.8f) { moveTo(12f, 22f); lineTo(12f, 9f) }
        fill {
            moveTo(12f, 3.2f); curveTo(14.4f, 5.2f, 14.4f, 8f, 12f, 9.6f); curveTo(9.6f, 8f, 9.6f, 5.2f, 12f, 3.2f); close()
            moveTo(11.4f, 8f); curveTo(10.6f, 11.2f, 8.2f, 12.6f, 5.8f, 12.4f); curveTo(6.2f, 9.4f, 8.6f, 7.6f, 11.4f, 8f); close()
            moveTo(12.6f, 8f); curveTo(15.4f, 7.6f, 17.8f, 9.4f, 18.2f, 12.4f); curveTo(15.8f, 12.6f, 13.4f, 11.2f, 12.6f, 8f); close()
            moveTo(11.4f, 12.6f); curveTo(10.6f, 15.8f, 8.2f, 17.2f, 5.8f, 17f); curveTo(6.2f, 14f, 8.6f, 12.2f, 11.4f, 12.6f); close()
            moveTo(12.6f, 12.6f); curveTo(15.4f, 12.2f, 17.8f, 14f, 18.2f, 17f); curveTo(15.8f, 17.2f, 13.4f, 15.8f, 12.6f, 12.6f); close()
        }
    }
    val Bait: ImageVector = build("Bait") {
        // A thick 3.2 stroke bends the worm's body into an S curve; the head disc at (18.2, 7.2)
        // covers the stroke's end at (17, 6.4).
        stroke(3.2f) {
            moveTo(5.4f, 17.8f)
            curveTo(9.4f, 20.6f, 12.6f, 16.4f, 10.6f, 12.6f)
            curveTo(8.6f, 8.8f, 12.4f, 4.6f, 17f, 6.4f)
        }
        fill { circle(18.2f, 7.2f, 2.4f) }
    }
    val Flask: ImageVector = build("Flask") {
        // The neck and body overlap between y 8 and 8.6, so NonZero merges them with no seam.
        fill {
            moveTo(10f, 3f); lineTo(14f, 3f); lineTo(14f, 8.6f); lineTo(10f, 8.6f); close()
            moveTo(10f, 8f); lineTo(14f, 8f); lineTo(20.6f, 19.4f)
            curveTo(21.4f, 20.8f, 20.4f, 21.8f, 19f, 21.8f)
            lineTo(5f, 21.8f); curveTo(3.6f, 21.8f, 2.6f, 20.8f, 3.4f, 19.4f); close()
        }
        // The lip stroke spans x 8.6..15.4, wider than the 10..14 neck, which gives the neck a
        // rim.
        stroke(1.6f) { moveTo(8.6f, 3f); lineTo(15.4f, 3f) }
    }
    val Gemstone: ImageVector = build("Gemstone") {
        // The crown ends at y 9.4 and the pavilion starts at y 10.2; the 0.8 gap shows as the
        // girdle line.
        fill {
            moveTo(7.6f, 4.6f); lineTo(16.4f, 4.6f); lineTo(21.2f, 9.4f); lineTo(2.8f, 9.4f); close()
            moveTo(2.8f, 10.2f); lineTo(21.2f, 10.2f); lineTo(12f, 21.4f); close()
        }
    }
    val Ingot: ImageVector = build("Ingot") {
        fill {
            // Two stacked trapezoids, with the back bar set up and to the right of the front one.
            moveTo(9.4f, 6.4f); lineTo(19.6f, 6.4f); lineTo(21.8f, 11.4f); lineTo(7.2f, 11.4f); close()
            moveTo(4.4f, 12.6f); lineTo(16.6f, 12.6f); lineTo(19.2f, 18.6f); lineTo(1.8f, 18.6f); close()
        }
    }
    val Meal: ImageVector = build("Meal") {
        fill {
            // A dome from x 3.4 to 20.6, a knob disc on top, and a tray from x 2 to 22 starting 1
            // unit below the dome's base.
            moveTo(3.4f, 15.4f); curveTo(3.4f, 9.6f, 7.4f, 5.6f, 12f, 5.6f)
            curveTo(16.6f, 5.6f, 20.6f, 9.6f, 20.6f, 15.4f); close()
            circle(12f, 4.4f, 1.6f)
            moveTo(2f, 16.4f); lineTo(22f, 16.4f); lineTo(22f, 18.6f); lineTo(2f, 18.6f); close()
        }
    }

    // ── Migration: emoji glyph -> icon ──

    fun forGlyph(glyph: String): ImageVector = when (glyph.trim().replace("\uFE0F", "")) {
        "ⓘ" -> Info
        "◆" -> Shard
        "★" -> Star
        "⚔" -> Sword
        "🛡" -> Shield
        "⚡" -> Bolt
        "🎯" -> Target
        "🗡" -> Dagger
        "🪙" -> Coin
        "📊" -> BarChart
        "📈" -> BarChart
        "✦" -> Sparkle
        "⭐" -> Star
        "🌟" -> Star
        "💤" -> Moon
        "✨" -> Sparkle
        "👑" -> Crown
        "🔥" -> Fire
        "🏆" -> Trophy
        "🎒" -> Backpack
        "📿" -> Amulet
        "🔨" -> Hammer
        "🗝" -> Key
        "🧍" -> Person
        "👤" -> Person
        "⚙" -> Gear
        "🔒" -> Lock
        "🔓" -> Unlock
        // Gear-slot glyphs
        "👕" -> Shirt
        "🥾" -> Boot
        "💍" -> Ring
        "💎" -> Crystal
        else -> Star // unknown glyph -> neutral mark, never an emoji
    }

    // ── Slot / stat / source / activity mapping ──

    fun slotIcon(slot: EquipmentSlot): ImageVector = when (slot) {
        // With no else branch, this when compiles only while it lists every EquipmentSlot
        // constant, so adding a slot forces a change here. The same holds for the other enum
        // lookups below.
        EquipmentSlot.WEAPON -> Sword
        EquipmentSlot.OFFHAND -> Shield
        EquipmentSlot.BODY_ARMOR -> Shirt
        EquipmentSlot.BOOTS -> Boot
        EquipmentSlot.RING -> Ring
        EquipmentSlot.TRINKET -> Amulet
    }

    /**
     * Some stats share an icon: CRITICAL_RATE and ACCURACY both give Target, and DEFENCE and
     * CRIT_DEFENCE both give Shield, so callers cannot tell those stats apart by icon alone.
     */
    fun forStat(stat: GameStatId): ImageVector = when (stat) {
        GameStatId.ATTACK -> Sword
        GameStatId.DEFENCE -> Shield
        GameStatId.VITALITY -> Heart
        GameStatId.ATK_SPEED -> Bolt
        GameStatId.CRITICAL_RATE -> Target
        GameStatId.CRIT_DAMAGE -> Dagger
        GameStatId.PENETRATION -> Arrow
        GameStatId.DODGE -> Wind
        GameStatId.VAMP -> Blood
        GameStatId.REGEN -> Cross
        GameStatId.RESISTANCE -> Brick
        GameStatId.THORNS -> Thorn
        GameStatId.GOLD_BOOST -> Coin
        GameStatId.EXP_BOOST -> BarChart
        GameStatId.SHARD_BOOST -> Shard
        GameStatId.DROP_RATE -> Gift
        GameStatId.LUCK -> Star
        GameStatId.IDLE_EFF -> Moon
        GameStatId.ACCURACY -> Target
        GameStatId.CRIT_DEFENCE -> Shield
    }

    /**
     * Several results are shared with other lookups: Amulet is also the TRINKET slot icon, Crystal
     * is also given for a glyph, and Meal is also the MEAL resource-group icon.
     */
    fun forSource(source: StatSource): ImageVector = when (source) {
        StatSource.LEVEL_BASE -> ArrowUp
        StatSource.GEAR -> Backpack
        StatSource.TALENT_UNIVERSE -> Galaxy
        StatSource.TALENT_TREE -> Tree
        StatSource.ASCENSION -> Crystal
        StatSource.COLLECTION -> Museum
        StatSource.ASTRAL -> Sparkle
        StatSource.RELIC -> Amulet
        StatSource.STARLIGHT -> Star
        StatSource.EXTERNAL -> Layers
        StatSource.PAYOUT -> MoneyBag
        StatSource.BUFF -> Meal
    }

    /**
     * Each activity maps to its own icon; none of these five icons is returned by forStat or
     * forSource.
     */
    fun forActivity(activity: ActivityId): ImageVector = when (activity) {
        ActivityId.FISHING -> FishingRod
        ActivityId.RUNNING -> Runner
        ActivityId.ROGUELIKE -> Compass
        ActivityId.SMITHING -> Anvil
        ActivityId.COOKING -> Pan
    }

    /** Icon for a resource zone. */
    fun forZone(zone: ResourceZone): ImageVector = when (zone) {
        // Sprout and WheatSheaf are also the HERB and CROP icons in forResourceGroup, so a zone
        // and its group can show the same shape.
        ResourceZone.MINING -> Pickaxe
        ResourceZone.WOODCHOPPING -> Axe
        ResourceZone.GATHERING -> Sprout
        ResourceZone.FARMING -> WheatSheaf
    }

    /**
     * Icon for a resource group. Each group gets a distinct silhouette so a
     * row of chips reads as varied items, not one shape in different colours.
     */
    fun forResourceGroup(group: ResourceGroup): ImageVector = when (group) {
        // Within this function, all twelve groups map to different icons.
        ResourceGroup.ORE -> OreChunk
        ResourceGroup.COAL -> CoalLump
        ResourceGroup.WOOD -> Log
        ResourceGroup.HERB -> Sprout
        ResourceGroup.PRODUCE -> Produce
        ResourceGroup.CROP -> WheatSheaf
        ResourceGroup.BAIT -> Bait
        ResourceGroup.FISH -> Fish
        ResourceGroup.MATERIAL -> Flask
        ResourceGroup.GEM -> Gemstone
        ResourceGroup.BAR -> Ingot
        ResourceGroup.MEAL -> Meal
    }
}
