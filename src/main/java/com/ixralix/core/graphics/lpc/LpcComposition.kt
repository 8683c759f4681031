package com.ixralix.core.graphics.lpc

/**
 * Resolves an equipment selection into the ordered list of sprite-sheet layers to draw.
 *
 * Given what each category currently has equipped, it yields a stack ordered by the
 * manifest's layer order, with the behind-the-body halves of held items placed before
 * their anchor category, for a given animation and frame column.
 */
object LpcComposition {

    const val NONE = "none"
    private const val HAIR = "hair"

    /** A single drawable layer in the composited stack. */
    data class Layer(
        val category: String,
        val item: String,
        /** The resolved animation whose sheet is drawn. */
        val animation: String,
        val sheetPath: String,
        val material: String?,
        val ramp: String?,
        /** Frame column within the row (walk cycle phase, etc.). */
        val column: Int,
        /** Cell size of the sheet this layer draws from. */
        val cellSize: Int = LpcManifest.CELL,
        /** True for a held item's behind-the-body copy (drawn before its anchor
         *  category). False for the in-front copy and for ordinary one-piece sheets. */
        val behindBody: Boolean = false,
    )

    /**
     * Resolves the ordered layer stack. [parts] maps category id → item id and
     * [colors] maps category id → ramp id. [column] has the same meaning as in [cell].
     */
    fun resolve(
        manifest: LpcManifest,
        parts: Map<String, String>,
        colors: Map<String, String>,
        animation: String,
        column: Int,
    ): List<Layer> {
        /**
         * A head of "none" counts as no head in the allow and hair checks.
         */
        val head = parts["heads"]?.takeIf { it != NONE }
        // The helmet only counts for hiding hair when it isn't disabled for the current head.
        val helmet = parts[manifest.helmetCategory]
            ?.takeIf { it != NONE && manifest.categoryAllowed(manifest.helmetCategory, head) }

        // Layers drawn at their own category's position, bucketed by category; held items'
        // behind-body halves, bucketed by their behind-body anchor.
        val atPosition = LinkedHashMap<String, MutableList<Layer>>()
        val beforeAnchor = LinkedHashMap<String, MutableList<Layer>>()

        for (key in manifest.layerOrder) {
            val item = parts[key]?.takeIf { it != NONE } ?: continue
            if (!manifest.categoryAllowed(key, head)) continue
            // A covering helmet hides the hair, as if the user had hidden it.
            if (key == HAIR && manifest.hairHidden(head, helmet)) continue
            val def = manifest.category(key) ?: continue
            val sheetAnim = def.resolveAnimation(item, animation) ?: continue
            val held = def.heldFor(sheetAnim)
            if (held == null) {
                atPosition.getOrPut(key) { mutableListOf() }.add(
                    Layer(key, item, sheetAnim, def.sheetPath(item, sheetAnim),
                        def.material, colors[key], column),
                )
            } else {
                // The behind copy is bucketed under the anchor category, not its own key. Both
                // copies share the column and held.cell.
                beforeAnchor.getOrPut(held.behindAnchor) { mutableListOf() }.add(
                    Layer(key, item, sheetAnim, held.behindPath(item),
                        def.material, colors[key], column, held.cell, behindBody = true),
                )
                atPosition.getOrPut(key) { mutableListOf() }.add(
                    Layer(key, item, sheetAnim, held.frontPath(item),
                        def.material, colors[key], column, held.cell, behindBody = false),
                )
            }
        }

        /**
         * The capacity counts buckets, not layers, so it is only a starting size.
         */
        val out = ArrayList<Layer>(atPosition.size + beforeAnchor.size)
        for (pos in manifest.layerOrder) {
            // remove() consumes each anchor bucket, so behind-body halves are emitted once, just
            // before their anchor's own layers, and whatever is left afterwards has an anchor
            // outside the layer order.
            beforeAnchor.remove(pos)?.let { out += it }
            atPosition[pos]?.let { out += it }
        }
        // Behind-body halves whose anchor isn't in the layer order fall to the bottom
        // rather than vanishing.
        if (beforeAnchor.isNotEmpty()) out.addAll(0, beforeAnchor.values.flatten())
        return out
    }

    /** Source rect of a cell inside a sheet. */
    data class Cell(val x: Int, val y: Int, val size: Int)

    /**
     * Source rect of the frame at ([column], [direction]), clamped to the sheet given its
     * pixel dimensions. [cellSize] is the sheet's grid pitch.
     */
    fun cell(sheetWidthPx: Int, sheetHeightPx: Int, column: Int, direction: Int, cellSize: Int = LpcManifest.CELL): Cell {
        /**
         * Example: a 576×256 sheet at pitch 64 gives 9 columns and 4 rows; column 12 clamps to 8,
         * so x = 512. A pitch of 0 or less becomes 1, which avoids dividing by zero.
         */
        val s = cellSize.coerceAtLeast(1)
        /**
         * A sheet narrower or shorter than one cell still yields one column or row, so the result
         * is the cell at the origin.
         */
        val cols = (sheetWidthPx / s).coerceAtLeast(1)
        val rows = (sheetHeightPx / s).coerceAtLeast(1)
        val cx = column.coerceIn(0, cols - 1)
        val cy = direction.coerceIn(0, rows - 1)
        return Cell(cx * s, cy * s, s)
    }
}
