package com.ixralix.core.graphics.lpc

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Remembers an [LpcAssets] bound to the application context. */
@Composable
fun rememberLpcAssets(): LpcAssets {
    val context = LocalContext.current.applicationContext
    return remember(context) { LpcAssets(context) }
}

/**
 * Draws an LPC character by compositing its resolved layers into one pixel-aligned sprite.
 * [column] selects the animation frame; [facing] picks the row. Asset loading and recoloring
 * run off the main thread, so the draw never blocks. [pixelScale] sizes the 64px body cell and
 * [verticalOffsetPx] shifts the sprite vertically.
 */
@Composable
fun LpcCharacter(
    parts: Map<String, String>,
    colors: Map<String, String>,
    animation: String,
    column: Int,
    facing: LpcFacing,
    modifier: Modifier = Modifier,
    assets: LpcAssets = rememberLpcAssets(),
    verticalOffsetPx: Float = 0f,
    pixelScale: Float = 1f,
) {
    // Resolve + decode + recolor off the main thread; the Canvas only blits the decoded frames.
    var layers by remember { mutableStateOf<List<DrawableLayer>>(emptyList()) }
    // Any key change cancels the running load and starts a new one; until it finishes, the
    // previous layers stay drawn.
    LaunchedEffect(parts, colors, animation, column, facing, assets) {
        layers = withContext(Dispatchers.Default) {
            // Without a manifest the result is empty, so nothing is drawn.
            val manifest = assets.manifest() ?: return@withContext emptyList()
            // Layers whose sheet fails to load are dropped and the rest still draw; list order is
            // draw order, so later layers paint over earlier ones.
            LpcComposition.resolve(manifest, parts, colors, animation, column).mapNotNull { layer ->
                val image = assets.recoloredSheet(
                    layer.sheetPath, layer.material, layer.ramp, manifest.ramp(layer.material, layer.ramp),
                ) ?: return@mapNotNull null
                DrawableLayer(
                    image = image,
                    cell = LpcComposition.cell(image.width, image.height, layer.column, facing.row, layer.cellSize),
                )
            }
        }
    }
    Canvas(modifier) {
        // The body occupies a 64x64 source cell. Scale it by pixelScale, but never beyond the
        // canvas, and anchor it bottom-centered; larger cells are inset around the body.
        val scale = if (pixelScale > 0f) pixelScale else 1f
        val requested = (64f * scale).toInt()
        val room = minOf(size.width, size.height).toInt()
        // At least 1, so a tiny canvas still gets a nonzero destination size.
        val drawnBody = minOf(requested, room).coerceAtLeast(1)
        val left = ((size.width - drawnBody) / 2f).toInt()
        val top = (size.height - drawnBody).toInt() + verticalOffsetPx.toInt()
        val bodyScale = drawnBody / 64f

        for (layer in layers) {
            val on = (layer.cell.size * bodyScale).toInt().coerceAtLeast(1)
            // Centers larger cells on the body, e.g. a 128px cell at bodyScale 2: drawn 256px,
            // inset 64px.
            val inset = ((layer.cell.size - 64) / 2f * bodyScale).toInt()
            // FilterQuality.None keeps hard pixel edges when scaling.
            drawImage(
                image = layer.image,
                srcOffset = IntOffset(layer.cell.x, layer.cell.y),
                srcSize = IntSize(layer.cell.size, layer.cell.size),
                dstOffset = IntOffset(left - inset, top - inset),
                dstSize = IntSize(on, on),
                filterQuality = FilterQuality.None,
            )
        }
    }
}
