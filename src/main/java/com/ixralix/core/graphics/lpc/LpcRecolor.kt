package com.ixralix.core.graphics.lpc

import android.graphics.Bitmap
import android.graphics.Color
import kotlin.math.roundToInt

/**
 * Flat-ramp palette recolour: swap each distinct shade in a sprite frame for
 * the Nth shade of a palette ramp, ordered darkest→lightest on both sides, so
 * the contrast structure of the sprite survives the new colours.
 *
 * It only relabels existing shades. If the ramp has fewer shades than the
 * sprite, adjacent frame shades share one colour; it never invents midtones
 * that aren't in the ramp.
 */
object LpcRecolor {
    /** Rec. 709 relative luminance, scaled 0–255. */
    private fun luminance(r: Int, g: Int, b: Int): Double =
        0.2126 * r + 0.7152 * g + 0.0722 * b

    internal fun luminanceOf(argb: Int): Double =
        luminance(Color.red(argb), Color.green(argb), Color.blue(argb))

    /** Parse `#RRGGBB` (the palette ramp's authored form) to an opaque ARGB int. */
    fun parseHex(hex: String): Int? {
        val token = hex.removePrefix("#")
        if (token.length != 6) return null
        val value = token.toLongOrNull(16) ?: return null
        val r = ((value shr 16) and 0xFF).toInt()
        val g = ((value shr 8) and 0xFF).toInt()
        val b = (value and 0xFF).toInt()
        // Color.rgb yields a fully opaque colour.
        return Color.rgb(r, g, b)
    }

    /**
     * Pixels below this alpha count as unpainted. They add no shade and are left as they are.
     */
    private const val ALPHA_FLOOR = 8

    /**
     * Return a recoloured copy of [source]. Shading is derived from the frame's
     * own colours, never hardcoded: distinct opaque shades are sorted
     * darkest→lightest and mapped pairwise onto the ramp sorted darkest→lightest,
     * so highlight/mid/shadow land on the correct rung. A ramp with no parseable
     * colour, an empty bitmap or a fully transparent one returns [source] unchanged.
     */
    fun recolor(source: Bitmap, ramp: List<String>): Bitmap {
        val palette = ramp.mapNotNull { parseHex(it) }
        if (palette.isEmpty()) return source

        val width = source.width
        val height = source.height
        if (width <= 0 || height <= 0) return source

        val pixels = IntArray(width * height)
        source.getPixels(pixels, 0, width, 0, 0, width, height)

        // Distinct RGB among pixels the frame actually paints.
        val shades = HashSet<Int>()
        for (p in pixels) {
            // The shade key drops alpha, so one RGB painted at several alphas is one shade.
            if (Color.alpha(p) >= ALPHA_FLOOR) shades.add(p and 0xFFFFFF)
        }
        if (shades.isEmpty()) return source

        val frameShades = shades.sortedBy { c -> luminance(c shr 16 and 0xFF, c shr 8 and 0xFF, c and 0xFF) }
        val rampSorted = palette.sortedBy { luminanceOf(it) }

        val map = HashMap<Int, Int>(frameShades.size * 2)
        val last = frameShades.size - 1
        val rpos = rampSorted.size - 1
        frameShades.forEachIndexed { index, rgb ->
            val rampIndex = if (last <= 0) 0 else (index.toDouble() / last * rpos).roundToInt().coerceIn(0, rpos)
            map[rgb] = rampSorted[rampIndex]
        }

        for (index in pixels.indices) {
            val p = pixels[index]
            val a = Color.alpha(p)
            if (a < ALPHA_FLOOR) continue
            val mapped = map[p and 0xFFFFFF] ?: continue
            // The original alpha is kept, so semi-transparent edge pixels stay soft.
            pixels[index] = (a shl 24) or (mapped and 0xFFFFFF)
        }
        // Builds a new bitmap, and source is never written to.
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }
}
