package com.ixralix.core.graphics.lpc

import androidx.compose.ui.graphics.ImageBitmap

/** A prepared layer ready to paint: a sheet and its cell. */
internal data class DrawableLayer(val image: ImageBitmap, val cell: LpcComposition.Cell)
