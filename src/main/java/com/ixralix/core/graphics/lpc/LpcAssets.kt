package com.ixralix.core.graphics.lpc

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import java.io.IOException

/**
 * Loads the bundled LPC sheets and manifest from the assets tree under [root] and caches
 * decoded and recolored sheets.
 */
class LpcAssets(
    private val context: Context,
    private val root: String = DEFAULT_ROOT,
) {
    @Volatile private var cachedManifest: LpcManifest? = null
    private val manifestLock = Any()
    /**
     * Both caches count entries, not bytes, so each keeps at most 192 sheets.
     */
    private val sheetCache = LruCache<String, ImageBitmap>(192)
    private val recolorCache = LruCache<String, ImageBitmap>(192)

    /** The asset manifest, or null if it cannot be read or parsed. */
    fun manifest(): LpcManifest? {
        // This is a lock-free fast path. The volatile field makes a manifest stored by another
        // thread visible here.
        cachedManifest?.let { return it }
        synchronized(manifestLock) {
            // Re-checked under the lock so that concurrent first calls parse the manifest only
            // once.
            cachedManifest?.let { return it }
            val parsed = runCatching {
                LpcManifest.parse(readAssetText("$root/$MANIFEST_FILE"))
            }.getOrNull()
            // A failed read or parse is not cached, so the next call tries again.
            if (parsed != null) cachedManifest = parsed
            return parsed
        }
    }

    /** The root-relative asset path of an item's sheet for an animation within a category. */
    fun sheetPath(category: String, item: String, animation: String): String =
        "$category/$animation/${item}_$animation.png"

    /** Decoded sheet for [path] (relative to [root]), or null if absent. Cached. */
    fun sheet(path: String): ImageBitmap? {
        sheetCache.get(path)?.let { return it }
        val decoded = decode(path) ?: return null
        val image = decoded.asImageBitmap()
        sheetCache.put(path, image)
        return image
    }

    /**
     * Decoded sheet for [path] recolored with [colors] via [LpcRecolor], cached per
     * path, [material] and [ramp]. When [material] or [ramp] is null or [colors] is null or
     * empty, this returns the plain [sheet].
     */
    fun recoloredSheet(
        path: String,
        material: String?,
        ramp: String?,
        colors: List<String>?,
    ): ImageBitmap? {
        if (material == null || ramp == null || colors.isNullOrEmpty()) return sheet(path)
        // The key leaves out colors, so a later call with the same path, material and ramp returns
        // the first recolored result.
        val key = "$path|$material|$ramp"
        recolorCache.get(key)?.let { return it }
        // Decodes a fresh Bitmap here, because the sheet cache holds only ImageBitmaps.
        val bitmap = decode(path) ?: return null
        val recolored = LpcRecolor.recolor(bitmap, colors).asImageBitmap()
        recolorCache.put(key, recolored)
        return recolored
    }

    /** Number of frame-columns in the sheet at [path] (width ÷ the cell size), or null if absent. */
    fun columnsOf(path: String, cellSize: Int = LpcManifest.CELL): Int? {
        val bitmap = sheet(path) ?: return null
        // Clamping the cell size to at least 1 avoids division by zero. A 576-pixel-wide sheet
        // with 64-pixel cells gives 9, and a sheet narrower than one cell still gives 1.
        return (bitmap.width / cellSize.coerceAtLeast(1)).coerceAtLeast(1)
    }

    /** Reads an asset as UTF-8 text. */
    @Throws(IOException::class)
    fun readAssetText(path: String): String =
        context.assets.open(path).bufferedReader(Charsets.UTF_8).use { it.readText() }

    /** Reads an asset relative to [root] as text, or null when it cannot be read. */
    fun readAssetTextOrNull(relativePath: String): String? =
        runCatching { readAssetText("$root/$relativePath") }.getOrNull()

    /**
     * A missing asset, a read error or undecodable data all become null.
     */
    private fun decode(path: String): Bitmap? = runCatching {
        context.assets.open("$root/$path").use { stream ->
            // inScaled=false + ARGB_8888: decode pixels unscaled at full color depth.
            val opts = BitmapFactory.Options().apply {
                inScaled = false
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }
            BitmapFactory.decodeStream(stream, null, opts)
        }
    }.getOrNull()

    /** Drops all cached sheets and recolored variants. */
    fun clearCaches() {
        sheetCache.evictAll()
        recolorCache.evictAll()
    }

    companion object {
        /** Default asset root of the bundled sheets and manifest. */
        const val DEFAULT_ROOT: String = "lpc"
        const val MANIFEST_FILE: String = "studio_mm_manifest.json"
        const val CREDITS_FILE: String = "credits/CREDITS_USED.csv"
        const val LICENSES_FILE: String = "credits/LICENSES.txt"
    }
}
